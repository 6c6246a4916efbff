/*
 * Shows a right-side sliding panel where the user picks one reverse settlement deadline option
 * from a list loaded from the server, and returns that option's value to the caller. onCreate
 * binds the views and buttons, then reads the current type from the intent, which starts the load.
 * When the load succeeds, the adapter is built and the row whose value matches the current type is
 * checked. selectedIndex is the shared selection state: row taps, reset and the initial match
 * write it, the adapter reads it to draw the check mark, and confirm reads it to choose the value
 * put in the result intent.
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
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.ReverseSettlementDeadlineTask;

/**
 * 选择冲账截止时间
 * 
 * @ClassName SelectReverseSettlementDateAct.java
 */
public class SelectReverseSettlementDateAct extends BaseRightSlideWindowAct implements
        View.OnClickListener {
    public static final String TAG = SelectReverseSettlementDateAct.class.getSimpleName();

    private Activity activity;
    // 列表
    private ListView listView;
    // 重置按钮
    private Button resetButton;
    // 确认按钮
    private Button confirmButton;

    // 截止时间类型
    private String deadlineType;
    /**
     * Replaced wholesale by the server's list on a successful load; until then it is empty, and it
     * becomes null if a successful response carries no list.
     */
    private List<State> states = new ArrayList<State>();
    /**
     * Built only inside initList after a successful load, so it stays null before that, which is
     * why reset checks it.
     */
    private ViewHolderAdapter<State> adapter;

    // 选中的索引
    private int selectedIndex = -1;

    /**
     * 初始化组件
     * 
     * @Title: findViews
     */
    private void findViews() {
        listView = (ListView) findViewById(R.id.lv_small_task_list);
        resetButton = (Button) findViewById(R.id.btn_reset);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    /**
     * 初始化列表
     * 
     * @Title: initList
     */
    private void initList() {
        // states is null when a successful response had no list; then no adapter is built and the
        // list stays blank.
        if (states != null) {
            adapter = new ViewHolderAdapter<State>(activity, states,
                    R.layout.item_adapter_select_reverse_settlement_date) {

                @Override
                public void convert(ViewHolder holder, State state, int position) {
                    LinearLayout rootLayout = (LinearLayout) holder.findView(R.id.ll_root_layout);
                    TextView nameTextView = (TextView) holder.findView(R.id.tv_small_task_name);
                    ImageView checkImageView = (ImageView) holder.findView(R.id.iv_small_task_check);
                    View dividerView = holder.findView(R.id.v_divider);
                    View dividerviewbottom = holder.findView(R.id.divider_bottom);
                    // With three states, position 2 is last: it hides the row divider and shows
                    // the bottom one, while positions 0 and 1 show only the row divider.
                    if (position == states.size() - 1) {
                        dividerView.setVisibility(View.GONE);
                        dividerviewbottom.setVisibility(View.VISIBLE);
                    } else {
                        dividerView.setVisibility(View.VISIBLE);
                        dividerviewbottom.setVisibility(View.GONE);
                    }

                    // Only the row at selectedIndex shows the check mark; -1 leaves every row
                    // unchecked.
                    if (selectedIndex == position) {
                        checkImageView.setVisibility(View.VISIBLE);
                    } else {
                        checkImageView.setVisibility(View.GONE);
                    }

                    nameTextView.setText(state.desc);
                    rootLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping a row makes it the single choice; notifyDataSetChanged
                            // redraws all rows so the previously checked row loses its mark.
                            selectedIndex = position;
                            notifyDataSetChanged();
                        }
                    });
                }

            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * 选中Type
     */
    private void readDeadlineType() {
        deadlineType = activity.getIntent().getStringExtra("reverseSettlementDeadlineType");
        if (deadlineType == null) {
            // With no extra the type defaults to "0", so the row whose value is "0", if there is
            // one, starts checked.
            deadlineType = "0";
        }
        // The list is only known after loading, so matching the current type happens in the load
        // callback, not here.
        loadStates();
    }

    /**
     * Stores the index of the first state whose value equals deadlineType, e.g. type "1" against
     * values "0", "1", "2" gives 1; with no match selectedIndex keeps its old value. It needs the
     * adapter that initList builds just before it.
     */
    private void selectCurrentItem() {
        if (states != null) {
            for (int i = 0; i < states.size(); i++) {
                State state = states.get(i);
                if (deadlineType.equals(state.getValue())) {
                    selectedIndex = i;
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadStates() {
        ReverseSettlementDeadlineTask task = new ReverseSettlementDeadlineTask(activity,
                new TaskListener<ResponseResult<List<State>>>() {
                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<List<State>> result) {
                        dismissProgressDialog();
                        // The generic network message is the only error text here; the response's
                        // own message is not shown.
                        String errorMessage = activity.getString(R.string.net_error);
                        boolean netSuccess = false;
                        if (result != null) {
                            netSuccess = result.success;
                        }
                        // Order matters: initList must build the adapter before selectCurrentItem
                        // calls notifyDataSetChanged on it.
                        if (netSuccess) {
                            states = result.resultObject;
                            initList();
                            selectCurrentItem();
                        } else {
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.execute();
    }

    /**
     * 绑定监听器
     * 
     * @Title: bindClickListeners
     */
    private void bindClickListeners() {
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            // Nothing is returned and the panel stays open while no row is chosen or the index
            // lies outside the loaded list.
            if (states == null || selectedIndex < 0 || selectedIndex >= states.size()) {
                break;
            }
            Intent intent = new Intent();
            // The value goes back under the same extra key the panel reads on start, so the caller
            // can pass it in again next time.
            intent.putExtra("reverseSettlementDeadlineType", states.get(selectedIndex).getValue());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            break;
        case R.id.btn_reset:
            // Reset checks the first row rather than clearing the choice; with an empty list
            // confirm then finds index 0 out of range and does nothing.
            selectedIndex = 0;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_reverse_settlement_date);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindClickListeners();
        readDeadlineType();
    }

    @Override
    public float getWidthRatio() {
        // Overrides the base window's width ratio with 0.7 for this panel.
        return 0.7f;
    }
}
