/*
 * Shows a paged list of orders waiting for payment, for a day range read from the hosting
 * activity's intent extras. Each order is backed by an in-and-out bill, a purchase bill or a
 * purchase-out bill. The flow matches the other list fragment: initView finds the views, sets a
 * pull-from-end listener and loads page 0. loadData sends offset pageIndex*10 with a page size of
 * 10 through ListWaitToPayOrderTask, and its callback appends rows or shows the empty view or a
 * toast. Each row shows supplier, operator, paid amount and bill date. Tapping a row opens the
 * detail screen for whichever bill it carries, checked in a fixed priority.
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
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.ListWaitToPayOrderByInAndOutBillDetail;
import com.jalvonex.supercarstore.model.ListWaitToPayOrderByInAndOutBillResult;
import com.jalvonex.supercarstore.model.PayRecordRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import app.task2.ListWaitToPayOrderTask;
import app.util3.DateUtils;

import java.util.List;

public class WaitToPayBillFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = WaitToPayBillFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;
    /**
     * Null until the first page with rows arrives; that call creates it and attaches it to the
     * list.
     */
    private ViewHolderAdapter<ListWaitToPayOrderByInAndOutBillDetail> adapter;
    /**
     * True from onPreExecute until onPostExecute; the refresh listener ignores pulls while it is
     * set.
     */
    private boolean loading = false;
    /**
     * Counts successful responses; loadData multiplies it by 10 for the offset, and a value of 0
     * marks first-page handling.
     */
    private int pageIndex = 0;
    private String startTime;
    private String endTime;

    @Override
    protected int getContentView() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        listView = (PullToRefreshListView) view.findViewById(R.id.ptlv_list);
    }

    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        // Paging state is reset before the first load, and findViews must already have run.
        resetState();
        // loading
        loadData();
    }

    /**
     * 更新adapter
     *
     * @param lists
     */
    private void updateAdapter(final List<ListWaitToPayOrderByInAndOutBillDetail> lists) {
        // Later pages are appended to the existing adapter; only the creating branch below
        // attaches it to the list.
        if (adapter != null) {
            adapter.addItems(lists);
        } else {
            adapter = new ViewHolderAdapter<ListWaitToPayOrderByInAndOutBillDetail>(
                    activity, lists, R.layout.item_wait_to_pay_bill) {
                @Override
                public void convert(ViewHolder viewHolder,
                                    final ListWaitToPayOrderByInAndOutBillDetail listRes, final int position) {
                    LinearLayout llRoot = viewHolder.findView(R.id.ll_root);
                    TextView tvSupplierName = viewHolder.findView(R.id.tv_supplier_name);
                    TextView textViewReceivePrice = viewHolder.findView(R.id.tv_receive_price);
                    TextView tvLoginName = viewHolder.findView(R.id.tv_login_name);
                    TextView tvBillCreateTime = viewHolder.findView(R.id.tv_bill_create_time);
                    View vBottomLine = viewHolder.findView(R.id.v_bottom_line);
                    View vBottomDivider = viewHolder.findView(R.id.v_bottom_divider);

                    // The row at the last index of the list given at creation shows the bottom
                    // divider instead of the line; with 10 rows, that is position 9.
                    if (position == lists.size() - 1) {
                        vBottomLine.setVisibility(View.GONE);
                        vBottomDivider.setVisibility(View.VISIBLE);
                    } else {
                        vBottomLine.setVisibility(View.VISIBLE);
                        vBottomDivider.setVisibility(View.GONE);
                    }

                    // A missing supplier clears the text instead of leaving it unchanged.
                    if (listRes.supplier != null) {
                        tvSupplierName.setText(listRes.supplier.supplierName);
                    } else {
                        tvSupplierName.setText("");
                    }

                    // The operator's name and the paid amount are written when an operator is
                    // present and cleared otherwise. A missing thisTimePaid shows "¥0".
                    if (listRes.operator != null) {
                        tvLoginName.setText(listRes.operator.realName);
                        if (listRes.thisTimePaid != null) {
                            textViewReceivePrice.setText("¥" + listRes.thisTimePaid);
                        } else {
                            textViewReceivePrice.setText("¥0");
                        }
                    } else {
                        tvLoginName.setText("");
                        textViewReceivePrice.setText("");
                    }

                    // The date comes from the first bill present, in the order in-and-out bill,
                    // purchase bill, purchase-out bill; if none is present, the text is cleared.
                    // For example, a row with only purchaseOutBill uses its dateCreated.
                    if (listRes.inventoryInAndOutBill != null) {
                        // A bill that is present but has an empty date leaves the text unchanged
                        // rather than falling through to the next bill.
                        if (!TextUtils.isEmpty(listRes.inventoryInAndOutBill.inventoryInAndOutBillDate)) {
                            tvBillCreateTime.setText(DateUtils.formatDotDateTimeMinute(listRes.inventoryInAndOutBill.inventoryInAndOutBillDate));
                        }
                    } else {
                        if (listRes.purchaseBill != null) {
                            if (!TextUtils.isEmpty(listRes.purchaseBill.dateCreated)) {
                                tvBillCreateTime.setText(DateUtils.formatDotDateTimeMinute(listRes.purchaseBill.dateCreated));
                            }
                        } else {
                            if (listRes.purchaseOutBill != null) {
                                if (!TextUtils.isEmpty(listRes.purchaseOutBill.dateCreated)) {
                                    tvBillCreateTime.setText(DateUtils.formatDotDateTimeMinute(listRes.purchaseOutBill.dateCreated));
                                }
                            } else {
                                tvBillCreateTime.setText("");
                            }
                        }
                    }

                    // A new listener is set on the row root on each bind. It follows the same bill
                    // priority as the date, so a row with none of the three bills does nothing on
                    // tap.
                    llRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listRes.inventoryInAndOutBill != null) {
                                // Only the bill's id and code are copied into a new detail object
                                // for the navigator.
                                InAndOutBillDetail inAndOutBillDetail = new InAndOutBillDetail();
                                inAndOutBillDetail.inventoryInAndOutBillId = listRes.inventoryInAndOutBill
                                        .inventoryInAndOutBillId;
                                inAndOutBillDetail.inventoryInAndOutBillCode = listRes.inventoryInAndOutBill
                                        .inventoryInAndOutBillCode;
                                ActivityNavigator.openInventoryInAndOutBillDetail(activity, inAndOutBillDetail, false, false, true);

                            } else if (listRes.purchaseBill != null) {
                                ActivityNavigator.openInventoryPurchaseBillDetail(activity, true, listRes.purchaseBill.purchaseBillId, false);
                            } else if (listRes.purchaseOutBill != null) {
                                ActivityNavigator.openInventoryPurchaseOutBillDetail(activity, true, listRes.purchaseOutBill.purchaseOutBillId);
                            }
                        }
                    });

                }
            };
            // Attached once, when the adapter is created; rows from later pages reach the list
            // through addItems on the same adapter.
            listView.setAdapter(adapter);
        }
    }

    private void loadData() {
        // Ten rows per page: pageIndex 1 gives start 10, which asks for rows 10 to 19.
        int start = pageIndex * 10;

        PayRecordRequest payRecordRequest = new PayRecordRequest();
        // The suffixes stretch each day string to the first and last second of that day.
        payRecordRequest.startTime = startTime + " 00:00:00";
        payRecordRequest.endTime = endTime + " 23:59:59";
        payRecordRequest.start = start;
        payRecordRequest.max = 10;

        ListWaitToPayOrderTask inAndOutBillListTask = new ListWaitToPayOrderTask(activity, new TaskListener<ResponseResult<ListWaitToPayOrderByInAndOutBillResult>>() {
            @Override
            public void onPreExecute() {
                // The loading layout appears only for the first page; the empty view is always
                // hidden while a request runs.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<ListWaitToPayOrderByInAndOutBillResult> responseResult) {
                loadingLayout.setVisibility(View.GONE);
                // The pull animation ends and loading is cleared before the result is inspected,
                // so success and failure both allow a new pull.
                listView.onRefreshComplete();
                loading = false;
                boolean successful = false;
                // The local failure text is used only when no response came back; a response that
                // failed shows its own msg.
                String message = activity.getString(R.string.loading_failed_and_retry);
                if (responseResult != null) {
                    message = responseResult.msg;
                    if (responseResult.success) {
                        successful = true;
                        // Raised on any success, even one with no rows, so the next pull asks for
                        // the following offset.
                        pageIndex++;
                        // Read only by the no-more check below. A null resultObject leaves it
                        // null, so that check falls to the empty view even when rows are already
                        // shown.
                        String countStr = responseResult.resultObject != null ? responseResult.resultObject.total : null;
                        if (responseResult.resultObject != null && responseResult.resultObject.rows.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            updateAdapter(responseResult.resultObject.rows);
                        } else {
                            // If no rows come back and rows are already shown, the user gets a
                            // "no more" toast. Otherwise the empty view appears.
                            if (adapter != null && countStr != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if (!successful) {
                    // A failure on the first page brings up the empty view; a failure on a later
                    // page only shows the message toast.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onProgressUpdate(String... progresses) {

            }
        });
        inAndOutBillListTask.setRequest(payRecordRequest);
        inAndOutBillListTask.execute();
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // Only the paging state is reset here; the visibility of the list and the empty view is
        // left as it is.
        pageIndex = 0;
        adapter = null;
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull during a running request is ignored, not queued.
            if (loading) {
                return;
            }
            loadData();
        }
    };

    private void setListener() {
        // Only pulling from the end is enabled, so each pull requests the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so any click routed here does nothing.
        switch (view.getId()) {

        }
    }
}
