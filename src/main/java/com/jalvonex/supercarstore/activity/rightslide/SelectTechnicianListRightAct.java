/*
 * Shows a right-hand drawer where the user ticks any number of technicians from a list that is
 * fetched once on creation, and hands the ticked ones back to the caller. onCreate finds the
 * views, reads the prior selection from the launching intent, and starts the load. When the load
 * returns a non-empty list, the adapter is built and the prior selection is re-ticked by userId.
 * Each row tap flips a Creator's isSelected flag, adds it to or removes it from selectedCreators,
 * and updates selectedCount, which drives the confirm label. Confirm returns the selection with
 * RESULT_OK; reset clears every tick and posts an action on the EventBus.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Creator;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SelectTechnicianResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.TechnicianListTask;

public class SelectTechnicianListRightAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectTechnicianListRightAct.class.getSimpleName();

    private Activity activity;
    private LinearLayout loadingLayout;
    private ListView listView;
    private LinearLayout emptyLayout;
    private TextView selectedCountText;
    private Button resetButton;
    private Button confirmButton;
    /**
     * Kept in step with selectedCreators through updateConfirmText and restoreSelection rather
     * than recomputed from the list size on each tap.
     */
    private int selectedCount = 0;
    /**
     * Read once in readIntent and may be null; only the userIds of its selectors are used, to
     * re-tick rows after loading.
     */
    private SelectTechnicianResult initialResult;//当前界面传递进的筛选条件
    private SelectTechnicianResult selectResult;
    /**
     * Replaced by the loaded list in onPostExecute, so the adapter is only created after that
     * assignment.
     */
    private ArrayList<Creator> creators = new ArrayList<>();
    /**
     * Holds the same Creator objects that sit in creators, so an untick removes the tapped object
     * through List.remove(Object).
     */
    private ArrayList<Creator> selectedCreators = new ArrayList<>();
    private ViewHolderAdapter<Creator> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the base class's onCreate already has
        // this content view.
        setContentView(R.layout.select_technician_act);
        super.onCreate(savedInstanceState);

        activity = this;

        // Views must be found before listeners bind to them, and initialResult must be read before
        // the load, whose success path calls restoreSelection.
        findViews();
        bindClickListeners();
        readIntent();

        loadTechnicians();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_button) {
            // getResult wraps selectedCreators itself rather than a copy.
            SelectTechnicianResult result = getResult();
            Intent data = new Intent();
            // Uses the same extra key that readIntent reads, so a returned result can be passed
            // back in to restore the ticks.
            data.putExtra("SelectTechnicianResult", result);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (id == R.id.reset_button) {
            clearSelection();
            // Subscribers on the default EventBus receive this action after the local ticks have
            // been cleared.
            EventMessage message = new EventMessage();
            message.setAction("reset_select_technician_action");
            EventBus.getDefault().post(message);
        }
    }

    /**
     * 右侧抽屉的宽度百分比
     */
    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectedCount = 0;
    }

    /***
     * 设置技师列表的适配器
     */
    private void setupAdapter() {
        // Rows are bound from the creators list as it stands when the adapter is built.
        adapter = new ViewHolderAdapter<Creator>(activity, creators, R.layout.select_technician_item) {
            @Override
            public void convert(ViewHolder holder, Creator entity, int position) {
                ImageView selectImage = (ImageView) holder.findView(R.id.select_iv);
                TextView nameText = (TextView) holder.findView(R.id.name_tv);
                LinearLayout technicianItem = (LinearLayout) holder.findView(R.id.technician_item);

                nameText.setText(entity.realName);
                // The icon follows entity.isSelected, so a notifyDataSetChanged after any flag
                // change redraws every tick.
                if (entity.isSelected) {
                    selectImage.setBackgroundResource(R.drawable.pay_method_selected);
                } else {
                    selectImage.setBackgroundResource(R.drawable.pay_method_normal);
                }

                technicianItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loop visits every index but acts only where i equals the tapped
                        // position, so one Creator is toggled per tap.
                        for (int i = 0; i < creators.size(); i++) {
                            final int finalI = i;
                            if (position == finalI) {//点击的项
                                Creator creator = creators.get(finalI);
                                if (creator.isSelected) {//已经选中
                                    creators.get(finalI).isSelected = false;
                                    selectedCreators.remove(creator);
                                    // The guard stops the count from going below zero; with a
                                    // count of 1, an untick gives 0 and the label drops its
                                    // number.
                                    if (selectedCount > 0) {
                                        int updateCount = selectedCount - 1;
                                        updateConfirmText(updateCount);
                                    }
                                } else {
                                    creators.get(finalI).isSelected = true;
                                    selectedCreators.add(creator);
                                    // With two rows ticked, tapping a third calls
                                    // updateConfirmText(3), which sets selectedCount to 3.
                                    int updateCount = selectedCount + 1;
                                    updateConfirmText(updateCount);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        };

        listView.setAdapter(adapter);

        // Runs only after creators holds the loaded list, because it matches initial userIds
        // against those rows.
        restoreSelection();

    }


    /**
     * 获取筛选结果
     */
    private SelectTechnicianResult getResult() {
        // Built on the first call and reused afterwards; because selectors points at
        // selectedCreators, later ticks show up in the same object.
        if (selectResult == null) {
            selectResult = new SelectTechnicianResult();
            selectResult.selectors = selectedCreators;
        }
        return selectResult;
    }

    /**
     * 加载技师列表数据
     */
    private void loadTechnicians() {
        // The callbacks switch between the loading, empty and list views, and onPostExecute is the
        // only place creators gets filled.
        TechnicianListTask task = new TechnicianListTask(activity, new TaskListener<ResponseResult<ArrayList<Creator>>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<Creator>> result) {
                loadingLayout.setVisibility(View.GONE);

                // This default message is shown when result is null; otherwise the response's msg
                // is shown for any unsuccessful response.
                String msg = activity.getString(R.string.request_failure_promt);
                boolean opSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        opSuccess = true;
                        // A null or empty list still counts as success: the empty view is shown
                        // and no toast appears.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            creators = result.resultObject;
                            setupAdapter();
                        } else {//没有数据
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
                if (!opSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
        task.execute();
    }

    private void readIntent() {
        // Null when the activity is launched without this extra, which restoreSelection checks
        // for.
        initialResult = (SelectTechnicianResult) activity.getIntent().getSerializableExtra("SelectTechnicianResult");
    }

    /**
     * 清空已选的项
     */
    private void clearSelection() {
        // Unticks by matching userId against the loaded rows, then empties the selection and sets
        // the count to 0, so the label loses its number.
        if (selectedCreators != null && selectedCreators.size() > 0) {
            for (Creator selectedCreator : selectedCreators) {
                for (Creator creator : creators) {
                    if (selectedCreator.userId.equals(creator.userId)) {
                        creator.isSelected = false;
                    }
                }
            }
        }
        selectedCreators.clear();
        updateConfirmText(0);
        // adapter stays null until a non-empty list has loaded, so a reset before then only
        // updates the label.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 恢复选中的项
     */
    private void restoreSelection() {
        // For example, with initial userIds A, B and C and a loaded list that holds A and C, two
        // rows are ticked and added.
        if (initialResult != null && initialResult.selectors != null && initialResult.selectors.size() > 0) {
            for (Creator selectResult : initialResult.selectors) {
                for (Creator creator : creators) {
                    if (selectResult.userId.equals(creator.userId)) {
                        creator.isSelected = true;
                        selectedCreators.add(creator);
                    }
                }
            }
            // The count comes from how many userIds match the loaded list.
            selectedCount = selectedCreators.size();
            // Sets the label directly, using the selectedCount assigned on the line above.
            selectedCountText.setText("完成（" + selectedCount + "）");
        }
    }

    private void bindClickListeners() {
        // onClick acts only on the confirm and reset ids, so a tap on the count label falls
        // through both branches.
        selectedCountText.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void findViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        listView = (ListView) findViewById(R.id.list_view);
        emptyLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        selectedCountText = (TextView) findViewById(R.id.selected_count_text);
        resetButton = (Button) findViewById(R.id.reset_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }


    //更新确认项已经选中的个数
    private void updateConfirmText(int count) {
        // Stores the new count; the label shows a number only when the count is positive.
        selectedCount = count;
        if (count > 0) {
            selectedCountText.setText("完成(" + count + ")");
        } else {
            selectedCountText.setText("完成");
        }
    }
}
