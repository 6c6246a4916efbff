/*
 * Shows a paged list of partner share-account records, filtered by the time range, record type,
 * operation type, statistic type and pay type passed in the hosting activity's intent. initView
 * finds the views and enables pull-up-only refresh, then reads the extras and fetches the first
 * page. Each later pull fetches the next ten records through PartnerAccountRecordTask. The task
 * listener updates pageIndex and the loading flag, which the refresh listener and the next request
 * depend on. It hands returned rows to displayRecords, which creates the adapter once and appends
 * to it afterwards.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListPartnerAccountRecordRequest;
import com.jalvonex.supercarstore.model.PartnerAccountRecordDetail;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import app.task2.PartnerAccountRecordTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

/**
 * 合作商--股份管理相关的记录页面
 */
public class PartnerAccountRecordListFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = PartnerAccountRecordListFragment.class.getSimpleName();
    private LinearLayout loadingView; // 载入中
    private LinearLayout emptyView;
    private PullToRefreshListView listView;
    /**
     * Stays null until the first page that has rows arrives, so onPostExecute uses it to tell
     * whether anything has been shown yet.
     */
    private ViewHolderAdapter<PartnerAccountRecordDetail> adapter;
    /**
     * Set in initView from getActivity(). It supplies intent extras, strings, toasts and
     * navigation, so every other method assumes initView has already run.
     */
    private Activity             activity;
    private String               startTime;
    private String               endTime;
    private String               recordType;
    private String               operationType;
    /**
     * Only "9", "10" and "11" give a row a type label in convert. Any other value, including null,
     * leaves the type text empty.
     */
    private String               statisticType;
    /**
     * Null when the extra is absent, in which case loadRecords sends no pay-type filter.
     */
    private PayTypeDetail payTypeDetail;

    private void findViews(View view) {
        loadingView = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_account_record);
    }

    /**
     * Must run after findViews, because the listener created in loadRecords touches loadingView,
     * emptyView and listView.
     */
    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        recordType = activity.getIntent().getStringExtra("recordType");
        operationType = activity.getIntent().getStringExtra("operationType");
        statisticType = activity.getIntent().getStringExtra("statisticType");
        payTypeDetail = (PayTypeDetail) activity.getIntent().getSerializableExtra("PayTypeDetail");
        loadRecords();
    }

    private void displayRecords(final List<PartnerAccountRecordDetail> records) {
        if (adapter != null) {
            adapter.addItems(records);
        } else {
            // The list given on the first call becomes the adapter's data, and convert keeps
            // comparing positions against that same list's size for the divider choice.
            adapter = new ViewHolderAdapter<PartnerAccountRecordDetail>(activity, records, R.layout.layout_partner_account_record_list_item) {

                @Override
                public void convert(ViewHolder holder, final PartnerAccountRecordDetail detail, final int position) {
                    LinearLayout ll_root = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
                    TextView type = (TextView) holder.findView(R.id.tv_type);
                    TextView money = (TextView) holder.findView(R.id.tv_paid);
                    TextView operator = (TextView) holder.findView(R.id.tv_operator);
                    TextView date = (TextView) holder.findView(R.id.tv_time);
                    View divider = holder.findView(R.id.line_divider); // 分割线
                    View divider_last = holder.findView(R.id.line_divider_last);
                    // Only the row at the last index of records gets the last-row divider; every
                    // other row gets the normal divider.
                    if (position == records.size() - 1) {
                        divider.setVisibility(View.GONE);
                        divider_last.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                        divider_last.setVisibility(View.GONE);
                    }

                    if ("9".equals(statisticType)) {
                        type.setText("股东押金");
                    } else if ("10".equals(statisticType)) {
                        type.setText("分红提现");
                    } else if ("11".equals(statisticType)) {
                        type.setText("股本提现");
                    } else {
                        type.setText("");
                    }
                    operator.setText(detail.operatorName);
                    // A null or empty price still shows the currency sign followed by 0, so the
                    // amount column is never blank.
                    if (!TextUtils.isEmpty(detail.price)) {
                        money.setText("¥" + DecimalUtils.stripTrailingZeros(detail.price));
                    } else {
                        money.setText("¥" + 0);
                    }

                    // The date text is set only when dateCreated is non-empty; otherwise the view
                    // keeps whatever text it already had.
                    if (!TextUtils.isEmpty(detail.dateCreated)) {
                        date.setText(DateUtils.formatDotDateTimeMinute(detail.dateCreated));
                    }
                    // Tapping a row opens the detail screen with the record plus the recordType
                    // and operationType taken from the intent, so that screen receives the same
                    // filter context.
                    ll_root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openPartnerAccountDetail(activity,detail,recordType,operationType);
                        }
                    });

                }

            };

            listView.setAdapter(adapter);
        }
    }

    /**
     * Counts successful responses, not pages with rows: it also advances when a response carries
     * no rows. loadRecords multiplies it by 10 to get the request offset.
     */
    private int pageIndex = 0;
    // 上提加载更多的监听器实现
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Ignores pulls while a request is in flight, so two pages are never requested with
            // the same pageIndex.
            if (loading) {
                return;
            }
            loadRecords();
        }
    };

    /**
     * Set true in onPreExecute and false in onPostExecute. It is the only guard against
     * overlapping loads.
     */
    private boolean loading = false;

    private void loadRecords() {
        // The page size of 10 is used both here and for max. For example, pageIndex 2 gives start
        // 20 and requests records 20 to 29.
        int start = pageIndex * 10;

        ListPartnerAccountRecordRequest request = new ListPartnerAccountRecordRequest();
        // The extras are treated as day strings. Appending the start and end clock times makes the
        // range cover both days in full.
        request.startTime = startTime + " 00:00:00";
        request.endTime = endTime + " 23:59:59";
        request.recordType = recordType;
        request.operationType = operationType;
        // A preset option wins. A custom pay type sends "53" together with its id. If neither is
        // set, payType is left unset.
        if (payTypeDetail != null) {
            if (payTypeDetail.payTypeOption != null) {
                request.payType = payTypeDetail.payTypeOption.getValue();
            } else if (payTypeDetail.customPayType != null) {
                // 自定义支付方式
                request.payType = "53";
                request.customPayTypeId = payTypeDetail.customPayType.customPayTypeId;
            }
        }
        request.start = start;
        request.max = 10;

        TaskListener taskListener = new TaskListener<ResponseResult<CommonRowsResult<PartnerAccountRecordDetail>>>() {
            @Override
            public void onPreExecute() {
                // The full-screen loading view appears only for the first page; later pages rely
                // on the pull-to-refresh footer.
                if (pageIndex == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<PartnerAccountRecordDetail>> responseResult) {
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                boolean loadSuccess = false;
                // The default business-error text is replaced by the server message whenever any
                // response object comes back, even an unsuccessful one.
                String errorMsg = activity.getString(R.string.e_business);
                if (responseResult != null) {
                    errorMsg = responseResult.msg;
                    if (responseResult.success) {
                        loadSuccess = true;
                        // pageIndex is incremented before the branch test, so pageIndex > 1 means
                        // at least two successful loads. Example: first load returns 10 rows
                        // (pageIndex 0→1, adapter created); next load returns none (pageIndex 1→2)
                        // and shows the "no more" toast. A first load with no rows leaves the
                        // adapter null and shows the empty view.
                        pageIndex++;
                        String total = responseResult.resultObject != null ? responseResult.resultObject.total : null;
                        if (responseResult.resultObject != null && responseResult.resultObject.rows != null && responseResult.resultObject.rows.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            displayRecords(responseResult.resultObject.rows);
                        }else if (adapter != null && responseResult.resultObject != null && (pageIndex > 1 || adapter.getCount() == Integer.valueOf(total))) {
                            Toast.makeText(activity,"没有更多了",Toast.LENGTH_SHORT).show();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // On failure, the empty view appears only if nothing has loaded successfully yet.
                // Otherwise the existing rows stay and only the toast is shown.
                if (!loadSuccess) {
                    if (pageIndex == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        };
        // A new task is built for each page, because the request carries that page's start offset.
        PartnerAccountRecordTask task = new PartnerAccountRecordTask(activity, taskListener);
        task.setListPartnerAccountRecordRequest(request);
        task.execute();
    }

    // 加监听器
    private void setListener() {
        // Only pulling from the end is enabled, so a pull always loads more and never reloads from
        // the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * The order matters: views must exist before setListener attaches to listView, and init starts
     * the first load that uses them.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_partner_account_record_list;
    }

    /**
     * No view in this class registers the fragment as its click listener, so this method does
     * nothing.
     */
    @Override
    public void onClick(View v) {
    }

}
