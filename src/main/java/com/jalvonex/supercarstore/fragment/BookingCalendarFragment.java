/*
 * Shows a month calendar of bookings with the selected day's booking bills listed below it.
 * initView finds the views, sets seedDate to a new CalendarDate and builds the month pager. init
 * then loads the month's schedules to mark days, and loads the booking setting; the main board for
 * the selected day is loaded only when a setting exists. seedDate is the shared state: picking a
 * day or paging changes it, recomputes startDate and endDate for its month and starts new
 * requests. Results reach the host through the callback, which toggles the today button, toggles
 * the frame and updates the badge.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.activity.BookingManagerAct;
import com.jalvonex.supercarstore.model.BookingBill;
import com.jalvonex.supercarstore.model.BookingMainBoardRequest;
import com.jalvonex.supercarstore.model.BookingMainBoardResult;
import com.jalvonex.supercarstore.model.BookingSchedule;
import com.jalvonex.supercarstore.model.BookingScheduleRequest;
import com.jalvonex.supercarstore.model.BookingSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.newcalendar.CustomDayView;
import com.jalvonex.supercarstore.newcalendar.DoListAdapter;
import com.jalvonex.supercarstore.newcalendar.Utils;
import com.jalvonex.supercarstore.newcalendar.component.CalendarAttr;
import com.jalvonex.supercarstore.newcalendar.component.CalendarViewAdapter;
import com.jalvonex.supercarstore.newcalendar.interf.OnSelectDateListener;
import com.jalvonex.supercarstore.newcalendar.model.CalendarDate;
import com.jalvonex.supercarstore.newcalendar.view.Calendar;
import com.jalvonex.supercarstore.newcalendar.view.MonthPager;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.taobao.accs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.task2.BookingMainBoardTask;
import app.task2.BookingScheduleTask;
import app.task2.BookingSettingTask;
import app.util3.DateUtils;

@SuppressLint("ValidFragment")
public class BookingCalendarFragment extends ExpireTipFragment implements View.OnClickListener {
    public static final String TAG = BookingCalendarFragment.class.getSimpleName();

    /**
     * Host hooks for today-button visibility, frame visibility and badge counts; only the
     * constructor sets it.
     */
    private BookingManagerAct.BookingViewCallback callback;
    private Activity activity;
    private LinearLayout loadingLayout;
    private CoordinatorLayout coordinatorLayout;
    private MonthPager monthPager;
    private RecyclerView recyclerView;
    private TextView monthText;
    private TextView yearText;

    private CalendarViewAdapter calendarAdapter;
    private OnSelectDateListener selectDateListener;
    private ArrayList<Calendar> pagerCalendars = new ArrayList<>();

    private DoListAdapter listAdapter;
    private int selectedRowIndex;
    /**
     * Starts at the pager's current-day index and follows each page selection.
     */
    private int currentDayIndex = MonthPager.CURRENT_DAY_INDEX;
    /**
     * The selected date: its year and month fix startDate and endDate, and its day fixes the
     * main-board time window.
     */
    private CalendarDate seedDate;
    /**
     * Set by updateDateRange from DateUtils.monthRange for seedDate's month; loadSchedules adds
     * times of day to both.
     */
    private String startDate;
    private String endDate;
    /**
     * Only markPendingRefresh sets it, and isPendingRefresh exposes it.
     */
    private boolean pendingRefresh = false;

    /**
     * Taken from the booking-setting response; clearBills reloads the main board only while it is
     * true.
     */
    private boolean hasSetting;
    /**
     * Recomputed in refreshAdapter and passed to the list adapter through showNumber.
     */
    private int confirmedCount;
    private int finishedCount;
    /**
     * Holds the loaded bills, or one placeholder, and is handed to DoListAdapter as is; it must be
     * emptied before each main-board load, because results are appended to it.
     */
    private List<BookingBill> bookingBills = new ArrayList<>();
    private List<BookingBill> otherBills = new ArrayList<>();
    private List<BookingBill> tempBills = new ArrayList<>();

    /**
     * Keeps the host callback that the calendar and load results report to.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public BookingCalendarFragment(BookingManagerAct.BookingViewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.booking_manager_frag;
    }

    @Override
    protected String getFeature() {
        return "BOOKING";
    }

    private void setListener() {

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * backToToday and refreshTitle must run before loadSchedules, which reads startDate and
     * endDate; clearBills then reloads the day's bills if a setting exists.
     */
    public void reload() {
        backToToday();
        refreshTitle();
        notifyTodayState(seedDate);
        loadSchedules();
        clearBills();
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * Resets seedDate and redraws the calendar, then raises the flag without loading anything.
     */
    public void markPendingRefresh() {
        this.backToToday();
        this.pendingRefresh = true;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public String getEndDate() {
        return this.endDate;
    }

    /**
     * Dropping the adapter makes the next result or placeholder build a fresh DoListAdapter.
     * Without the clear, the new day's bills would be appended after the old ones.
     */
    private void clearBills() {
        this.listAdapter = null;
        this.bookingBills.clear();
        this.otherBills.clear();
        this.tempBills.clear();
        if (this.hasSetting) {
            loadMainBoard(false);
        }
    }

    /**
     * The today button is hidden when the date string equals DateUtils.todayShort() and shown
     * otherwise; with no callback nothing happens.
     */
    private void notifyTodayState(CalendarDate todayDate) {
        if (todayDate.toString().equals(DateUtils.todayShort())) {
            if (this.callback != null) {
                this.callback.onTodayVisibilityChanged(false);
            }
        } else if (this.callback != null) {
            this.callback.onTodayVisibilityChanged(true);
        }
    }

    /**
     * The two requests run side by side. The loading layout is shown by the setting task's
     * onPreExecute and hidden by the schedule task's onPostExecute.
     */
    public void init() {
        this.listAdapter = null;
        this.bookingBills.clear();
        this.otherBills.clear();
        this.tempBills.clear();
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.loadSchedules();
        this.loadBookingSetting();
    }

    /**
     * On success, isSetting true shows the frame and loads the main board. A false isSetting or a
     * null result adds a type "1" placeholder and hides the frame. On failure a toast shows the
     * server message, or the default text when there is no response.
     */
    private void loadBookingSetting() {
        new BookingSettingTask(activity, new TaskListener<ResponseResult<BookingSetting>>() {

            @Override
            public void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<BookingSetting> responseResult) {
                String errorMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean bOk = false;
                if (responseResult != null) {
                    errorMsg = responseResult.msg;
                    if (responseResult.success) {
                        bOk = true;
                        if (responseResult.resultObject != null) {
                            hasSetting = responseResult.resultObject.isSetting;
                            if (hasSetting) {
                                callback.onFrameVisibilityChanged(true);
                                // Passing true means no progress dialog, since onPreExecute shows
                                // one only for false; the loading layout is already visible at
                                // this point.
                                loadMainBoard(true);
                            } else {
                                addPlaceholderBill(false);
                                callback.onFrameVisibilityChanged(false);
                            }
                        } else {
                            addPlaceholderBill(false);
                            callback.onFrameVisibilityChanged(false);
                        }
                    }
                }
                if (!bOk) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }
        }).execute();
    }

    /**
     * Asks for the bills of seedDate's single day, from 00:00:00 to 23:59:59.
     */
    private void loadMainBoard(boolean bShowProgressDialog) {
        BookingMainBoardRequest request = new BookingMainBoardRequest();
        request.startTime = this.seedDate.toString() + " 00:00:00";
        request.endTime = this.seedDate.toString() + " 23:59:59";
        BookingMainBoardTask task = new BookingMainBoardTask(activity, new TaskListener<ResponseResult<BookingMainBoardResult>>() {

            @Override
            public void onPreExecute() {
                // The dialog appears only for the false flag, e.g. the reload after a tapped date
                // in clearBills.
                if (!bShowProgressDialog) {
                    showProgressDialog();
                }
            }

            @Override
            public void onPostExecute(ResponseResult<BookingMainBoardResult> responseResult) {
                dismissProgressDialog();
                String errorMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean bOk = false;
                if (responseResult != null) {
                    errorMsg = responseResult.msg;
                    if (responseResult.success) {
                        if (responseResult.resultObject != null) {
                            List<BookingBill> toConfirmedBills = responseResult.resultObject.confirmed;
                            List<BookingBill> finishedBills = responseResult.resultObject.finished;
                            // Adds the confirmed list size to toBeConfirmedCount: 2 confirmed
                            // bills and "3" give 5. The badge is sent only when this sum is
                            // positive and the count string is non-empty, and it receives only the
                            // 3. A non-numeric count string makes Integer.valueOf throw
                            // NumberFormatException.
                            int todayScheduleNum = 0;
                            if (toConfirmedBills != null) {
                                todayScheduleNum = todayScheduleNum + toConfirmedBills.size();
                            }
                            if (!TextUtils.isEmpty(responseResult.resultObject.toBeConfirmedCount)) {
                                todayScheduleNum = todayScheduleNum + Integer.valueOf(responseResult.resultObject.toBeConfirmedCount);
                            }
                            if (callback != null && todayScheduleNum > 0 && !TextUtils.isEmpty(responseResult.resultObject.toBeConfirmedCount)) {
                                callback.onBadgeUpdated(responseResult.resultObject.hasToBeConfirmed, Integer.valueOf(responseResult.resultObject.toBeConfirmedCount));
                            }
                            // Confirmed bills are appended before finished ones, and the adapter
                            // also gets both source lists. When both lists are null or empty, a
                            // type "2" placeholder is shown instead.
                            if ((toConfirmedBills != null && toConfirmedBills.size() > 0) || (finishedBills != null && finishedBills.size() > 0)) {
                                if (toConfirmedBills != null) {
                                    bookingBills.addAll(toConfirmedBills);
                                }
                                if (finishedBills != null) {
                                    bookingBills.addAll(finishedBills);
                                }
                                refreshAdapter(toConfirmedBills, finishedBills);
                            } else {
                                addPlaceholderBill(true);
                            }
                        } else {
                            addPlaceholderBill(true);
                        }
                        bOk = true;
                    }
                }
                // A null or failed response also leaves a type "2" placeholder in the list, next
                // to the toast.
                if (!bOk) {
                    addPlaceholderBill(true);
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * The bill carries only viewType: "2" for a day with no bills or a failed load, "1" when no
     * booking setting exists. An existing adapter shares bookingBills and is just notified;
     * otherwise one is built with null lists, so both counts show 0.
     */
    private void addPlaceholderBill(boolean bEmpty) {
        BookingBill bill = new BookingBill();
        if (bEmpty) {
            bill.viewType = "2";
        } else {
            bill.viewType = "1";
        }
        this.bookingBills.add(bill);
        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        } else {
            this.refreshAdapter(null, null);
        }
    }

    private void loadSchedules() {
        BookingScheduleRequest request = new BookingScheduleRequest();
        // Covers the visible month from updateDateRange, from 00:00:00 on its first day to 23:59:59
        // on its last.
        request.startTime = startDate + " 00:00:00";
        request.endTime = endDate + " 23:59:59";
        BookingScheduleTask task = new BookingScheduleTask(activity, new TaskListener<ResponseResult<List<BookingSchedule>>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<List<BookingSchedule>> responseResult) {
                // Runs on every completion, including failures, so the loading layout never stays
                // up after this task.
                loadingLayout.setVisibility(View.GONE);
                String errorMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                // A null response shows no toast here, unlike the other two loads.
                if (responseResult != null) {
                    errorMsg = responseResult.msg;
                    boolean bOk = false;
                    if (responseResult.success) {
                        bOk = true;
                        // A null result leaves the existing day marks as they are; an empty one
                        // clears them.
                        if (responseResult.resultObject != null) {
                            markSchedules(responseResult.resultObject);
                        }
                    }
                    if (!bOk) {
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * The order matters. activity is needed by findViews for dpi2px. initToday sets seedDate and
     * the month range before init's loadSchedules reads them. The calendar adapter must exist
     * before anything calls backToToday.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        requestFeatureUsingState();
        activity = this.getActivity();
        findViews(view);
        setListener();
        initToday();
        initCalendarAdapter();
        init();
    }

    /**
     * The select listener is created first because the adapter takes it in its constructor.
     */
    private void initCalendarAdapter() {
        createSelectListener();
        CustomDayView customDayView = new CustomDayView(activity, com.jalvonex.supercarstore.R.layout.custom_day, true);
        calendarAdapter = new CalendarViewAdapter(activity, selectDateListener, CalendarAttr.CalendayType.MONTH, customDayView);
        setupMonthPager();
    }

    private void findViews(View view) {
        this.loadingLayout = (LinearLayout) view.findViewById(R.id.layout_loading);
        this.coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.content);
        this.monthPager = (MonthPager) view.findViewById(R.id.calendar_view);
        // Fixes the calendar's height at 270 dp converted to pixels.
        this.monthPager.setViewheight(Utils.dpi2px(this.activity, 270));
        this.yearText = (TextView) view.findViewById(R.id.tv_year);
        this.monthText = (TextView) view.findViewById(R.id.tv_month);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_do_list);
    }

    private void setupMonthPager() {
        this.monthPager.setAdapter(calendarAdapter);
        this.monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        this.monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Fades a page by its distance from centre: position 0 gives alpha 1, ±0.75 gives
                // sqrt(0.25) = 0.5, and ±1 gives 0.
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });
        this.monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            // The adapter reuses a few calendars, so the position is taken modulo their count:
            // with 3 pagers, position 1000 selects index 1.
            @Override
            public void onPageSelected(int position) {
                currentDayIndex = position;
                pagerCalendars = calendarAdapter.getPagers();
                Calendar calendar = pagerCalendars.get(position % pagerCalendars.size());
                if (calendar instanceof Calendar) {
                    CalendarDate date = calendar.getSeedDate();
                    if (!date.toString().equals(seedDate.toString())) {
                        seedDate = date;
                    }
                    // After the assignment above, seedDate equals date, so the DateUtils check
                    // alone decides the today button.
                    if (DateUtils.isSameDayOfMonthAsToday(date.toString())
                            && date.toString().equals(seedDate.toString())) {
                        callback.onTodayVisibilityChanged(false);
                    } else {
                        callback.onTodayVisibilityChanged(true);
                    }
                    // refreshTitleFor updates the month range before loadSchedules so that the new
                    // month's marks load; the bill list is not reloaded on paging.
                    refreshTitleFor(date);
                    loadSchedules();
                }
            }
        });
    }

    private void createSelectListener() {
        this.selectDateListener = new OnSelectDateListener() {
            @Override
            public void onSelectOtherMonth(int index, int rowIndex) {
                // Tapping a day shown from an adjacent month moves the pager to that month.
                monthPager.selectOtherMonth(index);
            }

            // seedDate must change before clearBills, which loads the main board for seedDate's
            // day.
            @Override
            public void onSelectDate(CalendarDate date, int rowIndex) {
                selectedRowIndex = rowIndex;
                seedDate = date;
                monthPager.setRowIndex(rowIndex);
                refreshTitleFor(date);
                notifyTodayState(date);
                clearBills();
            }
        };
    }

    /**
     * The year gets a 年 suffix and the month is shown as a number. The range is computed from
     * seedDate, not date, so callers set seedDate first.
     */
    private void refreshTitleFor(CalendarDate date) {
        this.yearText.setText(date.getYear() + "年");
        this.monthText.setText(date.getMonth() + "");
        updateDateRange();
    }

    private void initToday() {
        this.seedDate = new CalendarDate();
        refreshTitle();
    }

    private void backToToday() {
        // The new CalendarDate becomes seedDate, and the adapter redraws around it.
        CalendarDate today = this.seedDate = new CalendarDate();
        this.calendarAdapter.notifyDataChanged(today);
    }

    private void refreshTitle() {
        this.yearText.setText(this.seedDate.getYear() + "年");
        this.monthText.setText(this.seedDate.getMonth() + "");
        updateDateRange();
    }

    private void updateDateRange() {
        // range[0] is the month's first day and range[1] its last, as date strings that
        // loadSchedules extends with times.
        String[] range = DateUtils.monthRange(this.seedDate.getYear(), this.seedDate.getMonth());
        this.startDate = range[0];
        this.endDate = range[1];
    }

    /**
     * Days are keyed by the normalised dateCreated. Schedules with an empty dateCreated are
     * skipped, and a later schedule on the same day replaces an earlier one. An empty list sets an
     * empty map, which clears every mark.
     */
    private void markSchedules(List<BookingSchedule> schedules) {
        HashMap<String, BookingSchedule> map = new HashMap<>();
        for (int i = 0; i < schedules.size(); i++) {
            BookingSchedule schedule = schedules.get(i);
            if (!TextUtils.isEmpty(schedule.dateCreated)) {
                map.put(DateUtils.formatSingleDigitDate(schedule.dateCreated), schedule);
            }
        }
        this.calendarAdapter.setMarkData(map);
        this.calendarAdapter.updateAllDateMarkData();
    }

    /**
     * Builds a new adapter on every call. Counts stay 0 for null or empty lists. The adapter
     * shares bookingBills, so later placeholder additions show through notifyDataSetChanged.
     */
    private void refreshAdapter(List<BookingBill> toConfirmedBills, List<BookingBill> finishedBills) {
        this.confirmedCount = 0;
        this.finishedCount = 0;
        if (toConfirmedBills != null && toConfirmedBills.size() > 0) {
            this.confirmedCount = toConfirmedBills.size();
        }
        if (finishedBills != null && finishedBills.size() > 0) {
            this.finishedCount = finishedBills.size();
        }
        this.listAdapter = new DoListAdapter(this.activity);
        this.listAdapter.setBookingBills(this.bookingBills, toConfirmedBills, finishedBills);
        this.listAdapter.showNumber(String.valueOf(this.confirmedCount), String.valueOf(this.finishedCount));
        this.recyclerView.setAdapter(listAdapter);
    }
}
