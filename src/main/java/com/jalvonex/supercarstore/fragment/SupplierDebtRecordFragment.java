/*
 * Shows a paged list of supplier payment records for the date range and optional pay type passed
 * in the hosting activity's intent, with every request filtered to state "0". initView finds the
 * views and enables pull-up loading and item clicks, then reads the extras and loads the first ten
 * records through PayRecordTask. The task listener advances pageIndex and toggles the loading flag
 * that blocks overlapping pulls. It passes returned rows to displayRecords, which builds the
 * adapter once and appends to it later. Tapping a row opens the payment detail for that record.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CompanySupplierDebtDetail;
import com.jalvonex.supercarstore.model.PayRecordRequest;
import com.jalvonex.supercarstore.model.PayRecordResult;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import app.task2.PayRecordTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

public class SupplierDebtRecordFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = SupplierDebtRecordFragment.class.getSimpleName();
    private LinearLayout       loadingView;                                                                      // 载入中
    private LinearLayout       emptyView;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<CompanySupplierDebtDetail> adapter;
    private Activity             activity;
    private String               startTime;
    private String               endTime;
    private PayTypeDetail        payTypeDetail;

    /**
     * Looks up position minus one in the adapter, so list position 1 maps to the first record. A
     * null item opens nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CompanySupplierDebtDetail detail = adapter.getItem(position - 1);
            if (detail != null) {
                ActivityNavigator.openPaymentDetail(activity, detail);
            }
        }
    };

    private void findViews(View view) {
        loadingView = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_account_record);
    }

    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        // Null when the extra is absent, and then no pay-type filter is sent.
        payTypeDetail = (PayTypeDetail) activity.getIntent().getSerializableExtra("PayTypeDetail");
        loadRecords();
    }

    private void displayRecords(final List<CompanySupplierDebtDetail> records) {
        if (adapter != null) {
            adapter.addItems(records);
        } else {
            // The list from the first call becomes the adapter's data, and the divider check in
            // convert keeps using that list's size.
            adapter = new ViewHolderAdapter<CompanySupplierDebtDetail>(activity, records, R.layout.layout_supplier_record_list_item) {

                @Override
                public void convert(ViewHolder holder, CompanySupplierDebtDetail detail, final int position) {
                    TextView tv_supplierName = (TextView) holder.findView(R.id.tv_supplierName);
                    TextView tv_paid = (TextView) holder.findView(R.id.tv_paid);
                    TextView tv_contact_operator = (TextView) holder.findView(R.id.tv_contact_operator);
                    TextView tv_date = (TextView) holder.findView(R.id.tv_date);
                    View divider = holder.findView(R.id.line_divider); // 分割线
                    View divider_last = holder.findView(R.id.line_divider_last);
                    // Only the row at the last index of the first records list gets the last-row
                    // divider.
                    if (position == records.size() - 1) {
                        divider.setVisibility(View.GONE);
                        divider_last.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                        divider_last.setVisibility(View.GONE);
                    }
                    // The contact field first takes the supplier's contact name. When an operator
                    // is present, the operator's real name overwrites it, so the operator wins.
                    if (detail.supplier != null) {
                        tv_supplierName.setText(detail.supplier.supplierName);
                        tv_contact_operator.setText(detail.supplier.contactName);
                    }
                    if (detail.operator != null) {
                        tv_contact_operator.setText(detail.operator.realName);
                    }
                    // A null paid amount leaves the amount blank rather than showing zero.
                    if (detail.paid != null) {
                        tv_paid.setText("¥" + DecimalUtils.stripTrailingZeros(detail.paid));
                    } else {
                        tv_paid.setText("");
                    }
                    // The date is written only when datePay is non-empty; otherwise the view keeps
                    // its previous text.
                    if (!TextUtils.isEmpty(detail.datePay)) {
                        tv_date.setText(DateUtils.formatDotDateTimeMinute(detail.datePay));
                    }
                }

            };

            listView.setAdapter(adapter);
        }
    }

    /**
     * Advances on every successful response, even one without rows. loadRecords multiplies it by
     * 10 for the offset.
     */
    private int pageIndex = 0;
    // 上提加载更多的监听器实现
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pulls are ignored while a request is running, so the same page is not requested
            // twice at once.
            if (loading) {
                return;
            }
            loadRecords();
        }
    };

    private boolean loading = false;

    private void loadRecords() {
        // Example: after two successful loads pageIndex is 2, so start is 20 with max 10.
        int start = pageIndex * 10;

        PayRecordRequest request = new PayRecordRequest();
        // The extras are treated as day strings. The appended times stretch the range from the
        // start of the first day to the end of the last.
        request.startTime = startTime + " 00:00:00";
        request.endTime = endTime + " 23:59:59";
        request.start = start;
        request.max = 10;
        request.state = "0";
        // A preset option is used first. A custom pay type sends "53" with its id. If neither is
        // set, no pay type is sent.
        if (payTypeDetail != null) {
            if (payTypeDetail.payTypeOption != null) {
                request.payType = payTypeDetail.payTypeOption.getValue();
            } else if (payTypeDetail.customPayType != null) {
                // 自定义支付方式
                request.payType = "53";
                request.customPayTypeId = payTypeDetail.customPayType.customPayTypeId;
            }
        }

        TaskListener taskListener = new TaskListener<ResponseResult<PayRecordResult>>() {
            @Override
            public void onPreExecute() {
                // The loading view covers only the first load; later pages show progress through
                // the pull footer.
                if (pageIndex == 0) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<PayRecordResult> responseResult) {
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                boolean loadSuccess = false;
                // Falls back to the business-error string only when no response object arrives.
                // Otherwise the server's message is used.
                String errorMsg = activity.getString(R.string.e_business);
                if (responseResult != null) {
                    errorMsg = responseResult.msg;
                    if (responseResult.success) {
                        loadSuccess = true;
                        // Incremented before the row check, so an empty page still moves the next
                        // request's offset forward by 10.
                        pageIndex++;
                        String total = responseResult.resultObject != null ? responseResult.resultObject.total : null;
                        if (responseResult.resultObject != null && responseResult.resultObject.rows.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            displayRecords(responseResult.resultObject.rows);
                        }else if (adapter != null && total != null && adapter.getCount() > 0) {
                            Toast.makeText(activity,"没有更多了",Toast.LENGTH_SHORT).show();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // A failure before any successful load shows the empty view. Later failures keep
                // the rows and only show the toast.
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
        // A fresh task is created for each page, because the request holds that page's offset.
        PayRecordTask task = new PayRecordTask(activity, taskListener);
        task.setRequest(request);
        task.execute();
    }

    // 加监听器
    private void setListener() {
        // Pull-from-end only, so pulling always appends the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * The views must be found before the listeners attach, and init's first load needs both.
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
        return R.layout.fragment_account_record_list;
    }

    /**
     * Nothing registers this fragment as a click listener, so this method does nothing.
     */
    @Override
    public void onClick(View v) {
    }

}
