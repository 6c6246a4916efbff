/*
 * Shows the bookable service types in a grid as toggle cells and returns the set the user has
 * picked. initData reads the filter flag, takes any earlier selection from the intent, then
 * fetches the types. When the fetch succeeds, retainSelection drops earlier picks that are no
 * longer offered, before showStates draws the grid. The selectedStates map, keyed by each State's
 * value, is shared by the cell clicks, reset and confirm. confirmSelection sends it back under the
 * same extra key it was read from.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.BookingSelectServices;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.BookingServiceTypesTask;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.android.tools.Toast.ToastUtils;

public class SelectServiceTypeAct extends BaseRightSlideWindowAct implements OnClickListener{
    public final static String TAG = SelectServiceTypeAct.class.getSimpleName();

    private Activity activity;

    private LinearLayout progressLayout;
    private LinearLayout emptyLayout;

    private TextView titleView;
    private GridView gridView;

    // 重选按钮
    private Button clearButton;
    // 确定按钮
    private Button okButton;

    /**
     * Kept as a field so the cell click handlers and clearSelection can ask it to redraw.
     */
    private ViewHolderAdapter<State> stateAdapter;

    // 选择服务过滤
    private Boolean selectedFilter;

    // 已选服务
    private Map<String, State> selectedStates = new HashMap<String, State>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_service_type);
        super.onCreate(savedInstanceState);
        activity = this;

        findViews();
        setListeners();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 初始化View
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.partser_title_textView);
        progressLayout = (LinearLayout) findViewById(R.id.layout_progress);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty_view);
        gridView = (GridView) findViewById(R.id.grid_types);
        clearButton = (Button)findViewById(R.id.resetBt);
        okButton = (Button)findViewById(R.id.okBt);
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        clearButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    public void initData() {
        Intent intent = activity.getIntent();
        // getBooleanExtra defaults to false, so selectedFilter is never null after this line.
        selectedFilter = intent.getBooleanExtra("selected", false);

        // The earlier selection must be loaded before loadStates, because the fetch callback
        // prunes selectedStates against the returned list.
        loadSelectedStates();
        loadStates();
    }

    private void loadSelectedStates() {
        Intent intent = activity.getIntent();
        BookingSelectServices selectServices = (BookingSelectServices) intent.getSerializableExtra("BookingSelectServices");
        if (selectServices != null) {
            // The map held by the extra becomes the working selection. Without the extra, the
            // empty map from the field initializer is kept.
            selectedStates = selectServices.selcetItems;
            for (Entry<String, State> stateEntry : selectedStates.entrySet()) {
                State value = stateEntry.getValue();
            }
        }
    }

    /**
     * 获取预约服务列表
     */
    private void loadStates() {
        BookingRequest request = new BookingRequest();
        // The selected flag is only set on the request when the filter is on; otherwise the
        // request keeps its default.
        if (selectedFilter != null && selectedFilter) {
            request.selected = selectedFilter;
        }

        BookingServiceTypesTask task = new BookingServiceTypesTask(activity, new TaskListener<ResponseResult<ArrayList<State>>>() {

            @Override
            public void onPreExecute() {
                progressLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<State>>  result) {
                progressLayout.setVisibility(View.GONE);

                String msg = activity.getString(R.string.common_result_msg_fail);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    if (success) {
                        List<State> bookingServices = result.resultObject;
                        if (bookingServices != null && bookingServices.size() > 0) {
                            // Pruning happens before the grid is drawn, so no cell shows a pick
                            // the server no longer lists.
                            retainSelection(bookingServices);
                            gridView.setVisibility(View.VISIBLE);
                            showStates(bookingServices);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // On failure or a null result the grid stays hidden and the message is shown; an
                // empty success shows only the empty view.
                if (!success) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showSampleToast(activity, msg);
                }
            }

            @Override
            public void onProgressUpdate(String... process) { }
        });
        task.setRequest(request);
        task.execute();
    }

    public void showStates(List<State> bookingServices) {
        stateAdapter = new ViewHolderAdapter<State>(activity, bookingServices, R.layout.gv_service_type_item){
            @Override
            public void convert(ViewHolder holder, final State item, int position) {

                // Because the handler captures this row's item and text view, each tap toggles
                // exactly the item it was bound to.
                final TextView text = (TextView)holder.findView(R.id.tv_category);
                text.setText(item.desc);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping toggles membership by item.value, with colors changed at once.
                        // Tapping a picked cell removes it and paints it in the unselected colors;
                        // tapping again adds it back.
                        if (selectedStates.containsKey(item.value)) {
                            text.setTextColor(Color.parseColor("#32393f"));
                            text.setBackgroundColor(Color.parseColor("#F3F3F3"));

                            selectedStates.remove(item.value);
                        } else {
                            text.setTextColor(Color.parseColor("#147DFA"));
                            text.setBackgroundColor(Color.parseColor("#E7F2FE"));

                            selectedStates.put(item.value, item);
                        }
                        stateAdapter.notifyDataSetChanged();
                    }
                });

                // Colors are set from the map on every bind, so a reused cell never keeps another
                // item's highlight and reset can repaint every cell.
                if (selectedStates.containsKey(item.value)) {
                    text.setTextColor(Color.parseColor("#147DFA"));
                    text.setBackgroundColor(Color.parseColor("#E7F2FE"));
                } else {
                    text.setTextColor(Color.parseColor("#32393f"));
                    text.setBackgroundColor(Color.parseColor("#F3F3F3"));
                }
            }
        };
        gridView.setAdapter(stateAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okBt:
                confirmSelection();
                break;
            case R.id.resetBt:
                clearSelection();
                break;
            default:
                break;
        }
    }

    /**
     * 淸除选择
     */
    private void clearSelection() {
        // Clearing only empties the map and redraws; the screen stays open until OK is pressed.
        selectedStates.clear();
        if (stateAdapter != null) {
            stateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 重新获取选择的状态
     */
    private void retainSelection(List<State> states) {
        // Only earlier picks whose value matches a fetched State are kept, and the old object is
        // stored. For picks {A, B} and fetched {B, C}, the result is {B}.
        Map<String, State> newSelectedState = new HashMap<String, State>();
        if (selectedStates != null) {
            for (Entry<String, State> selectService : selectedStates.entrySet()) {
                State value = selectService.getValue();
                for (State state : states) {
                    if (value.value.equals(state.value)) {
                        newSelectedState.put(value.value, value);
                        break;
                    }
                }
            }
        }
        // The pruned map replaces the old one, so later toggles and confirm work on it.
        selectedStates = newSelectedState;
    }

    /**
     * 确认选择
     */
    public void confirmSelection() {
        BookingSelectServices selectServices = new BookingSelectServices();
        // The returned object holds the working map itself, under the same extra key that
        // loadSelectedStates reads.
        selectServices.selcetItems = selectedStates;
        for (Entry<String, State> stateEntry : selectedStates.entrySet()) {
            State value = stateEntry.getValue();
        }

        Intent intent = new Intent();
        // The result carries the picked states under "BookingSelectServices" with RESULT_OK; an
        // empty map is returned if nothing was chosen.
        intent.putExtra("BookingSelectServices", selectServices);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public float getWidthRatio() {
        // Same fixed 0.7 ratio given to the base class as the category screen.
        return 0.7F;
    }
}
