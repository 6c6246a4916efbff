/*
 * Lists ChainControlDetail entries, showing company name and sale target, for one month, with
 * arrows to step to the previous or next month. currentDate is the shared anchor: initDate sets it
 * to today and shiftCurrentDate moves it by one month. init derives startDate and endDate from its
 * month through updateMonthTitle, then sends a ChainControlListTask. The task callback raises and
 * clears loading, so init does nothing while a request runs. Rows with edit permission open the
 * sale-target screen for that entry and the current startDate.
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

import app.task2.ChainControlListTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.Logger;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import permission.LocalStore;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.ChainControlDetail;
import com.jalvonex.supercarstore.model.ChainControlDetailResult;
import com.jalvonex.supercarstore.model.ChainControlMainBoardRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChainControlFragment extends BaseProgressFragment implements View.OnClickListener {
    /**
     * Direction for the next shift; shiftCurrentDate reads it once and then resets it to NONE.
     */
    public enum MonthChange {
        ADD, MINUS, NONE
    }
    private Activity activity;
    public static final String TAG = ChainControlFragment.class.getSimpleName();
    private LinearLayout emptyLayout;
    private ListView listView;
    private ViewHolderAdapter<ChainControlDetail> adapter;
    private TextView monthText;
    /**
     * A "year-month-day" string. It has no zero padding after initDate and is padded after each
     * shift; Integer.parseInt reads both forms the same.
     */
    private String currentDate;
    private String startDate;
    private String endDate;
    private MonthChange monthChange;
    private boolean monthChanged;
    /**
     * True from onPreExecute until onPostExecute of the list request.
     */
    private boolean loading;
    private ImageView prevMonthImage;
    private ImageView nextMonthImage;

    @Override
    protected int getContentView() {
        return R.layout.fragment_chain_control_list;
    }

    @Override
    protected void initView(View view) {
        // currentDate must be set by initDate before init reads it, and the views must be found
        // before listeners and titles use them.
        activity = getActivity();
        findViews(view);
        setListener();
        initDate();
        init();
    }

    private void findViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty_layout);
        listView = (ListView) view.findViewById(R.id.lv_chain);
        monthText = (TextView) view.findViewById(R.id.tv_month);
        prevMonthImage = (ImageView) view.findViewById(R.id.iv_prev_month);
        nextMonthImage = (ImageView) view.findViewById(R.id.iv_next_month);
    }

    private void setListener() {
        prevMonthImage.setOnClickListener(this);
        nextMonthImage.setOnClickListener(this);
    }

    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Month is 1-based after the +1, and parts are not padded, so the fifth of March becomes
        // year-3-5.
        currentDate = year + "-" + month + "-" + day;
        resetDateRange();
    }

    /**
     * 用当前日期设置月份标题和时间范围
     */
    private void resetDateRange() {
        // Sets a month-only title and a one-day range; init then replaces both with the full month
        // and a year-and-month title.
        String[] date = currentDate.split("-");
        String currentMonth = date[1] + "月";
        monthText.setText(currentMonth);
        startDate = currentDate;
        endDate = currentDate;
    }

    public void init() {
        if (loading) {
            return;
        }
        // Both branches recompute startDate and endDate from currentDate's month.
        if (monthChanged || (!TextUtils.isEmpty(currentDate) && currentDate.contains("-"))) {
            updateMonthTitle(currentDate);
        } else {
            updateMonthTitle(currentDate);
        }
        ChainControlMainBoardRequest request = new ChainControlMainBoardRequest();
        // The time suffixes stretch the date bounds to cover whole days, from midnight to the last
        // second.
        request.startTime = startDate + " " + "00:00:00";
        request.endTime = endDate + " " + "23:59:59";

        TaskCallback<ResponseResult<List<ChainControlDetail>>> callback = new TaskCallback<ResponseResult<List<ChainControlDetail>>>() {
            @Override
            public void onPreExecute() {
                emptyLayout.setVisibility(View.GONE);
                showProgressDialog();
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<List<ChainControlDetail>> responseResult) {
                dismissProgressDialog();
                loading = false;
                boolean success = false;
                String errorMessage = activity.getString(R.string.data_error_plaease_retry);
                if (responseResult != null) {
                    errorMessage = responseResult.msg;
                    if (responseResult.success) {
                        success = true;
                        // An empty or null list shows the empty layout; a failure does the same
                        // and adds a toast. The earlier adapter stays attached to the hidden list.
                        if (responseResult.resultObject != null && responseResult.resultObject.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            setupAdapter(responseResult.resultObject);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
                if (!success) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        };
        ChainControlListTask task = new ChainControlListTask(activity, callback);
        task.setRequest(request);
        task.execute();
    }

    /**
     * Splits the date and asks DateUtils.monthRange for the month's bounds, taking startDate and
     * endDate from its first two entries. A parse error is only logged.
     */
    private void updateMonthTitle(String date) {
        String[] monthRange = new String[3];
        String[] dateInfo = date.split("-");
        try {
            int year = Integer.parseInt(dateInfo[0]);
            int month = Integer.parseInt(dateInfo[1]);
            monthRange = DateUtils.monthRange(year, month);
        } catch (Exception e) {
            Logger.verbose(TAG, "convertWeekByDate exception = " + e.toString());
        }
        String monthTitle;
        String monthName[] = new String[2];
        // The title's year and month come from splitting the range's first date on "-", giving
        // "year年month月".
        if (monthRange[0].contains("-")) {
            monthName = monthRange[0].split("-");
        }
        startDate = monthRange[0];
        endDate = monthRange[1];
        monthTitle = monthName[0] + "年" + monthName[1] + "月";
        monthText.setText(monthTitle);
    }

    private void setupAdapter(List<ChainControlDetail> chainControlDetails) {
        adapter = new ViewHolderAdapter<ChainControlDetail>(activity, chainControlDetails, R.layout.chain_control_list_item) {
            @Override
            public void convert(ViewHolder holder, final ChainControlDetail value, final int position) {
                LinearLayout root = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
                TextView companyName = (TextView) holder.findView(R.id.tv_company_name);
                TextView targetMoney = (TextView) holder.findView(R.id.tv_target_money);
                ImageView arrowImage = (ImageView) holder.findView(R.id.iv_arrow);
                holder.findView(com.netease.nim.uikit.R.id.divider);
                // Rows are editable only when the ACL set contains "221". The arrow then shows,
                // and a tap opens the sale-target screen with a one-item result and the month's
                // startDate.
                if (LocalStore.getAclSet().contains("221")) {//有编辑权限
                    arrowImage.setVisibility(View.VISIBLE);
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转设置业绩目标页面，需要传入搜索月时间，和业绩目标月时间对应
                            ChainControlDetailResult result = new ChainControlDetailResult();
                            result.chainControlDetailList = new ArrayList<ChainControlDetail>();
                            result.chainControlDetailList.add(value);
                            ActivityNavigator.openChainControlSetSaleTarget(activity, result, startDate);
                        }
                    });
                } else {
                    arrowImage.setVisibility(View.GONE);
                }
                companyName.setText(value.companyName);
                // A non-empty target is shown with a "¥" prefix after
                // DecimalUtils.stripTrailingZeros; an empty one shows the not-set label.
                if (!TextUtils.isEmpty(value.saleTarget)) {
                    targetMoney.setText("¥" + DecimalUtils.stripTrailingZeros(value.saleTarget));
                } else {
                    targetMoney.setText("未设置");
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Stores the direction for shiftCurrentDate, then reloads.
     */
    private void changeMonth(boolean isAdd){
        if (isAdd) {
            monthChange = MonthChange.ADD;
        } else {
            monthChange = MonthChange.MINUS;
        }
        reloadMonth(isAdd);
    }

    /**
     * Marks the month as changed, moves currentDate, then reloads through init.
     */
    private void reloadMonth( boolean isAdd) {
        monthChanged = true;
        shiftCurrentDate();
        init();
    }

    /**
     * Rebuilds a Calendar from the stored parts and moves it one month. Calendar.add rolls the
     * year, so month 12 plus one gives January of the next year. It also keeps the day in range,
     * so day 31 moved into a 30-day month becomes 30.
     */
    private void shiftCurrentDate() {
        if (currentDate.contains("-")) {
            String dateInfo[] = currentDate.split("-");
            int year = Integer.parseInt(dateInfo[0]);
            int month = Integer.parseInt(dateInfo[1]);
            int day = Integer.parseInt(dateInfo[2]);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            if (monthChange == MonthChange.ADD) {
                calendar.add(Calendar.MONTH, 1);
            } else if (monthChange == MonthChange.MINUS) {
                calendar.add(Calendar.MONTH, -1);
            }
            // From here on currentDate is zero padded.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            currentDate = sdf.format(calendar.getTime());
            // Resetting to NONE means a later call without a new direction leaves the date
            // unchanged.
            monthChange = MonthChange.NONE;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_prev_month:
                changeMonth(false);
                break;
            case R.id.iv_next_month:
                changeMonth(true);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the adapter's current rows into a new list; before the first successful load it is
     * empty.
     */
    public List<ChainControlDetail> getItems() {
        List<ChainControlDetail> items = new ArrayList<ChainControlDetail>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add(adapter.getItem(i));
            }
        }
        return items;
    }

    /**
     * After init, this is the first date of the shown month as returned by DateUtils.monthRange.
     */
    public String getStartDate() {
        return startDate;
    }
}
