/*
 * Shows each chain store's sales total against its sales target for the current month, with a
 * choice of sort order. initView finds the views, sets the month range and the three sort options,
 * then calls init. init builds a request from the date range and sort state and runs
 * ChainControlListTask. On success with rows, bindCompanyList builds a fresh adapter whose rows
 * show the completion percent and open output value analysis for that store when tapped. Picking a
 * sort option stores it in sortState and calls init again, so startDate, endDate and sortState are
 * the state every request reads.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ChainControlDetail;
import com.jalvonex.supercarstore.model.ChainControlMainBoardRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.scan.StatePopup;
import app.task2.ChainControlListTask;
import app.util3.DateUtils;
import app.util3.Logger;
import app.util3.MoneyUtils;

import java.util.ArrayList;
import java.util.List;

/*
   连锁经营管理-单店营业状况
 */
public class ChainCompanyFragment extends ExpireTipFragment implements View.OnClickListener {

    public static final String TAG = ChainCompanyFragment.class.getSimpleName();

    /**
     * Set in initView from getActivity(). The row binder, the task callbacks and the popup all use
     * it, so it must be set before init runs.
     */
    private Activity activity;
    /**
     * Dash-separated dates for the current month, filled by initDateRange. init appends the day's
     * start and end times to them, and each row click passes them on unchanged.
     */
    private String startDate;
    private String endDate;

    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private LinearLayout sortLayout;
    private TextView sortText;
    private ListView listView;

    /**
     * Starts as the default entry, which initSortStates adds first, and is replaced by whatever
     * the popup returns.
     */
    private State sortState;// 排序状态
    /**
     * The options handed to the sort popup, in the order they are added.
     */
    private List<State> sortStates = new ArrayList<State>();

