/*
 * Shows one month of revenue: a header with balance, income and expense totals, and a list of
 * entries grouped by day, optionally filtered by a revenue subtype. initView finds the views,
 * wires the arrow buttons and pull-up paging, and then init starts from today's month. Each arrow
 * press runs changeMonth, then applyMonthOffset, then reload, which recomputes the month's bounds
 * in loadTotals and then fetches the first list page. Both loaders share the paging state
 * (pageIndex, adapter, loadGeneration). resetPaging must run before a new range is loaded so that
 * older responses are dropped and rows are not added to the previous month's list.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.FindRevenueDetail;
import com.jalvonex.supercarstore.model.FindRevenueRequest;
import com.jalvonex.supercarstore.model.FindRevenueResult;
import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;
import com.jalvonex.supercarstore.model.RevenueTotalResult;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.FindRevenueTask;
import app.task2.QueryRevenueTotalTask;
import app.util3.DateUtils;
import app.util3.Logger;
import app.util3.MoneyUtils;

public class RevenueDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = RevenueDetailFragment.class.getSimpleName();

    private Activity activity;
    private ImageView prevDateButton;
    private ImageView nextDateButton;
    private ImageView headerIcon;
    private TextView monthText;
    private TextView balanceText;///结余
    private TextView incomeText;///收入
    private TextView expenseText;///支出
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<FindRevenueDetail> adapter;//收支详情
    /**
     * Shift requested by the last arrow press. applyMonthOffset consumes it and sets it back to
     * NONE, or applyDayOffset does if the month step did not run. It is null before the first
     * press, and both apply methods treat null as no shift.
     */
    private DateOffset pendingOffset;
    private String currentDate;///当前日期 "yyyy-M-d"
    /**
     * applyMonthOffset writes this as zero-padded yyyy-MM-dd. It stays null until the first arrow
     * press.
     */
    private String selectedDate;///通过左右箭头选择的日期
    /**
     * Once true, loadTotals takes the month from selectedDate instead of currentDate. Nothing in
     * this class sets it back to false.
     */
    private boolean dateSelected;///是否有日期选取动作
    private FindRevenueSubTypeDetail subType;///当收销售类型为空时，显示全部收支
    /**
     * 查询开始时间
     */
    private String startDate;
    /**
     * 查询结束时间
     */
    private String endDate;
    /**
     * 查询的有效时间段的开始时间
     */
    private String rangeStartDate;
    /**
     * 查询的有效时间段的结束时间
     */
    private String rangeEndDate;

    /**
     * 控制当前页数
     */
    private int pageIndex = 0;

    /**
     * Pull-up loads the next page of the current range. It is ignored while a list request is
     * outstanding, because pageIndex only advances on a response and two requests would otherwise
     * ask for the same rows.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (isLoading)
                return;
            loadRevenueList();
        }
    };
    /**
     * Set when a list request starts. It is cleared only by a response that belongs to the current
     * generation.
     */
    private boolean isLoading = false;
    /**
     * Every resetPaging increments this. Each list request remembers the value it started with,
     * and its response is ignored if the value has changed, so a page from an earlier month is
     * never added to the new month's list.
     */
    private int loadGeneration = 0;

    /**
     * 移动月份
     *
     * @param next true表示月加一，false表示月减一
     */
    private void changeMonth(boolean next) {
        if (next) {
            pendingOffset = DateOffset.ADD;
        } else {
            pendingOffset = DateOffset.MINUS;
        }
        // Paging is reset and the month is moved before reload, so the first request that reload
        // builds already uses the new range.
        resetPaging();
        // From here on, loadTotals derives the month from selectedDate.
        dateSelected = true;
        applyMonthOffset();
        reload();
    }

    /**
     * Moves selectedDate one month in the direction of pendingOffset, starting from currentDate on
     * the first press. Calendar.add keeps the day but clamps it to the target month's length, so
     * stepping back from day 31 into a 30-day month gives day 30; only the month matters
     * afterwards. The result is reformatted zero-padded, so a yyyy-M-d currentDate becomes
     * yyyy-MM-dd.
     */
    private void applyMonthOffset() {
        if (TextUtils.isEmpty(selectedDate)) selectedDate = currentDate;
        if (selectedDate.contains("-")) {
            String[] parts = selectedDate.split("-");
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            // getInstance starts from the present moment; only year, month and day are
            // overwritten, and nothing later reads the time of day.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            // Calendar months are zero-based, hence month - 1.
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DAY_OF_MONTH, day);
            if (pendingOffset == DateOffset.ADD) {
                c.add(Calendar.MONTH, 1);
            } else if (pendingOffset == DateOffset.MINUS) {
                c.add(Calendar.MONTH, -1);
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            selectedDate = format.format(c.getTime());
            pendingOffset = DateOffset.NONE;
        }
    }

    /**
     * Applies any leftover day shift to currentDate, recomputes the range and totals, then fetches
     * page 0 of the list. loadTotals must run before loadRevenueList because it sets startDate and
     * endDate and resets paging.
     */
    private void reload() {
        // Usually does nothing here, because applyMonthOffset has already set pendingOffset to
        // NONE.
        applyDayOffset();
        loadTotals();
        loadRevenueList();
    }

    /**
     * Before any month range is computed, the range collapses to today alone. The header shows
     * today's month number, so a currentDate whose middle part is 7 shows 7月.
     */
    private void resetDateRange() {
        String[] parts = currentDate.split("-");
        monthText.setText(parts[1] + "月");
        startDate = currentDate;
        endDate = currentDate;
        rangeStartDate = currentDate;
        rangeEndDate = currentDate;
    }

    private void findViews(View view) {
        prevDateButton = (ImageView) view.findViewById(R.id.btn_prev_date);
        nextDateButton = (ImageView) view.findViewById(R.id.btn_next_date);
        headerIcon = (ImageView) view.findViewById(R.id.btn_header_icon);
        monthText = (TextView) view.findViewById(R.id.tv_month);
        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        incomeText = (TextView) view.findViewById(R.id.tv_income);
        expenseText = (TextView) view.findViewById(R.id.tv_expense);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv);
    }

    /**
     * Derives each row's day key by cutting revenueDate at the first space, so a date-and-time
     * string keeps only its date part. Rows with an empty revenueDate keep whatever date they
     * already had. The day key drives the group headers in showRevenueList.
     */
    private void prepareRows(List<FindRevenueDetail> data) {
        for (FindRevenueDetail rd : data) {
            if (!TextUtils.isEmpty(rd.revenueDate)) {
                rd.date = rd.revenueDate.split(" ")[0];
            }
        }
        showRevenueList(data);
    }

    /**
     * The first page after resetPaging creates a new adapter and attaches it to the list. Later
     * pages are appended through addItems.
     */
    private void showRevenueList(final List<FindRevenueDetail> searchDatas) {
        if (adapter != null) {
            adapter.addItems(searchDatas);
        } else {
            adapter = new ViewHolderAdapter<FindRevenueDetail>(activity, searchDatas, R.layout.item_for_revenue_list) {
                @Override
                public void convert(ViewHolder holder, final FindRevenueDetail detail,
                                    int position) {
                    final LinearLayout timeLayout = (LinearLayout) holder.findView(R.id.ll_time);
                    TextView monthText = (TextView) holder.findView(R.id.tv_month);
                    LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.ll_root);
                    TextView otherText = (TextView) holder.findView(R.id.tv_other);
                    TextView amountText = (TextView) holder.findView(R.id.tv_amount);
                    holder.findView(R.id.divider);

                    // A day header appears above the first row and above any row whose date
                    // differs from the row before it. Rows dated A, A, B therefore show headers on
                    // rows 0 and 2 only.
                    if (position == 0) {
                        timeLayout.setVisibility(View.VISIBLE);
                    } else if (position == 0 || !searchDatas.get(position - 1).date
                            .equals(detail.date)) {
                        timeLayout.setVisibility(View.VISIBLE);
                    } else {
                        timeLayout.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(detail.date)) {
                        monthText.setText(DateUtils.formatMonthDayFromDate(detail.date));
                    } else {
                        monthText.setText("");
                    }
                    if (detail.revenueSubtype != null) {
                        otherText.setText(detail.revenueSubtype.revenueSubtypeName);
                    } else {
                        otherText.setText("");
                    }

                    // Other revenueType values clear the amount text.
                    if ("INCOME".equals(detail.revenueType)) {
                        amountText.setText(MoneyUtils.stripTrailingZeros(detail.amount));
                    } else if ("OUTCOME".equals(detail.revenueType)) {
                        // Expenses get a leading minus sign.
                        amountText.setText("-" + MoneyUtils.stripTrailingZeros(detail.amount));
                    } else {
                        amountText.setText("");
                    }

                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes startDate and endDate as they are at the moment of the tap,
                            // together with the tapped record.
                            ActivityNavigator.openOtherIncomeOrExpensesDetail(activity, startDate, endDate, "", detail);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    private void showTotals(RevenueTotalResult result) {
        balanceText.setText(MoneyUtils.stripTrailingZeros(result.balanceTotal));
        incomeText.setText(MoneyUtils.stripTrailingZeros(result.incomeTotal));
        expenseText.setText(MoneyUtils.stripTrailingZeros(result.expenseTotal));
    }

    private void setListener() {
        prevDateButton.setOnClickListener(this);
        nextDateButton.setOnClickListener(this);
        // Only pull-up from the list end is enabled, so the one refresh gesture is loading the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * Builds today's date with the month counted from 1 and no zero padding, so the 5th of March
     * becomes year-3-5. It then resets the range to that single day.
     */
    private void initToday() {
        Calendar c = Calendar.getInstance();
        StringBuilder dateBuilder = new StringBuilder();
        dateBuilder.append(c.get(Calendar.YEAR)).append("-").append(c.get(Calendar.MONTH) + 1)
                .append("-").append(c.get(Calendar.DAY_OF_MONTH));
        currentDate = dateBuilder.toString();
        resetDateRange();
    }

    /**
     * Reports whether a moment falls within rangeStartDate to rangeEndDate, whole days included.
     * With toNext the moment is midnight of currentDate; otherwise it is the current time. A bound
     * that fails to parse makes it return false, and a currentDate that fails to parse leaves the
     * moment at 0. For example, a range ending on the 31st gets an exclusive end at midnight on
     * the 1st, so 22:00 on the 31st is in range.
     */
    private boolean isInRange(boolean toNext) {
        boolean isBackOfToday = false;
        long currentDateTime = 0;
        if (toNext) {
            String planDateFormat = "yyyy-MM-dd";
            SimpleDateFormat sdf = new SimpleDateFormat(planDateFormat);
            try {
                Date date = sdf.parse(currentDate);
                currentDateTime = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            currentDateTime = System.currentTimeMillis();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate;
        Date endDate;
        try {
            startDate = dateFormat.parse(rangeStartDate);
            endDate = dateFormat.parse(rangeEndDate);

            long startInMillis = startDate.getTime();
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate);
            endCal.add(Calendar.DAY_OF_MONTH, 1);
            long endInMillis = endCal.getTimeInMillis();
            // Both bounds parse to midnight of their dates; the end is moved to the following
            // midnight so the whole last day counts.
            if (currentDateTime >= startInMillis && currentDateTime < endInMillis) {
                isBackOfToday = true;
            }
        } catch (ParseException e) {
            Logger.verbose(TAG, "ParseException =" + e.toString());
        }
        return isBackOfToday;
    }

    /**
     * Resets paging and takes the month range from selectedDate once an arrow has been pressed,
     * otherwise from currentDate. It then requests the totals from the first second of the start
     * date to the last second of the end date. On failure it clears the three totals and toasts
     * the server's message, falling back to the generic server error text.
     */
    private void loadTotals() {
        resetPaging();
        if (dateSelected || (!TextUtils.isEmpty(selectedDate) && selectedDate.contains("-"))) {
            computeWeekRange(selectedDate);
        } else {
            computeWeekRange(currentDate);
        }
        final StatisticRequest request = new StatisticRequest();
        request.startTime = startDate + " " + "00:00:00";
        request.endTime = endDate + " " + "23:59:59";
        if (subType != null)
            request.revenueSubtypeId = subType.revenueSubtypeId;
        QueryRevenueTotalTask task = new QueryRevenueTotalTask(activity,
                new TaskListener<ResponseResult<RevenueTotalResult>>() {
                    @Override
                    public void onPreExecute() {
                        // This task never hides the loading view; only loadRevenueList's response
                        // does.
                        loadingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(ResponseResult<RevenueTotalResult> result) {
                        String message = activity.getString(R.string.request_server_exception);
                        if (result != null && result.success) {
                            RevenueTotalResult revenueTotalResult = result.resultObject;
                            if (revenueTotalResult != null) {
                                showTotals(revenueTotalResult);
                            }
                        } else {
                            if (result != null && !TextUtils.isEmpty(result.msg))
                                message = result.msg;
                            balanceText.setText("");
                            incomeText.setText("");
                            expenseText.setText("");
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * When a shift is still pending, moves currentDate one day forward or back, writes it back in
     * unpadded yyyy-M-d form and clears the shift. Calendar.add carries over month and year ends,
     * so a step forward from a month's last day lands on the 1st of the next month.
     */
    private void applyDayOffset() {
        if (pendingOffset == DateOffset.ADD || pendingOffset == DateOffset.MINUS) {
            if (currentDate.contains("-")) {
                String[] parts = currentDate.split("-");
                int year = Integer.parseInt(parts[0]);
                int month = Integer.parseInt(parts[1]);
                int day = Integer.parseInt(parts[2]);
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                // The month is set only when it differs from the current one; when it is equal,
                // the value from getInstance already matches.
                if (c.get(Calendar.MONTH) + 1 != month) {
                    c.set(Calendar.MONTH, month - 1);
                }
                c.set(Calendar.DAY_OF_MONTH, day);
                if (pendingOffset == DateOffset.ADD) {
                    c.add(Calendar.DAY_OF_MONTH, 1);
                } else if (pendingOffset == DateOffset.MINUS) {
                    c.add(Calendar.DAY_OF_MONTH, -1);
                }
                StringBuilder dateBuilder = new StringBuilder();
                dateBuilder.append(c.get(Calendar.YEAR)).append("-").append(c.get(Calendar.MONTH) + 1)
                        .append("-").append(c.get(Calendar.DAY_OF_MONTH));
                currentDate = dateBuilder.toString();
                pendingOffset = DateOffset.NONE;
            }
        }
    }

    /**
     * Requests the page at pageIndex with 10 rows per page, so pageIndex 2 asks for start 20 and
     * max 10. The generation is captured now and checked when the response returns. On success
     * pageIndex advances and any rows are appended. A failed request hides the list, shows the
     * empty view and toasts the message.
     */
    private void loadRevenueList() {
        int start = pageIndex * 10;
        final int generation = loadGeneration;
        isLoading = true;
        final FindRevenueRequest findRevenueReq = new FindRevenueRequest();
        findRevenueReq.startTime = startDate + " " + "00:00:00";
        findRevenueReq.endTime = endDate + " " + "23:59:59";
        findRevenueReq.start = start;
        findRevenueReq.max = 10;
        if (subType != null)
            findRevenueReq.revenueSubtypeId = subType.revenueSubtypeId;
        FindRevenueTask task = new FindRevenueTask(activity,
                new TaskListener<ResponseResult<FindRevenueResult>>() {
                    @Override
                    public void onPreExecute() {
                        emptyLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(ResponseResult<FindRevenueResult> result) {
                        // A response from before the last resetPaging is dropped entirely and
                        // touches no view or counter.
                        if (generation != loadGeneration)
                            return;
                        isLoading = false;
                        loadingLayout.setVisibility(View.GONE);
                        dismissProgressDialog();
                        listView.onRefreshComplete();
                        String message = activity.getString(R.string.request_server_exception);
                        boolean success = true;
                        if (result != null) {
                            message = result.msg;
                            success = result.success;
                            if (success) {
                                // pageIndex advances only on success, so after a failure the next
                                // pull asks for the same page again.
                                pageIndex++;
                                FindRevenueResult revenueResult = result.resultObject;
                                String totalCount = "0";
                                if (revenueResult != null) {
                                    totalCount = revenueResult.total;
                                    if (revenueResult.rows != null && revenueResult.rows.size() > 0) {
                                        listView.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                        List<FindRevenueDetail> searchDatas = result.resultObject.rows;
                                        prepareRows(searchDatas);
                                    } else if (adapter != null
                                            && (pageIndex > 1 || adapter.getCount() == Integer.valueOf(totalCount))) {
                                        // The page came back empty while an adapter exists. Either
                                        // this was a page after the first, or the adapter already
                                        // holds the server's total.
                                        Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The first page of a range came back empty. The adapter
                                        // is still null after resetPaging, so the empty view
                                        // replaces the list.
                                        listView.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        if (!success) {
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.setFindRevenueRequest(findRevenueReq);
        task.execute();
    }

    /**
     * 重置分页查询的相关参数
     */
    private void resetPaging() {
        // Returning to page 0 alone is not enough. Bumping loadGeneration invalidates list
        // requests still in flight, dropping the adapter makes the next page start a fresh list,
        // and the list is shown again in case an empty result had hidden it.
        pageIndex = 0;
        loadGeneration++;
        adapter = null;
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Splits the given date string (which shadows the field of the same name) into year and month
     * and asks DateUtils.monthRange for that month's bounds. Element 0 becomes the start and
     * element 1 the end of both the query range and the valid range. The header month is the
     * second dash-separated part of the start bound.
     */
    private void computeWeekRange(String currentDate) {
        String[] weeks = new String[3];
        String[] parts = currentDate.split("-");
        try {
            weeks = DateUtils.monthRange(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (Exception e) {
            Logger.verbose(TAG, "convertWeekByDate exception = " + e.toString());
        }
        String[] tempWeek = new String[2];
        if (weeks[0].contains("-")) {
            tempWeek = weeks[0].split("-");
        }
        startDate = weeks[0];
        endDate = weeks[1];
        rangeStartDate = weeks[0];
        rangeEndDate = weeks[1];
        monthText.setText(tempWeek[1] + "月");
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_for_revenue_detail;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * Restarts from today: resets paging, rebuilds currentDate, then loads the totals and the
     * first list page. It does not reset selectedDate or dateSelected, so after any arrow press
     * loadTotals keeps using selectedDate.
     */
    public void init() {
        resetPaging();
        initToday();
        loadTotals();
        loadRevenueList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_prev_date:
                changeMonth(false);
                break;
            case R.id.btn_next_date:
                // Moving forward is refused while the current time lies inside the displayed
                // range, its last day included. Moving back has no limit.
                boolean inRange = isInRange(false);
                if (inRange) {
                    Toast.makeText(activity, "不能查看还没到的日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                changeMonth(true);
                break;
        }
    }

    /**
     * Each request built after this call reads the value; the call itself does not trigger a
     * reload.
     */
    public void setSubType(FindRevenueSubTypeDetail subType) {
        this.subType = subType;
    }

    /**
     * NONE marks that no shift is pending.
     */
    public enum DateOffset {
        ADD,
        MINUS,
        NONE
    }
}
