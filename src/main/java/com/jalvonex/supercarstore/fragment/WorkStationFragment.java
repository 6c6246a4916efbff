/*
 * Lists work stations, either the active or the inactive ones depending on the "isActive"
 * argument, grouped by type under header rows. newInstance stores that flag in the arguments, and
 * initView reads it, binds the views and calls init. init sets the title and sends the request. On
 * success, populateList flattens the groups into one mixed list and installs a new adapter that
 * picks a row layout by item class. Station rows open the workplace editor on tap only when the
 * permission set contains "429".
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.LineBean;
import com.jalvonex.supercarstore.model.ListWorkStationsRequest;
import com.jalvonex.supercarstore.model.ListWorkStationsResult;
import com.jalvonex.supercarstore.model.WorkplaceDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import recycleradapter.CommonRecyclerAdapter;
import recycleradapter.ItemClickListener;
import recyclerholder.ItemViewHolder;
import app.task2.ListWorkStationsTask;
import permission.LocalStore;

import java.util.ArrayList;
import java.util.List;

public class WorkStationFragment extends BaseProgressFragment {
    private RecyclerView recyclerView;
    private Activity activity;
    public static final String TAG = WorkStationFragment.class.getSimpleName();
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private TextView titleText;
    /**
     * Chosen through newInstance; it decides both the title and the request filter.
     */
    private boolean active;
    private CommonRecyclerAdapter<Object> adapter;

    @Override
    protected int getContentView() {
        return R.layout.fragment_workstation;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        // The arguments must hold the flag, so the fragment is expected to be built through
        // newInstance.
        active = getArguments().getBoolean("isActive");
        findViews(view);
        init();
    }

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_nodatalayout);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_workplaces);
    }
    /**
     * Flattens the groups into a header, then the group's stations, with a LineBean separator
     * between groups but not after the last one. For example, groups of 2 and 1 stations give
     * header, station, station, line, header, station: six rows.
     */
    private void populateList(ArrayList<ListWorkStationsResult> results) {
        final List<Object> lists = new ArrayList<Object>();
        for (int i = 0; i < results.size(); i++) {
            lists.add(results.get(i).getTypeOption());
            lists.addAll(results.get(i).getWorkStations());
            if (i < results.size() - 1) {
                LineBean gapLine = new LineBean();
                lists.add(gapLine);
            }
        }
        adapter = new CommonRecyclerAdapter<Object>(activity, new int[]{
                R.layout.item_state, R.layout.item_workplace, R.layout.item_line},
                lists) {
            @Override
            public void convert(ItemViewHolder holder, Object item) {
                // Separator rows match neither check and bind nothing.
                if (item instanceof BaseState) {
                    BaseState state = (BaseState) item;
                    TextView titleText = (TextView) holder.getView(R.id.tv_title);
                    titleText.setText(state.desc);
                } else if (item instanceof WorkplaceDetail) {
                    WorkplaceDetail detail = (WorkplaceDetail) item;
                    TextView nameText = (TextView) holder.getView(R.id.tv_name);
                    TextView remarkText = (TextView) holder.getView(R.id.tv_remark);
                    nameText.setText(detail.getName());
                    remarkText.setText(detail.getRemark());
                }
            }

            @Override
            public int getItemViewType(int position) {
                if (getItem(position) instanceof BaseState) {
                    return 0;
                } else if (getItem(position) instanceof WorkplaceDetail) {
                    return 1;
                }
                return 2;
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Without permission "429" no listener is attached and taps do nothing; even with it, only
        // station rows react.
        if (LocalStore.getAclSet().contains("429")) {
            adapter.setOnItemClickListener(new ItemClickListener<Object>() {
                @Override
                public boolean onItemLongClick(ViewGroup parent, View view, Object item, int position) {
                    // Long presses are not consumed.
                    return false;
                }

                @Override
                public void onItemClick(ViewGroup parent, View view, Object item, int position) {
                    if (item instanceof WorkplaceDetail) {
                        ActivityNavigator.openEditWorkplace(activity, (WorkplaceDetail) item);
                    }
                }
            });
        }
    }
    /**
     * Factory that stores isActive in the arguments, where initView reads it.
     */
    public static WorkStationFragment newInstance(boolean isActive) {
        WorkStationFragment fragment = new WorkStationFragment();
        Bundle args = new Bundle();
        args.putBoolean("isActive", isActive);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public, so it can be called again to refresh; each call resets the title and refetches the
     * whole list.
     */
    public void init() {
        // The title starts with one of two fixed labels, chosen by the active flag.
        titleText.setText((active ? "已启用" : "未启用") + "工位，点击编辑");
        ListWorkStationsRequest listWorkStationsRequest = new ListWorkStationsRequest();
        listWorkStationsRequest.setActive(active);
        ListWorkStationsTask task = new ListWorkStationsTask(activity, new TaskListener<ResponseResult<ArrayList<ListWorkStationsResult>>>() {
            @Override
            public void onPreExecute() {
                // Hides the empty layout while loading, so it does not show behind the spinner.
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<ListWorkStationsResult>> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean success = false;
                String errorMessage = activity.getString(R.string.operateFail);
                if (result != null) {
                    errorMessage = result.msg;
                    if (result.success) {
                        success = true;
                        // A null or empty list drops the rows shown (a station switched off
                        // since) and shows the empty layout.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            populateList(result.resultObject);
                        } else {
                            recyclerView.setAdapter(null);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // On failure the toast shows the server message, or operateFail when there is no
                // result. The empty layout is shown, while any adapter from an earlier load is
                // left in place.
                if (!success) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        task.setRequest(listWorkStationsRequest);
        task.execute();
    }

}
