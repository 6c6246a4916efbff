/*
 * Shows a server-fetched list of manufacturer types as single-choice rows and reports the chosen
 * one over the event bus. On create it reads any earlier choice from the intent and starts the
 * list task. On success, showStates builds the adapter, and restoreSelection moves the highlight
 * to the row whose value matches that earlier choice. The row index selectedIndex drives the
 * highlight, and selectedState is taken from whichever row is bound at that index. The adapter,
 * the reset button and the confirm button all share these two fields, and confirm posts
 * selectedState and closes the window.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.ManufactoryTypeListTask;

/**
 * 选择生产厂商类型
 */
public class SelectManufactoryTypeAct extends BaseRightSlideWindowAct implements OnClickListener {
    public static final String TAG = SelectManufactoryTypeAct.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private TextView titleText;
    private ListView listView;
    private Button resetButton;
    private Button confirmButton;

    private ViewHolderAdapter adapter;
    /**
     * Index of the highlighted row; starting at 0 means the first row is chosen when no earlier
     * choice matches, and -1 after reset matches no row.
     */
    private int selectedIndex = 0;
    /**
     * Seeded from the intent, overwritten each time the row at selectedIndex is bound, and cleared
     * by reset.
     */
    private State selectedState;


    @Override
    protected void onCreate(Bundle bundle) {
        // The layout is set before super.onCreate so findViews can look up its widgets.
        setContentView(R.layout.activity_select_manufactory_type);
        super.onCreate(bundle);
        activity = this;
        findViews();
        bindClickListeners();
        loadIntentData();
    }


    private void bindClickListeners() {
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void findViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_data_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_data_layout);
        listView = (ListView) findViewById(R.id.listView);
        resetButton = (Button) findViewById(R.id.empty_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    /**
     * 获取跳转到当前页面的数据
     */
    private void loadIntentData() {
        selectedState = (State) activity.getIntent().getSerializableExtra("State");
        loadStates();
    }

    /**
     * 刷新列表以显示选中状态
     */
    private void restoreSelection(List<State> list) {
        if (selectedState != null) {
            // Linear search by value; e.g. an earlier choice with the third row's value sets the
            // index to 2. With no match, the current index is kept.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getValue().equals(selectedState.getValue())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        // The redraw makes the row at the restored index show its check and record its state.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadStates() {
        ManufactoryTypeListTask task = new ManufactoryTypeListTask(activity, new TaskListener<ResponseResult<List<State>>>() {
            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<List<State>> result) {
                loadingLayout.setVisibility(View.GONE);
                String str = activity.getString(R.string.get_server_data_fail);
                boolean isSuccess = false;

                if (result != null) {
                    str = result.msg;
                    isSuccess = result.success;

                    // Success with an empty list shows the empty view without a toast; a failure
                    // or a null result shows it with the server message or the generic failure
                    // text.
                    if (result.success) {
                        if (result.resultObject != null
                                && result.resultObject.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            List<State> list = result.resultObject;
                            if (list != null && list.size() > 0) {
                                showStates(list);
                            }
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (!isSuccess) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

        });
        task.execute();
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    public void showStates(List<State> list) {
        adapter = new ViewHolderAdapter<State>(activity, list, R.layout.select_item_layout) {
            @Override
            public void convert(ViewHolder holder, final State state, final int position) {
                LinearLayout root = ((LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root));
                TextView text = (TextView) holder.findView(R.id.text);
                text.setText(state.desc);
                ImageView selectImageView = (ImageView) holder.findView(R.id.select_image);

                // Binding the selected row is what records its State, so selectedState follows a
                // tap only once the list redraws.
                if (selectedIndex == position) {
                    selectedState = state;
                    selectImageView.setVisibility(View.VISIBLE);
                } else {
                    selectImageView.setVisibility(View.INVISIBLE);
                }
                root.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap only moves the index and redraws; the state itself is picked up
                        // during that redraw.
                        selectedIndex = position;
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        };
        listView.setAdapter(adapter);
        // Must follow setAdapter, because restoreSelection refreshes through the adapter field.
        restoreSelection(list);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.empty_button:// 重置
                // Reset clears both the index and the state, so no row shows a check and confirm
                // would post a null state.
                selectedIndex = -1;
                selectedState = null;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.confirm_button:// 完成
                // Listeners match on action select_manufactory_type_action and key state; the
                // state may be null after reset.
                EventMessage message = new EventMessage();
                message.setAction("select_manufactory_type_action");
                message.putObject("state", selectedState);
                EventBus.getDefault().post(message);
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
