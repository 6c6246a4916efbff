/*
 * Shows a single-choice list of cloud goods types, fetched by a background task, in a right-side
 * slide window and reports the choice over EventBus. The caller can pass a preselected State and
 * ask for an extra all option, which is prepended with value -1. After the list is bound,
 * markSelectedState moves selectedIndex to the row whose value matches the preselection. The
 * adapter copies the item at selectedIndex into selectedState whenever that row is bound. Confirm
 * posts selectedState and closes the window; reset goes back to row 0.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import app.task2.ListCloudGoodsTypeTask;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SelectCloudGoodsTypeAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = SelectCloudGoodsTypeAct.class.getSimpleName();
    private Activity activity;
    private LinearLayout emptyView;
    private LinearLayout loadingView;
    private ListView stateListView;
    private ViewHolderAdapter adapter;
    private Button resetButton, confirmButton;
    private TextView titleView;
    /**
     * Starts as the State extra and is later overwritten by the adapter with the item at
     * selectedIndex; confirm posts whatever it holds.
     */
    private State selectedState;
    /**
     * Defaults to 0, so when no preselection matches, the first row is marked and becomes the
     * posted State.
     */
    private int selectedIndex = 0;
    private boolean needAllItem = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_rightslidewindow_selectcloudgoodstype);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        bindClickListeners();
        // Reads the extras and starts loading, so it must come after findViews has filled the view
        // fields the task touches.
        loadArguments();
    }

    private void loadArguments() {
        selectedState = (State) activity.getIntent().getSerializableExtra("State");
        needAllItem = activity.getIntent().getBooleanExtra("isNeedAllItem", false);
        loadStates();
    }

    /**
     * Stops at the first row whose value equals the preselected value; for example, with the all
     * option prepended, rows -1, 1 and 2 and a preselected value of 2 give selectedIndex 2.
     * Without a preselection or a match, the index is left as it was. The refresh makes convert
     * run again with the new index.
     */
    private void markSelectedState(List<State> states){
        if(selectedState!=null){
            for(int i=0; i<states.size(); i++){
                State temp = states.get(i);
                if(temp.getValue().equals(selectedState.getValue())){
                    selectedIndex = i;
                    break;
                }
            }
        }
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    private void loadStates() {
        new ListCloudGoodsTypeTask(activity, new TaskListener<ResponseResult<List<State>>>() {

            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                stateListView.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<State>> result) {
                loadingView.setVisibility(View.GONE);
                String errorMessage = activity.getString(R.string.network_request_error);
                boolean doRealWork = false;
                if (result != null) {
                    errorMessage = result.msg;
                    doRealWork = result.success;
                }
                // Success with an empty list shows the empty view without a toast; failure or a
                // null result shows it with a toast carrying the server message or the resource
                // error text.
                if (doRealWork) {
                    if (result.resultObject != null && result.resultObject.size() > 0) {
                        stateListView.setVisibility(View.VISIBLE);
                        List<State> states = result.resultObject;
                        if (states != null && states.size() > 0) {
                            // The all option is inserted into the received list itself, so that
                            // list must accept insertion at the front.
                            if(needAllItem){
                                addAllOption(states);
                            }else{
                                showStates(states);
                            }
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                if (!doRealWork) {
                    emptyView.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    private void bindClickListeners() {
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    private void findViews() {
        titleView = (TextView) findViewById(R.id.txt_title);
        loadingView = (LinearLayout) findViewById(R.id.ll_loading);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty);
        stateListView = (ListView) findViewById(R.id.lv_states);
        resetButton = (Button) findViewById(R.id.btn_reset);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
    }

    public void showStates(List<State> list) {
        adapter = new ViewHolderAdapter<State>(
                activity, list, R.layout.lv_item_selectmanufactorytype_type) {
            @Override
            public void convert(ViewHolder holder, final State item,
                                final int position) {
                LinearLayout root = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
                TextView nameTextView = (TextView) holder
                        .findView(R.id.txt_name);
                nameTextView.setText(item.desc);
                final ImageView markImageView = (ImageView) holder.findView(R.id.img_mark);
                // Binding the selected row is what sets selectedState; a tap only moves
                // selectedIndex and rebinds.
                if (selectedIndex == position) {
                    selectedState = item;
                    markImageView.setVisibility(View.VISIBLE);
                } else {
                    markImageView.setVisibility(View.INVISIBLE);
                }

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        stateListView.setAdapter(adapter);
        // Must follow setAdapter so that the refresh reaches the new adapter.
        markSelectedState(list);
    }

    private void addAllOption(List<State> list) {
        State state = new State();
        state.value = "-1";
        state.desc = "全部";
        list.add(0, state);
        showStates(list);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // If loading failed, selectedState is still the passed-in extra, which may be null.
            case R.id.btn_confirm:
                EventMessage event = new EventMessage();
                event.setAction("select_manufactory_type_action");
                event.putObject("state", selectedState);
                EventBus.getDefault().post(event);
                activity.finish();
                break;
            case R.id.btn_reset:
                // Reset builds a fresh all State at index 0. When row 0 is rebound, convert
                // replaces it with the item there, which is the same all option only if one was
                // prepended.
                selectedIndex = 0;
                selectedState = new State();
                selectedState.value = "-1";
                selectedState.desc = "全部";
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
