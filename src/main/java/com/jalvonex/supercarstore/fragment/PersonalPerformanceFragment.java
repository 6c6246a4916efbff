/*
 * Shows one user's payment records for a single month in a pull-to-refresh list. A header above
 * the list holds the month label, previous and next month buttons, and an animated monthly total.
 * initView finds the views and sets the listeners, then init reads the intent extras, fixes the
 * month range and requests the first page. Each request asks the task for ten rows starting at
 * pageIndex times ten, and its callback appends the rows through fillAdapter and advances
 * pageIndex. Switching month rewrites selectDate and the begin and end dates, then resetAndRequest
 * clears the paging state and bumps requestGeneration so replies for the old month are dropped.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.PersonalPayment;
import com.jalvonex.supercarstore.model.PersonalPaymentResult;
import com.jalvonex.supercarstore.model.PersonalPerformanceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RunningTextView;
import app.task2.UserPerformanceListTask;
import app.util3.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PersonalPerformanceFragment extends ExpireTipFragment implements View.OnClickListener {
    public static final String TAG = PersonalPerformanceFragment.class.getSimpleName();

    ////////UI visiable////////
    private LinearLayout topLayout;
    private ImageView backImage;
    private TextView titleText;

    private Button retryButton;
    private PullToRefreshListView listView;
    private LinearLayout loadingLayout, emptyLayout;

    private ImageView prevIcon, nextIcon;
    private LinearLayout prevButton, nextButton;
    private TextView monthText;
    private RunningTextView totalText;
    /**
     * Pending direction for changeMonth. shiftMonth sets it just before the call, and changeMonth
     * sets it back to NONE once applied.
     */
    private MonthChange changeType;
    /////////////params/////////////
    private Activity activity;
    private String userId;
    private String billId;
    private String memberCardId;
    private ViewHolderAdapter<PersonalPayment> adapter;

    /**
     * selectDate is a dash-separated year-month-day string. beginDate and endDate are derived from
     * it by DateUtils and bound the range of every request.
     */
    private String selectDate, beginDate, endDate;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Clicks before the first page has filled the list, or right after a month switch has
            // cleared the adapter, do nothing.
            if (adapter == null) {
                return;
            }
            // The list position counts two rows ahead of the first payment, so it is shifted back
            // by two before the adapter lookup. A null item is ignored.
            PersonalPayment payment = adapter.getItem(i - 2);
            if (payment == null) {
                return;
            }
            ActivityNavigator.openPersonalPerformanceDetail(activity, userId, payment);
        }
    };

    /**
     * Number of pages loaded for the current month. Zero means the next response is treated as the
     * first page, which drives the loading layout, the total and the empty layout.
     */
    private int pageIndex = 0;
    /**
     * Bumped on every reset. Each request captures the value when it is sent, and its callback
     * returns early if the value has changed since.
     */
    private int requestGeneration = 0;
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull while a page is in flight is ignored, so the same pageIndex is not requested
            // twice.
            if (loading) {
                return;
            }
            requestPage();
        }
    };

    /**
     * 是否正在加载中
     */
    private boolean loading = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_personal_performance;
    }

    @Override
    protected String getFeature() {
        return "PERFORMANCE";
    }

    private void findViews(View rootView) {
        topLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_top);
        backImage = (ImageView) rootView.findViewById(R.id.imageview_top_back);
        titleText = (TextView) rootView.findViewById(R.id.textview_top_title);

        retryButton = (Button) rootView.findViewById(R.id.button_retry);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.layout_empty);

        // The header is inflated with the activity, so activity must already be set. The month
        // controls and the total live inside this header, not in the root layout.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_personal_performance_listview_header, null);
        prevIcon = (ImageView) headerView.findViewById(R.id.imageview_performance_prev);
        nextIcon = (ImageView) headerView.findViewById(R.id.imageview_performance_next);
        monthText = (TextView) headerView.findViewById(R.id.textview_time);
        prevButton = (LinearLayout) headerView.findViewById(R.id.linear_prev_month);
        nextButton = (LinearLayout) headerView.findViewById(R.id.linearlayout_next_month);
        totalText = (RunningTextView) headerView.findViewById(R.id.text_month_total);

        listView.addListHeaderWithData(headerView, null, false);
    }

    private void init() {
        Intent intent = activity.getIntent();
        userId = intent.getStringExtra("userId");
        selectDate = intent.getStringExtra("selectDate");
        billId = intent.getStringExtra("billId");
        memberCardId = intent.getStringExtra("memberCardId");

        // initDate writes monthText, so findViews must have run first. resetAndRequest then sends
        // the first page for the resolved month.
        initDate();
        resetAndRequest();
    }

    private void setListener() {
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The refresh listener calls requestPage, which fetches the page after the last one
        // loaded, so pulling at the end acts as load-more rather than reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void fillAdapter(List<PersonalPayment> performanceList) {
        // The first call after a reset builds a new adapter around the given list and attaches it,
        // replacing the previous month's rows. Later calls append to it.
        if (adapter == null) {
            adapter = new ViewHolderAdapter<PersonalPayment>(activity, performanceList, R.layout.item_manager_personal_performance_list) {

                @Override
                public void convert(ViewHolder holder, PersonalPayment item, int position) {
                    TextView carNumberText = (TextView) holder.getView(R.id.textview_car_number_item_personal_performance);
                    TextView carMeteDetailText = (TextView) holder.getView(R.id.textview_car_type_mode_item_personal_performance);
                    TextView carPayTime = (TextView) holder.getView(R.id.textview_pay_time_item_personal_performance);
                    TextView carPayPrice = (TextView) holder.getView(R.id.textview_car_pay_price_item_personal_performance);
                    carNumberText.setText(item.carNumber);
                    // The model description takes priority over the plain car type. If neither is
                    // present, the text view is left untouched.
                    if (item.modelDetail != null) {
                        carMeteDetailText.setText(item.modelDetail.description);
                    } else {
                        if (!TextUtils.isEmpty(item.carType)) {
                            carMeteDetailText.setText(item.carType);
                        }
                    }
                    if (item.dateCreated != null) {
                        carPayTime.setText(DateUtils.formatDate(item.dateCreated));
                    }
                    // The amount is shown as received with a yuan sign in front, so a payment of
                    // 250 shows ¥250.
                    carPayPrice.setText("¥" + item.payment);

                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.addItems(performanceList);
        }

    }

    private void initDate() {
        // A date from the intent is used when it contains a dash. Its second part becomes the
        // label, so a value like yyyy-03-15 shows 03月 with the leading zero kept.
        if (!TextUtils.isEmpty(selectDate) && selectDate.contains("-")) {
            String[] tempArray = selectDate.split("-");
            beginDate = DateUtils.getFirstDayOfMonth(selectDate);
            endDate = DateUtils.getLastDayOfMonth(selectDate);
            if (!TextUtils.isEmpty(tempArray[1])) {
                monthText.setText(tempArray[1] + "月");
            }
        } else {
            // Otherwise today's date is built with a zero-padded month and day, so month 3 day 5
            // gives yyyy-03-05. The label uses the unpadded month, 3月.
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            selectDate = currentYear + "-" + DateUtils.padZero(currentMonth) + "-" + DateUtils.padZero(currentDay);

            beginDate = DateUtils.getFirstDayOfMonth(selectDate);
            endDate = DateUtils.getLastDayOfMonth(selectDate);
            monthText.setText(currentMonth + "月");

        }
    }

    private void changeMonth() {
        // Nothing happens unless a direction is pending.
        if (changeType == MonthChange.ADD || changeType == MonthChange.MINUS) {
            // selectDate must split into at least three numeric parts here, or the parsing below
            // throws. The day is parsed, but the new date always ends up on day 1.
            if (selectDate.contains("-")) {
                String[] tempArray = selectDate.split("-");
                int year = Integer.parseInt(tempArray[0]);
                int month = Integer.parseInt(tempArray[1]);
                int day = Integer.parseInt(tempArray[2]);
                // The calendar starts at the first day of the current month and takes only the
                // year and month from selectDate.
                // Calendar.add carries across years, so December plus one month becomes January of
                // the next year.
                Calendar calendar = Calendar.getInstance();
                // Setting the day to 1 before the year and month keeps a later day such as the
                // 31st from rolling into the following month when a shorter month is set.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, year);
                int actultMonth = calendar.get(Calendar.MONTH) + 1;
                // The month is only written when it differs from the current one. Either way the
                // calendar ends on the first day of the parsed month.
                if (actultMonth != month) {
                    calendar.set(Calendar.MONTH, month - 1);
                }
                if (changeType == MonthChange.ADD) {
                    calendar.add(Calendar.MONTH, 1);
                } else if (changeType == MonthChange.MINUS) {
                    // Stepping back from January gives December of the previous year: month 1 with
                    // MINUS yields afterMonth 12 and the year minus one.
                    calendar.add(Calendar.MONTH, -1);
                }
                int afterYear = calendar.get(Calendar.YEAR);
                int afterMonth = calendar.get(Calendar.MONTH) + 1;
                int afterDay = calendar.get(Calendar.DAY_OF_MONTH);
                // The month is not zero-padded here, so selectDate can read 2024-1-1 while
                // initDate writes 2024-01-01.
                selectDate = afterYear + "-" + afterMonth + "-" + afterDay;
                // Clearing the direction keeps a second changeMonth call from shifting again.
                changeType = MonthChange.NONE;
                monthText.setText(afterMonth + "月");
                beginDate = DateUtils.getFirstDayOfMonth(selectDate);
                endDate = DateUtils.getLastDayOfMonth(selectDate);
            }
        }
    }

    private void requestPage() {
        // Without a user id nothing is requested and no callback runs, so the loading and empty
        // layouts stay as they were.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        PersonalPerformanceRequest request = new PersonalPerformanceRequest();
        request.userId = userId;
        // The time suffixes make the range cover the whole first and last day of the month.
        request.beginDate = beginDate + " 00:00:00";
        request.endDate = endDate + " 23:59:59";

        // Pages are fixed at ten rows. For example, pageIndex 2 asks for start 20 with max 10,
        // which is rows 20 to 29.
        request.start = pageIndex * 10;
        request.max = 10;
        final int generation = requestGeneration;

        UserPerformanceListTask task = new UserPerformanceListTask(activity, new TaskListener<ResponseResult<PersonalPaymentResult>>() {
            @Override
            public void onPreExecute() {
                // The full loading layout appears only for a first page. Later pages show only the
                // pull indicator, which onRefreshComplete closes.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                // Set before the request runs. Only a callback from the current generation clears
                // it.
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<PersonalPaymentResult> respons) {
                // A reply for a month the user has already left is discarded without touching the
                // views.
                if (generation != requestGeneration) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                boolean success = false;
                // The generic fault text is used only when there is no response. Any response
                // replaces it with its own msg, which is shown only if the request failed.
                String errorMsg = activity.getString(R.string.request_fault);
                if (respons != null) {
                    errorMsg = respons.msg;
                    if (respons.success) {
                        success = true;
                        if (respons.resultObject != null) {
                            // The monthly total is animated only from the first page, since later
                            // pages cover the same month and range.
                            if (!TextUtils.isEmpty(respons.resultObject.payments) && pageIndex == 0) {
                                double total = Double.valueOf(respons.resultObject.payments);
                                totalText.animateTo(total);
                            }
                            // pageIndex advances on every successful answer with a result, even an
                            // empty one, before the rows are checked.
                            pageIndex++;
                            if (respons.resultObject.rows != null && respons.resultObject.rows.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                fillAdapter(respons.resultObject.rows);
                            } else {
                                // An empty later page, or one with the adapter already holding the
                                // server's total count, means the end was reached; the rows stay
                                // visible. An empty first page, where the adapter is still null,
                                // shows the empty layout instead.
                                if (adapter != null && (pageIndex > 1 || adapter.getCount() == Integer.valueOf(respons.resultObject.total))) {
                                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (adapter == null) {
                                        fillAdapter(new ArrayList<PersonalPayment>());
                                    }
                                    listView.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                // success is true whenever the server reports success, even with a null
                // resultObject, in which case nothing on screen changes.
                if (!success) {
                    // A failed first page shows the empty layout. A failed later page keeps the
                    // loaded rows and pageIndex, so the next pull asks for the same page again.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void resetAndRequest() {
        pageIndex = 0;
        // Bumping the generation before the request makes any reply still pending for the previous
        // range return early. Nulling the adapter makes the next fillAdapter build a fresh list.
        requestGeneration++;
        adapter = null;
        requestPage();
    }

    private void shiftMonth(boolean isNext) {
        if (isNext) {
            changeType = MonthChange.ADD;
        } else {
            changeType = MonthChange.MINUS;
        }
        // changeMonth must run before resetAndRequest, so the request uses the new beginDate and
        // endDate.
        changeMonth();
        resetAndRequest();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearlayout_next_month:
                shiftMonth(true);
                break;
            case R.id.linear_prev_month:
                shiftMonth(false);
                break;
        }
    }

    @Override
    protected void initView(View rootView) {
        // activity is fetched before findViews because the header inflater uses it. init comes
        // last because it reads the intent and writes the month label into the found views.
        super.initView(rootView);
        requestFeatureUsingState();
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    /**
     * Direction for the next changeMonth call. NONE means no change is pending.
     */
    public enum MonthChange {
        ADD, MINUS, NONE
    }
}
