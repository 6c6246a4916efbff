/*
 * Shows a dashboard of money totals for either a single day or a month-long range, with previous,
 * next and calendar navigation, and links to detail screens. Day mode keeps its date in
 * currentDate and month mode in selectedMonth. startDate and endDate, together with rangeStart and
 * rangeEnd, hold the span that loadStatistics sends and that isNotYetReached checks. Each
 * navigation click updates these fields and then calls loadStatistics. loadStatistics recomputes
 * the span for the current periodType, runs the task and binds the result. The loading flag makes
 * clicks that shift or reload do nothing while a request is in flight.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.calendar.CalendarDialog;
import com.jalvonex.supercarstore.model.StatisticMainBoardResult;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.android.tools.screen.ScreenUtils;

import permission.LocalStore;
import app.task2.MainBoardStatisticTask;
import app.util3.DateUtils;
import app.util3.Logger;
import app.util3.MoneyUtils;

public class StatisticsMainBoardFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = StatisticsMainBoardFragment.class.getSimpleName();
    private LinearLayout dayTab;
    private LinearLayout monthTab;
    private TextView dayTabText;
    private TextView monthTabText;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView calendarButton;
    private TextView dateText;
    private LinearLayout saleLayout;
    private LinearLayout detailLayout;
    private TextView outputValueText;
    private TextView inventoryCostText;
    private TextView grossProfitText;
    private LinearLayout stockLayout;
    private LinearLayout stockDetailLayout;
    private TextView balanceText;
    private LinearLayout serviceLayout;
    private LinearLayout memberLayout;
    private TextView incomeText;
    private LinearLayout cardLayout;
    private LinearLayout orderLayout;
    private LinearLayout expenseLayout;
    private TextView expenseText;
    private TextView receivableText;
    private TextView payableText;
    private TextView allocateReceivableText;
    private TextView allocatePayableText;
    private TextView couponText;
    private LinearLayout placeholderLayout;
    private LinearLayout hintLayout;
    private LinearLayout summaryTipLayout;
    private LinearLayout profitTipLayout;
    private LinearLayout payableDetailLayout;
    private LinearLayout incomeDetailLayout;
    private Activity activity;
    /**
     * The day shown in day mode, stored as year-month-day. setToday and shiftDay write it with
     * unpadded parts, so month 3, day 7 is stored as "year-3-7". The calendar path stores
     * DateUtils.normalizeSlashDate output instead.
     */
    private String currentDate;
    /**
     * The bounds sent to the server by loadStatistics and passed to the detail screens opened from
     * onClick.
     */
    private String startDate;
    private String endDate;
    /**
     * Starts as DAY, which matches the updateTabs(0) call in init.
     */
    private PeriodType periodType = PeriodType.DAY;
    /**
     * 0 for the day tab and 1 for the month tab; passed to the analysis screens so they open in
     * the same mode.
     */
    private int tabIndex;
    /**
     * The reference date for month mode. It stays empty until the first shiftMonth, which writes a
     * zero-padded yyyy-MM-dd value.
     */
    private String selectedMonth;
    /**
     * Set on the first month shift. From then on loadStatistics takes the month from
     * selectedMonth, so the chosen month survives switching to the day tab and back.
     */
    private boolean monthInputted;
    /**
     * The pending direction for shiftDay and shiftMonth; both reset it to NONE after applying it.
     */
    private DateShift dateShift;
    /**
     * True from onPreExecute until onPostExecute of the statistics task.
     */
    private boolean loading;
    /**
     * The same bounds as startDate and endDate, kept for isNotYetReached.
     */
    private String rangeStart;
    private String rangeEnd;

    @Override
    protected int getContentView() {
        return R.layout.fragment_statistics_main;
    }

    @Override
    protected void initView(View convertView) {
        activity = getActivity();
        findViews(convertView);
        setListener();
        init();
    }

    private void findViews(View convertView) {
        dayTab = convertView.findViewById(R.id.fragment_statistics_tab_day);
        monthTab = convertView.findViewById(R.id.fragment_statistics_tab_month);
        dayTabText = convertView.findViewById(R.id.fragment_statistics_tab_day_text);
        monthTabText = convertView.findViewById(R.id.fragment_statistics_tab_month_text);
        dayIndicator = convertView.findViewById(R.id.fragment_statistics_tab_day_indicator);
        monthIndicator = convertView.findViewById(R.id.fragment_statistics_tab_month_indicator);
        previousButton = convertView.findViewById(R.id.fragment_statistics_previous);
        nextButton = convertView.findViewById(R.id.fragment_statistics_next);
        calendarButton = convertView.findViewById(R.id.fragment_statistics_calendar);
        dateText = convertView.findViewById(R.id.fragment_statistics_date);
        saleLayout = convertView.findViewById(R.id.fragment_statistics_main_sale);
        detailLayout = convertView.findViewById(R.id.fragment_statistics_main_sale_detail);
        outputValueText = convertView.findViewById(R.id.fragment_statistics_main_output_value);
        inventoryCostText = convertView.findViewById(R.id.fragment_statistics_main_inventory_cost);
        grossProfitText = convertView.findViewById(R.id.fragment_statistics_main_gross_profit);
        stockLayout = convertView.findViewById(R.id.fragment_statistics_main_stock);
        stockDetailLayout = convertView.findViewById(R.id.fragment_statistics_main_stock_detail);
        balanceText = convertView.findViewById(R.id.fragment_statistics_main_balance_text);
        serviceLayout = convertView.findViewById(R.id.fragment_statistics_main_member_service);
        memberLayout = convertView.findViewById(R.id.fragment_statistics_main_member);
        incomeText = convertView.findViewById(R.id.fragment_statistics_main_income_text);
        cardLayout = convertView.findViewById(R.id.fragment_statistics_main_card);
        orderLayout = convertView.findViewById(R.id.fragment_statistics_main_order);
        expenseLayout = convertView.findViewById(R.id.fragment_statistics_main_expense);
        expenseText = convertView.findViewById(R.id.fragment_statistics_main_expense_text);
        receivableText = convertView.findViewById(R.id.fragment_statistics_main_receivable_text);
        payableText = convertView.findViewById(R.id.fragment_statistics_main_payable_text);
        payableDetailLayout = convertView.findViewById(R.id.fragment_statistics_main_payable_detail);
        allocateReceivableText = convertView.findViewById(R.id.fragment_statistics_main_allocate_receivable_text);
        incomeDetailLayout = convertView.findViewById(R.id.fragment_statistics_main_income_detail);
        allocatePayableText = convertView.findViewById(R.id.fragment_statistics_main_allocate_payable_text);
        placeholderLayout = convertView.findViewById(R.id.placeholder);
        hintLayout = convertView.findViewById(R.id.activity_product_hint_layout);
        couponText = convertView.findViewById(R.id.fragment_statistics_main_coupon_text);
        summaryTipLayout = convertView.findViewById(R.id.fragment_statistics_main_sale_tip_layout);
        profitTipLayout = convertView.findViewById(R.id.fragment_statistics_main_gross_profit_tip_layout);
    }

    /**
     * Permissions and tabs are set first. setToday then fills the date fields, which must happen
     * before loadStatistics reads them.
     */
    private void init() {
        dayTabText.setText("日");
        monthTabText.setText("月");
        updatePermissionVisibility();
        updateTabs(0);
        setToday();
        loadStatistics();
    }

    /**
     * Index 0 highlights the day tab and 1 the month tab; any other value leaves both tabs
     * unchanged.
     */
    private void updateTabs(int index) {
        switch (index) {
            case 0:
                dayTabText.setTextColor(activity.getResources().getColor(R.color.blue));
                monthTabText.setTextColor(activity.getResources().getColor(R.color.text_dark_gray));
                dayIndicator.setVisibility(View.VISIBLE);
                monthIndicator.setVisibility(View.INVISIBLE);
                break;

            case 1:
                dayTabText.setTextColor(activity.getResources().getColor(R.color.text_dark_gray));
                monthTabText.setTextColor(activity.getResources().getColor(R.color.blue));
                dayIndicator.setVisibility(View.INVISIBLE);
                monthIndicator.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    /**
     * Every amount is shown after MoneyUtils.stripTrailingZeros.
     */
    private void bindResult(StatisticMainBoardResult result) {
        // 营业额
        outputValueText.setText((MoneyUtils.stripTrailingZeros(result.outputValueTotal)));
        // 出库成本
        inventoryCostText.setText(MoneyUtils.stripTrailingZeros(result.inventoryOutCostTotal));
        // 毛利
        grossProfitText.setText(MoneyUtils.stripTrailingZeros(result.grossProfit));
        balanceText.setText(MoneyUtils.stripTrailingZeros(result.balanceTotal));
        incomeText.setText(MoneyUtils.stripTrailingZeros(result.incomeTotal));
        expenseText.setText(MoneyUtils.stripTrailingZeros(result.expenseTotal));
        receivableText.setText(MoneyUtils.stripTrailingZeros(result.receivableTotal));
        payableText.setText(MoneyUtils.stripTrailingZeros(result.payableTotal));
        allocateReceivableText.setText(MoneyUtils.stripTrailingZeros(result.allocateReceivableTotal));
        allocatePayableText.setText(MoneyUtils.stripTrailingZeros(result.allocatePayableTotal));
        // A null or empty coupon total is shown as "0".
        String couponAmount = TextUtils.isEmpty(result.couponDeductionAmountTotal) ? "0" : result.couponDeductionAmountTotal;
        couponText.setText("含券抵扣(元)  " + MoneyUtils.stripTrailingZeros(couponAmount));
    }

    /**
     * Each section is visible only when the ACL set from LocalStore contains its id string. The
     * click listeners set in setListener stay attached either way.
     */
    private void updatePermissionVisibility() {
        Set<String> acls = LocalStore.getAclSet();
        if (acls.contains("149")) {
            saleLayout.setVisibility(View.VISIBLE);
        } else {
            saleLayout.setVisibility(View.GONE);
        }
        if (acls.contains("150")) {
            stockLayout.setVisibility(View.VISIBLE);
        } else {
            stockLayout.setVisibility(View.GONE);
        }
        if (acls.contains("56")) {
            serviceLayout.setVisibility(View.VISIBLE);
        } else {
            serviceLayout.setVisibility(View.GONE);
        }
        if (acls.contains("161")) {
            cardLayout.setVisibility(View.VISIBLE);
        } else {
            cardLayout.setVisibility(View.GONE);
        }
        if (acls.contains("163")) {
            orderLayout.setVisibility(View.VISIBLE);
        } else {
            orderLayout.setVisibility(View.GONE);
        }
    }

    private void showCalendar() {
        CalendarDialog calendarDialog = new CalendarDialog(activity, new CalendarDialog.DateSelectListener() {

            @Override
            public void onDateSelected(String date) {
                // The previous date is saved so it can be put back if the chosen day is rejected.
                String normalizedDate = DateUtils.normalizeSlashDate(date);
                String previousDate = currentDate;
                currentDate = normalizedDate;
                // Picking a day from the calendar always switches to day mode.
                periodType = PeriodType.DAY;
                updateTabs(0);
                // With isFrontDate true, the chosen date is compared with today. On rejection only
                // currentDate is restored; the day tab stays selected, and the range and label are
                // not recomputed.
                if (isNotYetReached(periodType, true)) {
                    currentDate = previousDate;
                    Toast.makeText(activity, "不能查看还没到的日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadStatistics();
            }
        });
        calendarDialog.show();
    }

    private void setToday() {
        Calendar calendar = Calendar.getInstance();
        // Parts are not zero-padded, for example month 3, day 7 gives "year-3-7".
        currentDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // Sets all four range bounds and the label to this single day.
        updateDateRange();
    }

    private void setListener() {
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        calendarButton.setOnClickListener(this);
        dayTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
        detailLayout.setOnClickListener(this);
        stockDetailLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        expenseLayout.setOnClickListener(this);
        payableDetailLayout.setOnClickListener(this);
        incomeDetailLayout.setOnClickListener(this);
        summaryTipLayout.setOnClickListener(this);
        profitTipLayout.setOnClickListener(this);
    }

    /**
     * Returns true when moving to or showing the given period would reach beyond the present. With
     * isFrontDate true, the reference time is currentDate parsed as a date. Otherwise it is the
     * current time, and the rules compare that against rangeStart and rangeEnd.
     */
    private boolean isNotYetReached(PeriodType periodType, boolean isFrontDate) {
        // Stays 0 if currentDate fails to parse. For a month range, a zero reference then falls
        // before the range start and the method returns false.
        long currentDateMs = 0;
        // 比较的是选择的日期
        if (isFrontDate) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = simpleDateFormat.parse(currentDate);
                currentDateMs = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 比较的是当时日期, 不能查看当前及以后的日期数据
        else {
            // The current clock time, used when checking whether the next button may advance.
            Date date = new Date();
            currentDateMs = date.getTime();
        }

        // 月数据
        if (periodType == PeriodType.MONTH) {
            // Month mode: true only when the reference falls after the range start's midnight and
            // before the end of the range's last day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate = null;
            Date endDate = null;
            try {
                // A parse failure of either bound makes the whole check return false.
                startDate = dateFormat.parse(rangeStart);
                endDate = dateFormat.parse(rangeEnd);
            } catch (ParseException pe) {
                Logger.verbose(TAG, "ParseException =" + pe.toString());
                return false;
            }
            // 时间范围内的都为未到时间范围
            Calendar endOfRange = Calendar.getInstance();
            endOfRange.setTime(endDate);
            // Adding one day gives the midnight after rangeEnd, so any time during the last day
            // still counts. Because the lower bound uses a strict comparison, a reference exactly
            // at the midnight that starts the range is not counted.
            endOfRange.add(Calendar.DATE, 1);
            if (currentDateMs > startDate.getTime() && currentDateMs < endOfRange.getTimeInMillis()) {
                return true;
            }
        }
        // 日数据
        else if (periodType == PeriodType.DAY) {
            if (!isFrontDate) {
                // When the range start equals today's short date string, the day range is today,
                // so it cannot move forward.
                if (DateUtils.todayShort().equals(rangeStart)) {
                    return true;
                }
                // Otherwise a range that starts later than the current time also counts as not
                // reached.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date startDate = null;
                try {
                    startDate = dateFormat.parse(rangeStart);
                } catch (ParseException pe) {
                    Logger.verbose(TAG, "ParseException =" + pe.toString());
                    return false;
                }
                // 未开始的时间范围
                if (startDate.getTime() > currentDateMs) {
                    return true;
                }
            }
            // 比较选择的日期和当前的日期
            else {
                // Compares the chosen date with today using DateUtils.isDateAfterSlash.
                String today = DateUtils.todayDate();
                if (DateUtils.isDateAfterSlash(currentDate, today)) {
                    return true;
                }
            }
        }
        // All other cases allow the move, including month mode when the reference falls outside
        // the range.
        return false;
    }

    private void loadStatistics() {
        // A call during a running request is ignored, so the request in flight is the only one.
        if (loading) {
            return;
        }

        hideHint();
        // Day mode re-derives the range and label from currentDate.
        if (periodType == PeriodType.DAY) {
            updateDateRange();
        } else if (periodType == PeriodType.MONTH) {
            // 用户输入月查询或控件选择查询
            if (monthInputted || (!TextUtils.isEmpty(selectedMonth) && selectedMonth.contains("-"))) {
                // A shifted or chosen month is taken from selectedMonth.
                setWeekRange(selectedMonth);
            }
            // 切换月日
            else {
                // Before any month shift, the month containing currentDate is used.
                setWeekRange(currentDate);
            }
        }

        StatisticRequest request = new StatisticRequest();
        // The time-of-day suffixes make the request cover whole days. In day mode, start and end
        // share a date and differ only by "00:00:00" and "23:59:59".
        request.startTime = startDate + " 00:00:00";
        request.endTime = endDate + " 23:59:59";
        MainBoardStatisticTask task = new MainBoardStatisticTask(activity, new TaskListener<ResponseResult<StatisticMainBoardResult>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
                // The flag is set here, not when the request is built, so a second call before
                // execution starts is not blocked.
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<StatisticMainBoardResult> result) {
                dismissProgressDialog();
                // Cleared before the result is checked, so a failed request does not lock
                // navigation.
                loading = false;
                boolean isSuccess = false;
                String hint = activity.getString(R.string.request_failed);
                if (result != null) {
                    hint = result.msg;
                    // Success also needs a non-null resultObject; otherwise the toast path runs.
                    if (result.success && result.resultObject != null) {
                        isSuccess = true;
                        placeholderLayout.setVisibility(View.GONE);
                        hintLayout.setVisibility(View.GONE);
                        StatisticMainBoardResult data = result.resultObject;
                        bindResult(data);
                    }
                }
                if (!isSuccess) {
                    Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
                    // The placeholder is hidden on failure as well; the hint layout stays as
                    // hideHint left it.
                    placeholderLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Ignored while loading. Otherwise it records the direction in dateShift, which shiftDay or
     * shiftMonth consumes.
     */
    private void shiftDate(boolean isNext) {
        if (loading) {
            return;
        }
        if (isNext) {
            dateShift = DateShift.ADD;
        } else {
            dateShift = DateShift.MINUS;
        }
        applyDateShift(isNext);
    }

    private void applyDateShift(boolean isNext) {
        if (periodType == PeriodType.DAY) {
            shiftDay();
        } else {
            // Month shifts switch loadStatistics to selectedMonth for good.
            monthInputted = true;
            shiftMonth();
        }
        loadStatistics();
    }

    /**
     * Moves currentDate by one day in the direction in dateShift. It returns without change unless
     * the mode is DAY, a direction is pending and currentDate contains '-'.
     */
    private void shiftDay() {
        if (periodType != PeriodType.DAY) {
            return;
        }

        if (!(dateShift == DateShift.ADD || dateShift == DateShift.MINUS)) {
            return;
        }

        if (!currentDate.contains("-")) {
            return;
        }

        // Expects exactly year, month and day parts.
        String[] currentDateArray = currentDate.split("-");
        int year = Integer.parseInt(currentDateArray[0]);
        int month = Integer.parseInt(currentDateArray[1]);
        int day = Integer.parseInt(currentDateArray[2]);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        if ((calendar.get(Calendar.MONTH) + 1) != month) {
            calendar.set(Calendar.MONTH, month - 1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Adding to DATE rolls over month and year ends, so the last day of month 12 plus one
        // gives day 1 of month 1 of the next year.
        if (dateShift == DateShift.ADD) {
            calendar.add(Calendar.DATE, 1);
        } else if (dateShift == DateShift.MINUS) {
            calendar.add(Calendar.DATE, -1);
        }
        // Rebuilt unpadded, in the same form setToday uses, and the pending shift is cleared.
        currentDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        dateShift = DateShift.NONE;
    }

    private void hideHint() {
        hintLayout.setVisibility(View.GONE);
    }

    private void updateDateRange() {
        String showDate;
        // The label is "month. day" built from the stored parts; for example, month 3, day 7 is
        // shown as "3. 7".
        showDate = currentDate.split("-")[1] + ". " + currentDate.split("-")[2];
        dateText.setText(showDate);
        startDate = currentDate;
        endDate = currentDate;
        rangeStart = currentDate;
        rangeEnd = currentDate;
    }

    /**
     * Shows tipText in a 200dp-wide popup just below anchorView, shifted left when needed so it
     * stays 10dp from the right screen edge.
     */
    private void showTipPopup(View anchorView, String tipText) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.pop_tips, null);
        int width = ScreenUtils.getInstance().dip2px(200);
        // Created focusable so the back key reaches the content view's key listener below.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Any touch inside the popup closes it. Returning false lets the touch continue to the
        // content view.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        TextView tip = contentView.findViewById(R.id.pop_tips_text);
        tip.setText(tipText);
        // The largest x that keeps the popup 10dp from the right edge. For example, with a 1080px
        // screen, a 600px popup and 10dp at 30px, right is 450. An anchor at x 700 is then clamped
        // to 450, while an anchor at x 300 keeps 300.
        int right = ScreenUtils.getInstance().getScreenWidth() - popupWindow.getWidth() - ScreenUtils.getInstance().dip2px(10);
        // The popup's top edge is placed at the anchor's bottom edge.
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, right >= anchorLocation[0] ? anchorLocation[0] : right, anchorLocation[1] + anchorView.getHeight());
    }

    /**
     * Sets the month range from the year and month in date. It uses entries 0 and 1 of
     * DateUtils.monthRange as range start and end, and writes them to all four bound fields and
     * the label.
     */
    private void setWeekRange(String date) {
        String[] startArray = null;
        String[] endArray = null;
        String[] weeksByDate = new String[3];
        String[] dateArray = date.split("-");
        try {
            // Only the first two parts of date are read, so the day part does not affect the
            // range.
            weeksByDate = DateUtils.monthRange(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]));
        } catch (Exception e) {
            Logger.verbose(TAG, "convertWeekByDate exception = " + e.toString());
        }
        startArray = new String[2];
        endArray = new String[2];
        if (!weeksByDate[0].contains("-")) {
        } else {
            startArray = weeksByDate[0].split("-");
        }
        if (!weeksByDate[1].contains("-")) {
        } else {
            endArray = weeksByDate[1].split("-");
        }

        // The label joins the month and day parts of both bounds, for example "03.01-03.31" when
        // the bounds are zero-padded.
        String showText = startArray[1] + "." + startArray[2] + "-" + endArray[1] + "." + endArray[2];
        startDate = weeksByDate[0];
        endDate = weeksByDate[1];
        rangeStart = weeksByDate[0];
        rangeEnd = weeksByDate[1];
        dateText.setText(showText);
    }

    /**
     * Moves selectedMonth by one month in the direction in dateShift, keeping the day of month
     * where possible.
     */
    private void shiftMonth() {
        if (TextUtils.isEmpty(selectedMonth)) {
            // The first shift starts from the day shown in day mode.
            selectedMonth = currentDate;
        }
        if (!selectedMonth.contains("-")) {
            return;
        }

        String[] currentDateArray = selectedMonth.split("-");
        int year = Integer.parseInt(currentDateArray[0]);
        int month = Integer.parseInt(currentDateArray[1]);
        int day = Integer.parseInt(currentDateArray[2]);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        if (dateShift == DateShift.ADD) {
            // Calendar.add on MONTH clamps the day to the target month's length. Day 31 moved into
            // a 30-day month becomes day 30, and later shifts carry that day forward.
            calendar.add(Calendar.MONTH, 1);
        } else if (dateShift == DateShift.MINUS) {
            calendar.add(Calendar.MONTH, -1);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Stored zero-padded, unlike currentDate.
        selectedMonth = dateFormat.format(calendar.getTime());
        dateShift = DateShift.NONE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_statistics_tab_day:
                // tabIndex is updated before the loading check, so it changes even when the click
                // is then ignored.
                tabIndex = 0;
                if (loading) {
                    return;
                }
                periodType = PeriodType.DAY;
                updateTabs(0);
                loadStatistics();
                // The calendar picker is offered only in day mode.
                calendarButton.setVisibility(View.VISIBLE);
                break;
            case R.id.fragment_statistics_previous:
                shiftDate(false);
                break;
            case R.id.fragment_statistics_next:
                // Only the next button is checked against the current time; previous can always
                // move back.
                if (isNotYetReached(periodType, false)) {
                    Toast.makeText(activity, "不能查看还没到的日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                shiftDate(true);
                break;
            case R.id.fragment_statistics_calendar:
                showCalendar();
                break;
            case R.id.fragment_statistics_tab_month:
                tabIndex = 1;
                if (loading) {
                    return;
                }
                periodType = PeriodType.MONTH;
                updateTabs(1);
                loadStatistics();
                calendarButton.setVisibility(View.GONE);
                break;
            case R.id.fragment_statistics_main_sale_detail:
                // Every detail screen receives the same startDate and endDate that produced the
                // totals on screen.
                ActivityNavigator.openOutputValueAnalysis(activity, tabIndex, startDate, endDate, false, null, null);
                break;
            case R.id.fragment_statistics_main_member_service:
                ActivityNavigator.openMemberCardBillList(activity, startDate, endDate);
                break;
            case R.id.fragment_statistics_main_income_detail:
                // The same detail screen is also opened from the payable detail case below,
                // differing only in the final string argument.
                ActivityNavigator.openListPayableAndReceivableDetail(activity, startDate, endDate, "9");
                break;
            case R.id.fragment_statistics_main_card:
                ActivityNavigator.openListReceivableBills(activity, startDate, endDate);
                break;
            case R.id.fragment_statistics_main_order:
                ActivityNavigator.openListPayableBills(activity, startDate, endDate);
                break;
            case R.id.fragment_statistics_main_member:
                ActivityNavigator.openIncomeAnalysis(activity, tabIndex, startDate, endDate);
                break;
            case R.id.fragment_statistics_main_expense:
                ActivityNavigator.openExpenditureAnalysis(activity, tabIndex, startDate, endDate);
                break;
            case R.id.fragment_statistics_main_payable_detail:
                ActivityNavigator.openListPayableAndReceivableDetail(activity, startDate, endDate, "10");
                break;
            case R.id.fragment_statistics_main_stock_detail:
                ActivityNavigator.openStatisticBalance(activity, startDate, endDate);
                break;
            case R.id.fragment_statistics_main_sale_tip_layout:
                // The anchor views are looked up in the activity's view tree, not the fragment's
                // root.
                showTipPopup(activity.findViewById(R.id.sale_tip_anchor), "营业额 = 服务营业额合计 + 商品营业额合计 - 整单折扣");
                break;
            case R.id.fragment_statistics_main_gross_profit_tip_layout:
                showTipPopup(activity.findViewById(R.id.gross_profit_tip_anchor), "毛利 = 营业额 - 券抵扣金额 - 出库成本");
                break;
            default:
                break;
        }
    }

    /**
     * Assigned in findViews together with the other views.
     */
    private ImageView dayIndicator;
    private ImageView monthIndicator;
    /**
     * NONE means no shift is pending.
     */
    public enum DateShift {ADD, MINUS, NONE}

    public enum PeriodType {DAY, MONTH}
}