    private ViewHolderAdapter<ChainControlDetail> adapter;

    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.chain_control_manager_frag;
    }

    @Override
    protected String getFeature() {
        return "CHAIN_COMPANY";
    }

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.loading_layout_2);
        emptyLayout = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.empty_layout_2);

        sortLayout = (LinearLayout) view.findViewById(com.jalvonex.supercarstore.R.id.sort_layout);
        sortText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.sort_text);
        listView = (ListView) view.findViewById(com.jalvonex.supercarstore.R.id.list_view_2);
    }

    /**
     * Builds a new adapter over the given list on every successful load, so a reload replaces the
     * shown rows rather than appending to them. The list is captured so that convert can tell
     * which row is the last.
     */
    private void bindCompanyList(final List<ChainControlDetail> companyList) {

        adapter = new ViewHolderAdapter<ChainControlDetail>(activity, companyList, com.jalvonex.supercarstore.R.layout.chain_control_manager_item) {
            @Override
            public void convert(ViewHolder viewHolder, final ChainControlDetail item, int position) {
                final LinearLayout rootLayout = (LinearLayout) viewHolder.findView(R.id.ll_root);
                TextView saleTotalText = (TextView) viewHolder.findView(com.jalvonex.supercarstore.R.id.sale_total_text);
                ProgressBar progressBar = (ProgressBar) viewHolder.findView(com.jalvonex.supercarstore.R.id.progressBar);
                TextView saleTotalLabel = (TextView) viewHolder.findView(com.jalvonex.supercarstore.R.id.sale_total_label);
                TextView companyNameText = (TextView) viewHolder.findView(com.jalvonex.supercarstore.R.id.company_name_text_2);
                TextView saleTargetText = (TextView) viewHolder.findView(com.jalvonex.supercarstore.R.id.sale_target_text);
                FrameLayout reachedLayout = (FrameLayout) viewHolder.findView(com.jalvonex.supercarstore.R.id.reached_layout_2);
                TextView percentText = (TextView) viewHolder.findView(com.jalvonex.supercarstore.R.id.percent_text_2);
                View diverterView = viewHolder.findView(com.jalvonex.supercarstore.R.id.operation_layout);

                // Stays 0 unless both values are present and the target is non-zero. It drives the
                // progress bar, the percent label and the reached badge.
                int percent = 0;
                progressBar.setMax(100);
                companyNameText.setText(item.companyName);
                if (!TextUtils.isEmpty(item.saleTarget) && !TextUtils.isEmpty(item.saleTotal)) {

                    // Percent is total / target * 100 in float, passed through formatWhole and
                    // parsed as an int, e.g. total "1500" and target "2000" give 75. A zero target
                    // leaves it at 0.
                    float saleTarget = Float.valueOf(item.saleTarget);
                    if (saleTarget != 0) {
                        String percentStr = MoneyUtils.formatWhole(Double.valueOf(Float.valueOf(item.saleTotal) / saleTarget * 100f));
                        if (!TextUtils.isEmpty(percentStr)) {
                            percent = Integer.valueOf(percentStr);
                        }
                    }
                    progressBar.setProgress(percent);
                    percentText.setText(percent + "%");

                    // 营业额超过营业目标时，营业额以另一种颜色显示
                    if (Float.valueOf(item.saleTotal) > Float.valueOf(item.saleTarget)) {
                        saleTotalText.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_EB1111));
                        saleTotalLabel.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_EB1111));
                    } else {
                        saleTotalText.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_147DFA));
                        saleTotalLabel.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_147DFA));
                    }
                } else {
                    // Reset so a reused row does not keep an earlier row's progress, percent or colours.
                    progressBar.setProgress(0);
                    percentText.setText("");
                    saleTotalText.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_147DFA));
                    saleTotalLabel.setTextColor(activity.getResources().getColor(com.jalvonex.supercarstore.R.color.color_147DFA));
                }


                // The badge needs a target. With total 2500 and target 2000 the percent is 125, so
                // the badge shows and the total uses color_EB1111. With total 2000 and target 2000
                // the percent is 100, so the badge shows but the total keeps color_147DFA, because
                // the colour test above is a strict greater-than.
                if (!TextUtils.isEmpty(item.saleTarget) && percent >= 100) {
                    reachedLayout.setVisibility(View.VISIBLE);
                } else {
                    reachedLayout.setVisibility(View.GONE);
                }

                // Missing values fall back to display text: a missing total shows 0 and a missing
                // target shows 未设置 (not set). Values that are present go through
                // stripTrailingZeros.
                if (!TextUtils.isEmpty(item.saleTotal)) {
                    saleTotalText.setText(MoneyUtils.stripTrailingZeros(item.saleTotal));
                } else {
                    saleTotalText.setText("0");
                }
                if (!TextUtils.isEmpty(item.saleTarget)) {
                    saleTargetText.setText(MoneyUtils.stripTrailingZeros(item.saleTarget));
                } else {
                    saleTargetText.setText("未设置");
                }

                // Hides the operation_layout divider under the last row only. The else branch
                // restores it because rows are reused.
                if (position == companyList.size() - 1) {
                    diverterView.setVisibility(View.GONE);
                } else {
                    diverterView.setVisibility(View.VISIBLE);
                }

                // Opens output value analysis for this store over the same startDate and endDate
                // range that the list was loaded with.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityNavigator.openOutputValueAnalysis(activity, 1, startDate, endDate, true, item.companyId, item.companyName);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * In init, values 0, 1 and 2 map to no ordering, ascending sale total and descending sale
     * total; the popup shows each desc text.
     */
    private void initSortStates() {
        State state = new State();
        state.desc = "默认";
        state.value = "0";
        sortStates.add(state);
        sortState = state;

        State state2 = new State();
        state2.desc = "按月营业额从低到高";
        state2.value = "1";
        sortStates.add(state2);

        State stat3 = new State();
        stat3.desc = "按月营业额从高到低";
        stat3.value = "2";
        sortStates.add(stat3);
    }

    /**
     * Splits today's dash-separated date, reads the year and month as integers and takes entries 0
     * and 1 of DateUtils.monthRange as the start and end dates. If parsing or the lookup throws,
     * the exception is logged and month keeps the null entries of its initial array.
     */
    private void initDateRange() {
        String today = DateUtils.todayDash();
        String[] month = new String[3];
        String[] arr = today.split("-");
        try {
            month = DateUtils.monthRange(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]));
        } catch (Exception e) {
            Logger.verbose(TAG, "convertWeekByDate exception = " + e.toString());
        }
        startDate = month[0];
        endDate = month[1];
    }

    private void setListener() {
        sortLayout.setOnClickListener(this);
    }

    /**
     * Public entry that loads or reloads the list. Each call builds a fresh request from the
     * current dates and sort state.
     */
    public void init() {

        final ChainControlMainBoardRequest request = new ChainControlMainBoardRequest();
        // Widens the date-only range to whole days, from the start of the first day to the end of
        // the last.
        request.startTime = startDate + " 00:00:00";
        request.endTime = endDate + " 23:59:59";

        // The default value 0 sends no orderBySaleTotal at all.
        if (sortState != null && !"0".equals(sortState.getValue())) {
            if ("1".equals(sortState.getValue())) {
                request.orderBySaleTotal = "ASC";// 按营业额从低到高
            } else if ("2".equals(sortState.getValue())) {
                request.orderBySaleTotal = "DESC";// 按营业额从高到低
            }
        }

        ChainControlListTask task = new ChainControlListTask(activity, new TaskListener<ResponseResult<List<ChainControlDetail>>>() {

            @Override
            public void onPreExecute() {
                // Only the empty view is hidden here; the list keeps its old rows until the result
                // arrives.
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<List<ChainControlDetail>> result) {

                loadingLayout.setVisibility(View.GONE);

                // Starts with the generic failure text and switches to the server message once any
                // result arrives, so a null result toasts the generic text.
                String errMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean success = false;

                if (result != null) {
                    errMsg = result.msg;
                    if (result.success) {
                        success = true;

                        // A successful but empty result shows the empty view without a toast.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            bindCompanyList(result.resultObject);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }

                // A failure hides the list even if rows from an earlier load were shown.
                if (!success) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected void initView(View view) {
        // The order matters: views must exist before listeners are set, and dates and sort state
        // must be set before init builds the first request.
        activity = getActivity();
        findViews(view);
        initDateRange();
        initSortStates();
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.jalvonex.supercarstore.R.id.sort_layout) {
            StatePopup.show(activity, sortLayout, sortState, 3/* 连锁经营管理-单店营业状况-排序 */, new StatePopup.OnStateSelectListener() {
                @Override
                public void onStateSelected(State state) {
                    // The label shows the chosen option's desc, and init reloads with the new
                    // order.
                    sortState = state;
                    sortText.setText(state.getDesc());

                    init();
                }
            }, sortStates);
        }
    }
}
