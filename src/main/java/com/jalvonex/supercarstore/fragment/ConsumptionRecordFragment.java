/*
 * Shows a paged list of consumption records, ten per request, fetched by ConsumptionRecordTask and
 * filtered by an optional company, the carId from the intent, and a keyword. A pull from the
 * bottom of the list calls loadRecords for the next page. The shared page counter sets each
 * request's offset and grows after every successful response. init, reset, setCompany and search
 * all set page back to 0 and drop the adapter, so the next rows replace the list instead of being
 * added to it. Each successful non-null result is also passed to the callback given to the
 * constructor.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.ConsumptionRecordDetail;
import com.jalvonex.supercarstore.model.ConsumptionRecordResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.Calendar;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.ConsumptionRecordTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

/**
 * Suppresses the lint check that flags fragments without a no-argument constructor, since the only
 * constructor here takes the callback.
 */
@SuppressLint("ValidFragment")
public class ConsumptionRecordFragment extends BaseProgressFragment implements OnClickListener {
    public static final String TAG = ConsumptionRecordFragment.class.getSimpleName();
    private Activity activity;
    private PullToRefreshListView listView;
    private LinearLayout loadingView;
    private LinearLayout retryView;
    private ViewHolderAdapter<ConsumptionRecordDetail> adapter;
    private ConsumptionRecordTabsFragment.ConsumeListener callback;
    private String keyword;
    private String carId;
    /**
     * Zero-based index of the next page to request; loadRecords turns it into the row offset page
     * * 10.
     */
    private int page = 0;
    private ConsumptionRecordTask task;
    private Company company;
    /**
     * Checked by onLoadMore to skip a new request; in this class only setLoading changes it.
     */
    private boolean isLoading = false;
    /**
     * Only onLoadMore is handled, which matches the PULL_FROM_END mode set in setListener.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
            if (isLoading) {
                return;
            }
            loadRecords();
        }

    };

    /**
     * The callback receives every successful response that has a non-null result object, before
     * its rows are shown.
     */
    public ConsumptionRecordFragment(ConsumptionRecordTabsFragment.ConsumeListener callback) {
        super();
        this.callback = callback;
    }

    private void findViews(View view) {
        loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
        retryView = (LinearLayout) view.findViewById(R.id.empty_view);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
    }

