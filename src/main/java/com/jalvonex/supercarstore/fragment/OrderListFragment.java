/*
 * Shows a paged list of order bills for one bill type and status, loading ten rows per request
 * through OnlinePaymentBillListTask. init resets the page counter and the adapter, then queries
 * page 0. Pulling up asks for the next page, while pulling down or an EventBus
 * "refresh_mall_order_list" message calls init again. Each response appends rows, shows the empty
 * view, or toasts a no-more or error message, and successful ones with a result object report the
 * server total to an optional callback. Instances must come from newInstance so that the status
 * and type arguments exist.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BasePagingResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.OrderDetail;
import com.jalvonex.supercarstore.model.base.CommonCallback;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.dictionaries.OrderStatusType;
import com.jalvonex.supercarstore.model.request.OrderListRequest;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.OnlinePaymentBillListTask;

/**
 * 功能: 订单列表<br>
 */
public class OrderListFragment extends BaseProgressFragment {
    /**
     * Host activity, captured in initView and used as the context for the adapter, tasks, toasts
     * and navigation.
     */
    private Activity activity;
    private ViewHolderAdapter<OrderDetail> adapter;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;

    /**
     * Optional listener. It is handed the total string from every successful response that carries
     * a result object, before the page counter advances.
     */
    private CommonCallback<String> callback;

    /**
     * Zero-based index of the next page to request. It advances only after a successful response
     * with a result object, and init resets it to 0.
     */
    private int page = 0;
    /**
     * Read from the arguments bundle. When it equals OrderStatusType.ALL's value, queryOrders
     * sends no status filter.
     */
    private String orderStatus;
    private String orderType;

    @SuppressLint("ValidFragment")
    public OrderListFragment() {
    }

    /**
     * 初始化页面视图
     *
     */
    private void findViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_content);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_progress);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
    }

    /**
     * 显示订单数据
     *
     */
    private void showOrders(List<OrderDetail> list) {
        // A null adapter means a fresh load, since init clears it. A new adapter is then built and
        // set on the list, replacing the old rows; otherwise the page is appended to the existing
        // adapter.
        if (adapter == null) {
            adapter = new ViewHolderAdapter<OrderDetail>(activity, list, R.layout.order_item) {

                @Override
                public void convert(ViewHolder holder, OrderDetail item, int position) {
                    TextView orderIdTV = (TextView) holder.findView(R.id.tv_orderid);
                    TextView orderStatusTV = (TextView) holder.findView(R.id.tv_status);
                    TextView nameTV = (TextView) holder.findView(R.id.tv_name);
                    TextView priceTV = (TextView) holder.findView(R.id.tv_price);
                    TextView itemNumTV = (TextView) holder.findView(R.id.tv_item_num);
                    TextView priceAllTV = (TextView) holder.findView(R.id.tv_price_all);
                    RemoteImageView iconURL = (RemoteImageView) holder.findView(R.id.iv_icon);
                    orderIdTV.setText("订单号：" + item.billCode);
                    if (item.billStatusOption != null) {
                        orderStatusTV.setText(item.billStatusOption.desc);
                    }
                    nameTV.setText(item.goodsName);
                    priceTV.setText("¥" + item.price);
                    itemNumTV.setText("x" + item.purchaseNum);
                    priceAllTV.setText(item.paidAmount);
                    // The default image is set first so each row shows a picture until the
                    // thumbnail URL finishes loading.
                    iconURL.showResource(R.drawable.icon_merchant_default_image);
                    iconURL.loadUrl(item.thumbnail);
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions here are treated as one ahead of adapter indices, so a tap at
                    // position 1 opens adapter item 0.
                    String paymentBillId = adapter.getItem(position - 1).paymentBillId;
                    String type = adapter.getItem(position - 1).billType;
                    ActivityNavigator.openOrderDetail(activity, paymentBillId,type);

                }
            });
        } else {
            adapter.addItems(list);
        }
    }

    /**
     * Throws if the fragment was built without an arguments bundle, so it has to be created
     * through newInstance.
     */
    private void readArguments() {
        orderStatus = getArguments().getString("orderStatus");
        orderType = getArguments().getString("orderType");
    }

    public static OrderListFragment newInstance(String orderStatus,String orderType) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString("orderStatus", orderStatus);
        args.putString("orderType",orderType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in a task's pre-execute step and cleared in its post-execute step. A pull-up is ignored
     * while it is true.
     */
    private boolean loading = false;

    /**
     * Generation counter bumped by init. Each query captures its value so that only responses from
     * the latest generation are applied.
     */
    private int requestSeq = 0;

    private void queryOrders() {
        final int seq = requestSeq;
        OrderListRequest request = new OrderListRequest();
        // Pages hold ten rows: page 0 asks for start 0 and page 2 for start 20.
        request.setStart(page * 10);
        request.setMax(10);
        request.setBillType(orderType);
        if(!OrderStatusType.ALL.getValue().equals(orderStatus)){
            request.setBillStatus(orderStatus);
        }
        OnlinePaymentBillListTask task = new OnlinePaymentBillListTask(activity, new TaskListener<ResponseResult<BasePagingResult<OrderDetail>>>() {
            @Override
            public void onPreExecute() {
                // Only the first page shows the full loading layout; later pages rely on the
                // pull-up indicator.
                if (0 == page) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<BasePagingResult<OrderDetail>> result) {
                // A response to a query started before the most recent init is dropped whole, so
                // stale rows never reach the rebuilt list.
                if (seq != requestSeq) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // The network failure text is used only when result is null; otherwise the
                // server's msg replaces it, even on failure.
                String errMsg = activity.getString(R.string.network_fail);
                loading = false;
                boolean success = false;
                if (null != result) {
                    errMsg = result.msg;
                    if (result.success) {
                        success = true;
                        BasePagingResult<OrderDetail> resultObject = result.resultObject;
                        if (null != resultObject) {
                            String total = resultObject.getTotal();
                            if (callback != null) {
                                callback.onCall(total);
                            }
                            page++;
                            if (resultObject.getRows() != null && resultObject.getRows().size() > 0) {
                                List<OrderDetail> orderDetails = result.resultObject.getRows();
                                listView.setVisibility(View.VISIBLE);
                                showOrders(orderDetails);
                            } else if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
                // This covers a null result and result.success being false. On page 0 it also
                // swaps the loading view for the empty view.
                if (!success) {
                    if (0 == page) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.order_list_fragment;
    }

    private void setListener() {
        // With both modes, pulling down restarts from page 0 and pulling up loads the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            init();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (isLoading()) {
                return;
            }
            queryOrders();
        }

    };

    /**
     * The steps must run in this order: requestSeq must advance before queryOrders captures it,
     * and page and adapter must be reset so the first response rebuilds the list.
     */
    public void init() {
        requestSeq++;
        page = 0;
        adapter = null;
        queryOrders();
    }

    @Override
    protected void initView(View view) {
        // Registered here and unregistered in onDestroy, so refresh messages are received for the
        // fragment's whole view life.
        EventBus.getDefault().register(this);
        activity = getActivity();
        findViews(view);
        setListener();
        // Arguments must be read before init because queryOrders reads orderStatus and orderType.
        readArguments();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        // Any other action is ignored; this one discards the current rows and reloads from page 0.
        if ("refresh_mall_order_list".equals(msg.getAction())) {
            init();
        }
    }

    private boolean isLoading() {
        return loading;
    }

    public void setCallback(CommonCallback<String> callback) {
        this.callback = callback;
    }
}
