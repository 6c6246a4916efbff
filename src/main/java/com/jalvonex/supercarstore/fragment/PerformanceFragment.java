/*
 * Shows employees' payments for one month as a running total and a per-employee list, with buttons
 * to step to the previous or next month. initDate sets currentDate to today and the month range
 * around it, changeMonth moves currentDate one month through applyMonthChange, and
 * reloadPerformance drops the adapter and requests the new range. loadPerformance tags each
 * request with a sequence number so that only the latest response updates the screen. Tapping an
 * employee opens their own performance view for the month held in currentDate.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.PerformanceListTask;
import app.util3.DateUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.EmployeePayment;
import com.jalvonex.supercarstore.model.PerformanceRequest;
import com.jalvonex.supercarstore.model.PerformanceResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.RunningTextView;

import java.util.Calendar;
import java.util.List;

public class PerformanceFragment extends ExpireTipFragment implements View.OnClickListener {
    private Activity activity;
    public static final String TAG = PerformanceFragment.class.getSimpleName();
    private LinearLayout container;
    private ImageView icon;
    private TextView title;
    private Button button;
    private RunningTextView totalText;
    private MyListView listView;
    private LinearLayout loadingLayout;
    private LinearLayout resultLayout;
    private LinearLayout previousMonthButton;
    private LinearLayout nextMonthButton;
    private TextView monthText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewHolderAdapter<EmployeePayment> adapter;
    /**
     * Pending direction for applyMonthChange; it is reset to NONE once applied.
     */
    private MonthChange monthChange;
    /**
     * beginDate and endDate bound the month containing currentDate and are sent as the request
     * range.
     */
    private String beginDate;
    private String endDate;
    private String currentDate;
    /**
     * Number of the latest load request; responses carrying an older number are discarded.
     */
    private int loadSeq;

    @Override
    protected int getContentView() {
        return R.layout.fragment_performance;
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        super.requestFeatureUsingState();
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    private void findViews(View v) {
        container = (LinearLayout) v.findViewById(R.id.ll_container);
        icon = (ImageView) v.findViewById(R.id.iv_icon);
        title = (TextView) v.findViewById(R.id.tv_title);
        button = (Button) v.findViewById(R.id.btn_title_action);
        totalText = (RunningTextView) v.findViewById(R.id.tv_total);
        listView = (MyListView) v.findViewById(R.id.lv_performance);
        loadingLayout = (LinearLayout) v.findViewById(R.id.ll_loading);
        resultLayout = (LinearLayout) v.findViewById(R.id.rl_result);
        leftArrow = (ImageView) v.findViewById(R.id.iv_left);
        rightArrow = (ImageView) v.findViewById(R.id.iv_right);
        monthText = (TextView) v.findViewById(R.id.tv_month);
        previousMonthButton = (LinearLayout) v.findViewById(R.id.ll_month_decre);
        nextMonthButton = (LinearLayout) v.findViewById(R.id.ll_month_add);
    }

    private void setListener() {
        previousMonthButton.setOnClickListener(this);
        nextMonthButton.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void init() {
        initDate();
        reloadPerformance();
    }

    private void bindPayments(List<EmployeePayment> payments) {
        // An existing adapter gets the rows appended, but reloadPerformance clears it before each
        // load, so each month's results go into a fresh adapter instead of being appended to the
        // previous month's rows.
        if (null != adapter) {
            adapter.addItems(payments);
        } else {
            adapter = new ViewHolderAdapter<EmployeePayment>(activity, payments, R.layout.item_personal_performance) {

                @Override
                public void convert(ViewHolder viewHolder, EmployeePayment item, int position) {
                    RoundedImageView icon = (RoundedImageView) viewHolder.findView(R.id.riv_icon);
                    TextView name = (TextView) viewHolder.findView(R.id.tv_name);
                    TextView number = (TextView) viewHolder.findView(R.id.tv_number);

                    // The default avatar is set first so the row shows it until the url image
                    // loads.
                    icon.showResource(R.drawable.common_img_default_user);
                    icon.loadUrl(item.headicon);
                    name.setText(item.userName);
                    number.setText("¥" + item.payment);
                }
            };
            listView.setAdapter(adapter);
        }
    }

    private void initDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = (c.get(Calendar.MONTH) + 1);
        int date = c.get(Calendar.DATE);
        // Month and day are zero-padded here, giving year-MM-dd, while the month label shows the
        // unpadded month number.
        currentDate = year + "-" + DateUtils.padTwoDigits(month) + "-" + DateUtils.padTwoDigits(date);
        beginDate = DateUtils.startOfMonth(currentDate);
        endDate = DateUtils.monthEndDate(currentDate);
        monthText.setText(month + "月");
    }

    private void changeMonth(boolean pos) {
        if (pos) {
            monthChange = MonthChange.ADD;
        } else {
            monthChange = MonthChange.MINUS;
        }
        applyMonthChange();
        reloadPerformance();
    }

    private void applyMonthChange() {
        // Runs only when a direction is pending and currentDate has dash-separated parts; it
        // expects year, month and day as the first three fields.
        if ((monthChange == MonthChange.ADD || monthChange == MonthChange.MINUS) && currentDate.contains("-")) {
            String[] times = currentDate.split("-");
            int year = Integer.parseInt(times[0]);
            int month = Integer.parseInt(times[1]);
            int day = Integer.parseInt(times[2]);
            Calendar c = Calendar.getInstance();
            // start from the first day so that setting the month cannot roll over into the next one
            c.set(Calendar.DATE, 1);
            c.set(Calendar.YEAR, year);
            // The month is set only when it differs from the current month; either way the
            // calendar then sits on day 1 of the stored year and month.
            int currentMonth = c.get(Calendar.MONTH) + 1;
            if (currentMonth != month) {
                c.set(Calendar.MONTH, month - 1);
            }
            // Stepping from day 1 lets Calendar roll the year: month 12 plus one gives month 1 of
            // the next year, and month 1 minus one gives month 12 of the year before.
            if (monthChange == MonthChange.ADD) {
                c.add(Calendar.MONTH, 1);
            } else if (monthChange == MonthChange.MINUS) {
                c.add(Calendar.MONTH, -1);
            }
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DATE);
            // The day is always 1 here, and month and day are written without zero padding, so
            // month 3 gives year-3-1.
            currentDate = year + "-" + month + "-" + day;
            monthChange = MonthChange.NONE;
            monthText.setText(month + "月");
            beginDate = DateUtils.startOfMonth(currentDate);
            endDate = DateUtils.monthEndDate(currentDate);
        }
    }

    private void loadPerformance() {
        PerformanceRequest request = new PerformanceRequest();
        // The time-of-day bounds widen the dates to cover the whole of the first and last days.
        request.beginDate = beginDate + " 00:00:00";
        request.endDate = endDate + " 23:59:59";
        // Each load takes a new number: if the month is changed twice quickly, requests 2 and 3
        // run, and a late answer to request 2 is ignored because loadSeq is already 3.
        final int seq = ++loadSeq;

        PerformanceListTask task = new PerformanceListTask(activity, new TaskListener<ResponseResult<PerformanceResult>>() {

            @Override
            public void onPreExecute() {
                // The previous month's results are hidden and the total cleared while the request
                // runs.
                loadingLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                totalText.setText("");
            }

            @Override
            public void onPostExecute(ResponseResult<PerformanceResult> response) {
                if (seq != loadSeq) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                boolean dealwith = false;
                String msg = activity.getString(R.string.query_fail);
                if (response != null) {
                    msg = response.msg;
                    if (response.success) {
                        dealwith = true;
                        resultLayout.setVisibility(View.VISIBLE);
                        if (response.resultObject != null) {
                            // The total arrives as a string and must parse as a number; an empty
                            // value leaves the total blank.
                            if (!TextUtils.isEmpty(response.resultObject.payments)) {
                                Double total = Double.valueOf(response.resultObject.payments);
                                totalText.animateTo(total);
                            }
                            List<EmployeePayment> payments = response.resultObject.rows;
                            // The list stays hidden when the month has no rows, and the adapter
                            // then stays null, so item taps do nothing.
                            if (payments != null && payments.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                bindPayments(payments);
                            }
                        }
                    }
                }

                // The toast shows the server message, or the generic failure text when there is no
                // response.
                if (!dealwith) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void reloadPerformance() {
        adapter = null;
        loadPerformance();
    }

    @Override
    protected String getFeature() {
        return "PERFORMANCE";
    }

    @Override
    public void onClick(View arg0) {
        int vId = arg0.getId();
        // Only the two month buttons are handled; other ids are ignored.
        switch (vId) {
            case R.id.ll_month_decre:
                changeMonth(false);
                break;
            case R.id.ll_month_add:
                changeMonth(true);
                break;
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EmployeePayment payment = null;
            if (null != adapter) {
                // Positions map directly to adapter rows; without an adapter the tap is ignored.
                payment = adapter.getItem(position);
            }

            if (payment == null) {
                return;
            }

            // currentDate carries the month being viewed, not necessarily today; after a month
            // change it is the first day of that month.
            ActivityNavigator.openPersonalPerformanceManage(activity, payment.userId, currentDate);
        }
    };

    public enum MonthChange {
        ADD, MINUS, NONE
    }
}
