/*
 * Lists detail records for a date range and an in/out type taken from the host activity's intent.
 * It loads ten rows per request: the first page on open, then another each time the user pulls up
 * at the end of the list. Each request goes through PayableReceivableDetailTask, and its listener
 * moves pageIndex forward on success. showRows appends the rows, building the adapter on the first
 * non-empty batch and adding to it after that. The listener also switches between the list, the
 * loading layout and the empty layout. The loading flag blocks overlapping requests, and tapping a
 * row opens an allocation detail screen chosen by the type.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.PayableReceivableDetailTask;
import app.util3.DateUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.ListPayableAndReceivableDetailRequest;
import com.jalvonex.supercarstore.model.PayableAndReceivableDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

//出入库明细
public class PayableReceivableDetailFragment extends BaseProgressFragment implements View.OnClickListener{

    public static final String TAG = PayableReceivableDetailFragment.class.getSimpleName();

    private Activity activity;

    /**
     * Shown in place of the list when the first load returns no rows, or when a load fails while
     * pageIndex is still 0.
     */
    private LinearLayout emptyLayout;
    /**
     * Shown only while the first page is being fetched.
     */
    private LinearLayout loadingLayout;
    private PullToRefreshListView listView;
    // 初始页
    private int pageIndex = 0;

    private String startTime;
    private String endTime;
    /**
     * Value of the intent extra "inventoryInAndOutType"; it is sent with each request, and a row
     * tap compares it with "9".
     */
    private String inventoryType;
    /**
     * Null until the first non-empty page arrives; after that, later pages are appended to it.
     */
    private ViewHolderAdapter<PayableAndReceivableDetail> adapter;

    /**
     * A pull at the list's end requests the next page, unless a request is already in flight.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading) {
                return;
            }
            requestPage();
        }
    };

    // 是否正在请求数据
    private boolean loading = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_payable_receivable_detail;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Must run before setListener and init, which use these views.
     */
    private void findViews(View v) {
        this.emptyLayout = (LinearLayout)v.findViewById(R.id.ll_empty);
        this.loadingLayout = (LinearLayout)v.findViewById(R.id.ll_loading);
        this.listView = (PullToRefreshListView)v.findViewById(R.id.lv_list);
    }

    /**
     * The activity is captured first because init reads its intent and requestPage passes it to
     * the task.
     */
    @Override
    protected void initView(View v) {
        activity = getActivity();
        findViews(v);
        setListener();
        init();
    }

    private void init() {
        //应收应付明细查询的开始时间和结束时间
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        inventoryType = activity.getIntent().getStringExtra("inventoryInAndOutType");

        // pageIndex is 0 here, so this first request shows the loading layout.
        requestPage();
    }
    /**
     * The first batch creates the adapter and attaches it to the list; later batches go through
     * addItems so earlier rows stay.
     */
    private void showRows(final List<PayableAndReceivableDetail> rows) {
        if (adapter != null) {
            adapter.addItems(rows);
        } else {
            adapter = new ViewHolderAdapter<PayableAndReceivableDetail>(activity, rows, R.layout.payable_receivable_detail_item) {
                @Override
                public void convert(ViewHolder holder, final PayableAndReceivableDetail item, final int position) {
                    LinearLayout ll_root = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
                    TextView tv_payable_receivable_detail_item_company_name = (TextView)holder.findView(R.id.tv_payable_receivable_detail_item_company_name);
                    TextView tv_payable_receivable_detail_item_first = (TextView)holder.findView(R.id.tv_payable_receivable_detail_item_first);
                    TextView tv_payable_receivable_detail_item_surplus = (TextView)holder.findView(R.id.tv_payable_receivable_detail_item_surplus);
                    TextView tv_payable_receivable_detail_item_bill_code = (TextView)holder.findView(R.id.tv_payable_receivable_detail_item_bill_code);
                    TextView tv_payable_receivable_detail_item_date = (TextView)holder.findView(R.id.tv_payable_receivable_detail_item_date);
                    View divider = holder.findView(R.id.divider);
                    View divider_bottom = holder.findView(R.id.divider_bottom);
                    // The row whose position equals the last index of the list passed when the
                    // adapter was created shows the bottom divider instead of the inner one.
                    if (rows.size()-1 == position){
                        divider.setVisibility(View.GONE);
                        divider_bottom.setVisibility(View.VISIBLE);
                    }else {
                        divider.setVisibility(View.VISIBLE);
                        divider_bottom.setVisibility(View.GONE);
                    }

                    // An empty or null surplus is shown as "¥0".
                    if (!TextUtils.isEmpty(item.surplus)) {
                        tv_payable_receivable_detail_item_surplus.setText("¥"+item.surplus);
                    }else {
                        tv_payable_receivable_detail_item_surplus.setText("¥0");
                    }
                    // A row with no associated company shows an empty name.
                    if (item.associateCompany != null) {
                        tv_payable_receivable_detail_item_company_name.setText(item.associateCompany.companyName);
                    }else {
                        tv_payable_receivable_detail_item_company_name.setText("");
                    }
                    // The bill code is appended as-is, so a null code shows the text "null".
                    tv_payable_receivable_detail_item_bill_code.setText("单据号："+item.inventoryAllocateBillCode);
                    if (!TextUtils.isEmpty(item.inAndOutBillDate)) {
                        tv_payable_receivable_detail_item_date.setText(DateUtils.formatDotDateTimeMinute(item.inAndOutBillDate));
                    }else {
                        tv_payable_receivable_detail_item_date.setText("");
                    }
                    // The type "9" opens the allocate-in detail; any other value, including null,
                    // opens the allocate-out detail, both using the row's bill id.
                    ll_root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ("9".equals(inventoryType)){
                                ActivityNavigator.openAllocateInDetail(activity, item.inventoryAllocateBillId);
                            }else {
                                ActivityNavigator.openAllocateOutDetail(activity, item.inventoryAllocateBillId);
                            }
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * pageIndex counts successful responses, and the offset is pageIndex times 10; for example,
     * after two successful loads, start is 20 and max is 10.
     */
    private void requestPage() {
        int start = pageIndex * 10;
        ListPayableAndReceivableDetailRequest request = new ListPayableAndReceivableDetailRequest();
        request.inventoryInAndOutType = inventoryType;
        // The day bounds are widened to full days, "00:00:00" to "23:59:59".
        request.startTime = startTime+" 00:00:00";
        request.endTime = endTime+" 23:59:59";
        request.start = start;
        request.max = 10;
        PayableReceivableDetailTask task = new PayableReceivableDetailTask(activity, new TaskListener<ResponseResult<CommonRowsResult<PayableAndReceivableDetail>>>() {
            @Override
            public void onPreExecute() {
                // The loading layout is shown only for the first page; later pages rely on the
                // pull indicator. Setting loading blocks further pulls until the response arrives.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<PayableAndReceivableDetail>> result) {
                // The loading state is cleared before the result is inspected, so the next pull
                // can run whatever the outcome.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                boolean success = true;
                // Starts as the network-error text and becomes the server's msg whenever a
                // response object exists.
                String msg = activity.getString(R.string.toast_network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        // Incremented on every success, including an empty page, so a pull after
                        // an empty page at pageIndex 2 asks for start 30.
                        pageIndex++;
                        // On success resultObject is dereferenced directly, so a successful
                        // response must carry one.
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            List<PayableAndReceivableDetail> rows = result.resultObject.rows;
                            showRows(rows);
                        } else {
                            // An empty page after earlier rows only shows "no more" and keeps
                            // those rows on screen. With no rows loaded yet, the list is
                            // swapped for the empty layout.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            }else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }
                // After a failure, the empty layout replaces the loading layout only if no page
                // has loaded yet; the message is shown as a toast in every failure case.
                if (!success) {
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void setListener() {
        // PULL_FROM_END lets only a pull at the bottom of the list trigger a request; there is no
        // pull-to-reload at the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }
}