    /**
     * Adds the rows to the current adapter, or, when init or reset has just cleared it, builds a
     * new adapter from this page and attaches it to the list.
     */
    private void showRecords(List<ConsumptionRecordDetail> records) {
        if (adapter != null) {
            adapter.addItems(records);
        } else {
            adapter = new ViewHolderAdapter<ConsumptionRecordDetail>(activity, records, R.layout.layout_item_business_service_record) {

                @Override
                public void convert(ViewHolder helper, final ConsumptionRecordDetail item, int position) {
                    final LinearLayout rootLayout = (LinearLayout) helper.findView(com.netease.nim.uikit.R.id.ll_root);
                    TextView yearView = (TextView) helper.findView(R.id.year);
                    TextView dateView = (TextView) helper.findView(R.id.date);
                    TextView totalView = (TextView) helper.findView(R.id.total);
                    TextView mileageView = (TextView) helper.findView(R.id.mileage);
                    LinearLayout extraInfoLayout = (LinearLayout) helper.findView(R.id.extra_info_layout);
                    TextView receptionsisNameView = (TextView) helper.findView(R.id.receptionsis_name);
                    TextView serviceNameView = (TextView) helper.findView(R.id.service_name);
                    TextView serviceItemView = (TextView) helper.findView(R.id.service_item);
                    ImageView childArrowView = (ImageView) helper.findView(R.id.child_arrow);
                    TextView companyNameView = (TextView) helper.findView(R.id.company_name_text);
                    TextView remarkView = (TextView) helper.findView(R.id.remark);
                    helper.findView(R.id.remark_layout);
                    // Calendar.MONTH is zero-based, hence the + 1; a check date in March 5 gives
                    // month 2, shown as "3-5" under its year.
                    if (!TextUtils.isEmpty(item.checkDate)) {
                        Calendar calendar = DateUtils.parseCalendar(item.checkDate);
                        yearView.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                        dateView.setText(String.valueOf(calendar.get(Calendar.MONTH) + 1) + "-" + String.valueOf(calendar.get(Calendar.DATE)));
                    } else {
                        yearView.setText("");
                        dateView.setText("");
                    }
                    // The total is shown with a yen sign and trailing zeros removed by
                    // DecimalUtils.
                    totalView.setText("¥" + DecimalUtils.stripTrailingZeros(item.total));
                    mileageView.setText(item.mileage);
                    extraInfoLayout.setVisibility(View.VISIBLE);
                    receptionsisNameView.setText(item.receptionistName);
                    serviceNameView.setText(item.serviceFirstCategoryNames);
                    if (!TextUtils.isEmpty(item.items)) {
                        serviceItemView.setText(item.items);
                    } else {
                        serviceItemView.setText("暂无消费");
                    }

                    if (item.companyInfo != null) {
                        companyNameView.setText(item.companyInfo.companyName);
                    } else {
                        companyNameView.setText("");
                    }
                    // The listener is set again on every bind because row views are reused; the
                    // final item it captures makes a tap open the record bound at that moment.
                    rootLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openConsumptionRecordDetail(activity, item.consumptionRecordId);
                        }
                    });

                    // The remark label is shown in every row, with nothing after it when the
                    // record has no remark.
                    if (!TextUtils.isEmpty(item.remark)) {
                        remarkView.setText("备注：" + item.remark);
                    } else {
                        remarkView.setText("备注：");
                    }

                }

            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * Builds the request from the current filters; page 2 gives start 20 and max 10. companyId is
     * set only when a company was given, while carId and keyword may be null.
     */
    private void loadRecords() {
        BillRequest billRequest = new BillRequest();
        if (company != null) {
            billRequest.companyId = company.companyId;
        }
        billRequest.carId = carId;
        billRequest.key = keyword;
        billRequest.start = page * 10;
        billRequest.max = 10;
        task = new ConsumptionRecordTask(activity, new TaskListener<ResponseResult<ConsumptionRecordResult>>() {
            @Override
            public void onPreExecute() {
                // Only the first page shows the full loading view; later pages rely on the
                // pull-to-refresh footer.
                if (page == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                retryView.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<ConsumptionRecordResult> result) {
                // Ends the pull indicator whatever the outcome, so a later pull can start another
                // load.
                listView.onRefreshComplete();
                loadingView.setVisibility(View.GONE);
                int flag = 0;
                String msg = activity.getString(R.string.operatorFailure);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        flag = 1;
                        // The page advances on every success, even with no rows. If the first page
                        // is empty, page becomes 1 while the adapter is still null, so the retry
                        // view is shown instead of a toast.
                        page++;
                        if (result.resultObject != null) {
                            callback.onRecordLoaded(result.resultObject);
                            String record_total = "";
                            if (result.resultObject.results != null) {
                                record_total = result.resultObject.results.total;
                            }
                            if (result.resultObject.results != null && result.resultObject.results.rows != null && result.resultObject.results.rows.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                retryView.setVisibility(View.GONE);
                                showRecords(result.resultObject.results.rows);
                            } else {
                                // An empty later page, or one once every row is already shown,
                                // gives only a toast. For example, with a total of 23, after pages
                                // 0 to 2 the adapter holds 23 rows, and page 3 comes back empty.
                                if (adapter != null && (page > 1 || TextUtils.isEmpty(record_total) || adapter.getCount() == Integer.valueOf(record_total))) {
                                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    listView.setVisibility(View.GONE);
                                    retryView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                            retryView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // On failure the first page swaps the list for the retry view, while later pages
                // keep the rows already shown and only toast.
                if (flag == 0) {
                    if (page == 0) {
                        listView.setVisibility(View.GONE);
                        retryView.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(billRequest);
        task.execute();
    }

    private void setListener() {
        retryView.setOnClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(listener);
    }

    /**
     * Reads carId again on each call and restarts paging; the keyword and company stay as they
     * were.
     */
    public void init() {
        carId = activity.getIntent().getStringExtra("carId");
        page = 0;
        adapter = null;
        loadRecords();
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_consumption_record_service;
    }

    /**
     * Returns the task most recently created by loadRecords.
     */
    public ConsumptionRecordTask getTask() {
        return task;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A new company restarts loading from page 0 with the company's id in the request.
     */
    public void setCompany(Company company) {
        this.company = company;
        init();
    }

    /**
     * Only stores the keyword; it takes effect at the next loadRecords.
     */
    public void setKeyword(String key) {
        this.keyword = key;

    }

    /**
     * Stores the key and reloads from page 0 through init, whether the key is empty or not.
     */
    public void search(String key) {
        this.keyword = key;
        if (TextUtils.isEmpty(key)) {
            init();
            return;
        }
        init();
    }

    /**
     * Restarts from page 0 with an empty keyword but, unlike init, keeps the carId already read.
     */
    public void reset() {
        page = 0;
        adapter = null;
        this.keyword = "";
        loadRecords();
    }

}
