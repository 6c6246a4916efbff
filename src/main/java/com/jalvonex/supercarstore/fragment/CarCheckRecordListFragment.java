/*
 * Shows a car's inspection history as a header with the latest condition check above a list of
 * check records loaded ten at a time, with a pull at the list's end loading the next page.
 * initView wires the views and the refresh listener, then init resets paging state and starts two
 * independent async tasks, one for the condition header and one for the first record page, both
 * keyed by the "carId" extra of the host activity's intent. The loading, page and conditionLoaded
 * fields are shared between the task callbacks and decide whether the list, the empty view or a
 * "no more" toast is shown. Tapping a record opens its detail screen only when the locally stored
 * ACL set contains "225".
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.CarCheckListRequest;
import com.jalvonex.supercarstore.model.CarCheckRecordResult;
import com.jalvonex.supercarstore.model.CarCheckResult;
import com.jalvonex.supercarstore.model.CarConditionResult;
import com.jalvonex.supercarstore.model.CompanyResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.task2.CarCheckTask;
import app.task2.CarConditionTask;
import app.util3.DateUtils;
import permission.LocalStore;

public class CarCheckRecordListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = CarCheckRecordListFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout emptyView, contentView, loadingView;
    private CarRecordAdapter adapter;
    private PullToRefreshListView recordList;

    /**
     * Set true in onPreExecute and false in onPostExecute of the record task, so the refresh
     * listener can skip a pull while a page request is still running.
     */
    private boolean loading = false;
    /**
     * Zero-based index of the next record page to request; it is multiplied by 10 for the start
     * offset and is only advanced after a successful response, so a failed load retries the same
     * page.
     */
    private int page = 0;
    /**
     * Set once showCondition runs; when a record page comes back empty, this keeps contentView
     * visible so the condition header stays on screen next to the empty view.
     */
    private boolean conditionLoaded;

    private void findViews(View view) {
        loadingView = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty_view);
        contentView = (LinearLayout) view.findViewById(R.id.ll_content_view2);
        recordList = (PullToRefreshListView) view.findViewById(R.id.lv_records);
    }

    /**
     * resetViews must run first so that page is 0 and adapter is null before the first record
     * request is built; the two loads then run concurrently with no ordering between them.
     */
    private void init() {
        resetViews();
        loadCondition();
        loadRecords();
    }

    /**
     * Inflates a fresh header on every call and adds it to the list; if condition is null the
     * header is still added, just with none of its texts or visibilities changed.
     */
    private void showCondition(final CarConditionResult condition) {
        conditionLoaded = true;
        View headerView = LayoutInflater.from(activity).inflate(R.layout
                .layout_car_check_record_condition, null);
        TextView txtCheckTime = (TextView) headerView.findViewById(R.id.txt_check_time);
        TextView txtDays = (TextView) headerView.findViewById(R.id.txt_days);
        TextView txtNoResult = (TextView) headerView.findViewById(R.id.txt_no_result);
        LinearLayout items = (LinearLayout) headerView.findViewById(R.id.ll_listview);
        if (condition != null) {
            // 设置时间
            if (condition.bill == null || TextUtils.isEmpty(condition.bill.dateCreated)) {
                txtDays.setVisibility(View.GONE);
                txtCheckTime.setVisibility(View.GONE);
            } else {
                txtDays.setVisibility(View.VISIBLE);
                txtDays.setText(formatDaysAgo(condition.bill.dateCreated));
                txtCheckTime.setVisibility(View.VISIBLE);
                txtCheckTime.setText(DateUtils.formatDotDateFromDateTimeValue(condition.bill
                        .dateCreated));
            }

            // 设置检查项目
            List<CarCheckItem> itemList = condition.detectionItemsResult;
            if (itemList != null && itemList.size() > 0) {
                txtNoResult.setVisibility(View.GONE);
                items.setVisibility(View.VISIBLE);
                // 加载项目
                List<CarCheckItem> detectionItemsResult = condition.detectionItemsResult;
                // The item rows are rebuilt from scratch inside the freshly inflated container,
                // one inflated row per check item, in list order.
                items.removeAllViewsInLayout();
                for (int i = 0; i < detectionItemsResult.size(); i++) {
                    CarCheckItem carCheckItem = detectionItemsResult.get(i);
                    View view = LayoutInflater.from(activity).inflate(R.layout
                            .listitem_car_check_item, null);
                    TextView checkContent = (TextView) view.findViewById(R.id.check_content);
                    TextView checkResult = (TextView) view.findViewById(R.id.check_result);
                    checkContent.setText(carCheckItem.itemName);
                    // An item with an empty remark shows "无" in its result column.
                    if (!TextUtils.isEmpty(carCheckItem.remark)) {
                        checkResult.setText(carCheckItem.remark);
                    } else {
                        checkResult.setText("无");
                    }
                    items.addView(view);
                }
            } else {
                txtNoResult.setVisibility(View.VISIBLE);
                items.setVisibility(View.GONE);
            }

        }
        recordList.addListHeader(headerView);
        // Making contentView visible here lets the header show even when no record page has loaded
        // yet.
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * The first page that has rows creates the adapter around the returned list itself; later
     * pages are appended to that same list through addRecords.
     */
    private void showRecords(List<CarCheckRecordResult> list) {
        if (adapter != null) {
            adapter.addRecords(list);
        } else {
            adapter = new CarRecordAdapter(activity, list);
            recordList.setAdapter(adapter);
        }
    }

    private void setListener() {
        // Only pulling up at the end of the list triggers the listener, so a refresh here always
        // means loading the next page rather than reloading from the start.
        recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        recordList.setOnRefreshListener(refreshListener);

        emptyView.setOnClickListener(this);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // 判断是否可以加载数据
            if (loading) {
                return;
            }

            loadRecords();
        }
    };

    /**
     * Takes the part of the time before the first space and asks DateUtils.daysSince for the
     * elapsed days: 0 gives "今天", 3 gives "距今3天", and a negative count or empty input gives an
     * empty string.
     */
    private String formatDaysAgo(String time) {
        if (!TextUtils.isEmpty(time)) {
            int days = DateUtils.daysSince(time.split(" ")[0]);
            if (days == 0) {
                return "今天";
            } else if (days > 0) {
                return "距今" + days + "天";
            }

        }
        return "";
    }

    /**
     * The offset comes from the page counter: with page 2 the request asks for start 20, max 10,
     * i.e. the 21st to 30th records.
     */
    private void loadRecords() {
        CarCheckListRequest request = new CarCheckListRequest();
        request.carId = activity.getIntent().getStringExtra("carId");
        request.start = page * 10;
        request.max = 10;
        CarCheckTask carCheckTask = new CarCheckTask(activity, new TaskListener<ResponseResult<CarCheckResult>>() {
            @Override
            public void onPreExecute() {
                loading = true;
                emptyView.setVisibility(View.GONE);
                // Only the first page shows the full-screen loading view; later pages keep the
                // list visible while loading.
                if (page == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdate(String... parms) {
            }

            @Override
            public void onPostExecute(ResponseResult<CarCheckResult> result) {
                // The pull indicator is reset before anything else so it clears whether the
                // request succeeded, failed or returned nothing.
                recordList.onRefreshComplete();
                loading = false;
                loadingView.setVisibility(View.GONE);

                boolean success = false;
                // This fallback text is only shown when the result is null; a non-null failed
                // result shows its own msg.
                String msg = activity.getString(R.string.system_try_again);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        CarCheckResult resultObject = result.resultObject;
                        String total = resultObject.total;
                        // The page advances on every successful response, including one that
                        // carries no rows.
                        page++;
                        List<CarCheckRecordResult> rows = resultObject.rows;
                        if (rows != null && rows.size() > 0) {
                            contentView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            showRecords(resultObject.rows);
                        } else {
                            // total is parsed as an int; e.g. with total "25" and pages of 10, 10
                            // and 5 the adapter holds 25, so a fourth empty page shows the "没有更多了"
                            // toast instead of the empty view.
                            if (adapter != null && adapter.getCount() >= Integer.valueOf(total)) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                if (!conditionLoaded) {
                                    contentView.setVisibility(View.GONE);
                                }
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // After a failure the empty view replaces the list only if no page has loaded yet;
                // later failures just show the toast and keep the loaded rows.
                if (!success) {
                    if (page == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        carCheckTask.setRequest(request);
        carCheckTask.execute();
    }

    /**
     * Uses the same carId as the record request; there is no loading state for this task, and the
     * header is only added on success with a non-null resultObject, otherwise the message is
     * toasted.
     */
    private void loadCondition() {
        CarCheckListRequest request = new CarCheckListRequest();
        request.carId = activity.getIntent().getStringExtra("carId");
        CarConditionTask task = new CarConditionTask(activity, new TaskListener<ResponseResult<CarConditionResult>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... parms) {
            }

            @Override
            public void onPostExecute(ResponseResult<CarConditionResult> result) {
                boolean success = false;
                String msg = activity.getString(R.string.system_try_again);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            showCondition(result.resultObject);
                        }
                    }
                }

                if (!success) {

                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setCarCheckListRequest(request);
        task.execute();
    }

    /**
     * Returns the screen to its initial loading state: the adapter is dropped and page goes back
     * to 0, so the next loadRecords starts from the first record and builds a new adapter.
     */
    private void resetViews() {
        adapter = null;
        contentView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        page = 0;
    }

    /**
     * Keeps a reference to the list it was built with rather than a copy, and addRecords grows
     * that same list in place.
     */
    private class CarRecordAdapter extends BaseAdapter {
        private List<CarCheckRecordResult> records = new ArrayList<>();
        private LayoutInflater inflater;
        private Context context;

        public CarRecordAdapter(Context context, List<CarCheckRecordResult> list) {
            this.context = context;
            records = list;
            inflater = LayoutInflater.from(context);//获取布局填充器
        }

        public void addRecords(List<CarCheckRecordResult> list) {
            // If the adapter was built with a null list, later pages are silently ignored.
            if (records != null) {
                records.addAll(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public CarCheckRecordResult getItem(int arg0) {
            return records.get(arg0);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder holder;
            final CarCheckRecordResult record = records.get(position);
            // Inflates a row only when there is no recycled view, caching its child views in a
            // holder stored as the view's tag so recycled rows skip the lookups.
            if (convertView == null) {
                holder = new RecordViewHolder();
                convertView = inflater.inflate(R.layout.listitem_car_check_record,
                        null);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_row);
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.companyText = (TextView) convertView.findViewById(R.id.company);
                holder.mileageText = (TextView) convertView.findViewById(R.id.mileage);
                holder.resultText = (TextView) convertView.findViewById(R.id.result);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }

            String date = record.dateCreated;
            if (date != null) {
                // Slashes in the date are shown as dots, e.g. "a/b/c" becomes "a.b.c".
                holder.dateText.setText(date.replace("/", "."));
            } else {
                holder.dateText.setText("");
            }
            if (!TextUtils.isEmpty(String.valueOf(record.mileage))) {
                holder.mileageText.setText("进店里程：" + record.mileage);
            } else {
                holder.mileageText.setText("进店里程：" + "无");
            }

            CompanyResult company = record.company;
            if (company != null) {
                holder.companyText.setText(company.companyName);
            }
            holder.resultText.setText(record.result);
            // The listener is replaced on every bind so it captures the record for the current
            // position, not the one a recycled row showed before.
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The permission is checked at click time against the ACL set in LocalStore,
                    // so rows are listed for everyone but only open with "225".
                    if (LocalStore.getAclSet().contains("225")) {
                        ActivityNavigator.openCarCheckRecordDetailByResult(activity, record);
                    } else {
                        ToastUtils.showSampleToast(activity, "无权限");
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the child views of one inflated record row; an instance is stored as that row's tag.
     */
    public class RecordViewHolder {
        public LinearLayout rowLayout;
        public TextView dateText;
        public TextView companyText;
        public TextView mileageText;
        public TextView resultText;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_car_check2;
    }

    @Override
    protected void initView(View view) {
        // activity must be captured before anything else since every later step uses it, and
        // findViews must run before setListener and init because both use the found views.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
