/*
 * Shows the receivable bills in a date range, optionally filtered by one payment type, all read
 * from the hosting activity's intent, as a pull-to-refresh list fetched ten rows per request. Each
 * row carries either a vehicle bill or a member card bill; the adapter renders whichever is
 * present into the same set of views, and a row click routes to a detail screen for that kind.
 * initView captures the activity, binds views and listeners, then init reads the filters and
 * requests page 0; pulling from the end requests the next page. The loading flag, pageIndex and
 * adapter are shared between the refresh listener and the task callbacks.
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

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.ListReceivableBillResult;
import com.jalvonex.supercarstore.model.ListReceivableBillsRow;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import permission.LocalStore;
import app.task2.RepaidBillListTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class ReceivableBillFragment extends BaseProgressFragment implements View.OnClickListener {

    public static final String TAG = ReceivableBillFragment.class
            .getSimpleName();
    private String startTime;
    private String endTime;
    /**
     * Optional payment filter from the intent; requestPage turns it into payType and
     * customPayTypeId.
     */
    private PayTypeDetail payTypeDetail;
    // 数据适配器
    private ViewHolderAdapter<ListReceivableBillsRow> adapter;
    // 数据列表控件
    private PullToRefreshListView listView;
    // 空页面
    private LinearLayout emptyLayout;
    // 正在载入层
    private LinearLayout loadingLayout;
    // 当前页面下标
    private int pageIndex = 0;
    /**
     * A pull while a request is in flight is ignored, so pages are requested one at a time.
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
    private Activity activity;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is shifted down by one before indexing the adapter, so position 3
            // reads item 2.
            ListReceivableBillsRow row = adapter.getItem(position - 1);
            if (row == null) {
                return;
            } else {
                // Vehicle bill rows open their detail only when the permission set contains the
                // code "224"; otherwise a toast is shown instead.
                if (row.bill != null) {// 车单详情
                    // Only the bill id is filled in, so the detail screen receives a result object
                    // carrying just that id.
                    BillDetailResult result = new BillDetailResult();
                    result.billId = row.bill.billId;
                    if (LocalStore.getAclSet().contains("224")) {
                        ActivityNavigator.openReceptionRecordDetailGoodsService(activity, result,false);
                    } else {
                        ToastUtils.showSampleToast(activity, "无权限");
                    }
                } else if (row.memberCardBill != null) {
                    // Member card bill rows open the recharge detail only for operation type "7"
                    // or "0"; any other type, or a row with neither bill, ignores the tap.
                    if ("7".equals(row.memberCardBill.operationType)
                            || "0".equals(row.memberCardBill.operationType)) {
                        // The detail is built from just the operation type option and the bill id.
                        MemberRecordDetail detail = new MemberRecordDetail();
                        detail.operationTypeOption = row.memberCardBill.operationTypeOption;
                        detail.memberCardBillId = row.memberCardBill.memberCardBillId;
                        ActivityNavigator.openMemberRechargeDetail(activity, detail);
                    }
                }
            }
        }
    };
    // 是否正在载入
    private boolean loading = false;

    /**
     * 获取页面View
     */
    @Override
    protected int getContentView() {
        return R.layout.receivable_bill_layout_fragment;
    }

    /**
     * 查找界面控件
     *
     * @param v 父控件View
     */
    private void findViews(View v) {
        emptyLayout = (LinearLayout) v.findViewById(R.id.layout_empty);
        loadingLayout = (LinearLayout) v.findViewById(R.id.layout_loading);
        listView = (PullToRefreshListView) v.findViewById(R.id.listView);
    }

    /**
     * 初始化数据
     */
    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        payTypeDetail = (PayTypeDetail) activity.getIntent().getSerializableExtra("PayTypeDetail");
        // There is no reset step: the fields start at pageIndex 0 and a null adapter, so the first
        // request begins at offset 0.
        requestPage();
    }

    /**
     * 更新适配器
     *
     * @param rows 当前页数据
     */
    private void updateAdapter(final List<ListReceivableBillsRow> rows) {
        // Later pages are appended to the existing adapter; only the first non-empty page creates
        // it and binds it to the list.
        if (adapter != null) {// 更新适配器
            adapter.addItems(rows);
            return;
        }
        adapter = new ViewHolderAdapter<ListReceivableBillsRow>(activity, rows, R.layout.receivable_bill_item) {
            @Override
            public void convert(ViewHolder holder, ListReceivableBillsRow row, int position) {
                TextView tv_car_num = (TextView) holder.findView(R.id.tv_car_num);
                TextView tv_car_info = (TextView) holder.findView(R.id.tv_car_info);
                TextView tv_price = (TextView) holder.findView(R.id.tv_price);
                TextView tv_item_name = (TextView) holder.findView(R.id.tv_item_name);
                TextView tv_time = (TextView) holder.findView(R.id.tv_time);

                View viewBottomLine = holder.findView(R.id.viewBottomLine);
                View viewBottomLineMax = holder.findView(R.id.viewBottomLineMax);
                // Position is compared with the size of the list given when the adapter was
                // created; that last row gets the wide bottom divider and every other row the thin
                // one.
                if (rows.size() - 1 == position) {
                    viewBottomLine.setVisibility(View.GONE);
                    viewBottomLineMax.setVisibility(View.VISIBLE);
                } else {
                    viewBottomLine.setVisibility(View.VISIBLE);
                    viewBottomLineMax.setVisibility(View.GONE);
                }
                // Car number, car info and time are cleared first so a reused row view keeps no
                // text from another row when this row lacks those fields.
                tv_car_num.setText("");
                tv_car_info.setText("");
                tv_time.setText("");
                // A vehicle bill takes precedence: plate, model description and service names fill
                // the views; only without a bill does the member card branch reuse them for card
                // name, holder name and operation type.
                if (row.bill != null) {
                    if (row.bill.carInfo != null) {
                        tv_car_num.setText(row.bill.carInfo.carNumber);
                        if (row.bill.carInfo.modelDetail != null) {
                            tv_car_info.setText(row.bill.carInfo.modelDetail.description);
                        }
                    }
                    tv_item_name.setText(row.bill.serviceCategoryNames);
                    // A missing price leaves the price view empty rather than showing ¥0;
                    // otherwise trailing zeros are stripped before the yen sign is prefixed.
                    if (!TextUtils.isEmpty(row.price)) {
                        tv_price.setText("\u00A5" + DecimalUtils.stripTrailingZeros(row.price));
                    } else {
                        tv_price.setText("");
                    }
                    if (!TextUtils.isEmpty(row.bill.checkDate)) {
                        tv_time.setText(DateUtils.formatDotDateTimeMinute(row.bill.checkDate));
                    }
                } else if (row.memberCardBill != null) {
                    if (row.memberCardBill.memberCard != null) {
                        tv_car_num.setText(row.memberCardBill.memberCard.cardName);
                        if (row.memberCardBill.memberCard.cardHolder != null) {
                            tv_car_info.setText(row.memberCardBill.memberCard.cardHolder.clientName);
                        }
                    }
                    if (row.memberCardBill.operationTypeOption != null) {
                        tv_item_name.setText(row.memberCardBill.operationTypeOption.getDesc());
                    }
                    if (!TextUtils.isEmpty(row.price)) {
                        tv_price.setText("\u00A5" + DecimalUtils.stripTrailingZeros(row.price));
                    } else {
                        tv_price.setText("");
                    }
                    if (!TextUtils.isEmpty(row.memberCardBill.checkDate)) {
                        tv_time.setText(DateUtils.formatDotDateTimeMinute(row.memberCardBill.checkDate));
                    }
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 请求下页数据
     */
    private void requestPage() {
        RepaidBillListTask task;
        // Ten rows per page, so pageIndex 3 asks for start 30 with max 10.
        int start = pageIndex * 10;

        StatisticRequest request = new StatisticRequest();
        // Appending start-of-day and end-of-day times makes the range cover both whole days.
        request.startTime = startTime + " 00:00:00";
        request.endTime = endTime + " 23:59:59";
        request.start = start;
        request.max = 10;
        // A built-in pay type option sends its own value; failing that, a custom pay type sends
        // the fixed code "53" plus its id; with neither, or no payTypeDetail at all, payType stays
        // unset.
        if (payTypeDetail != null) {
            if (payTypeDetail.payTypeOption != null) {
                request.payType = payTypeDetail.payTypeOption.getValue();
            } else if (payTypeDetail.customPayType != null) {
                request.payType = "53";
                request.customPayTypeId = payTypeDetail.customPayType.customPayTypeId;
            }
        }
        task = new RepaidBillListTask(activity, new TaskListener<ResponseResult<ListReceivableBillResult>>() {

            @Override
            public void onPreExecute() {
                // The full loading layer covers only the first page; later pages rely on the
                // list's own pull indicator.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... messages) {

            }

            @Override
            public void onPostExecute(ResponseResult<ListReceivableBillResult> result) {
                // Loading UI and the flag are cleared before the result is parsed, so a failed
                // response also re-enables pulling.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                // 解析服务器返回数据
                boolean isSuccess = false;
                // Fallback text for a null result; a non-null result replaces it with its own msg
                // even when it reports failure.
                String message = activity.getString(R.string.exception_happened);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        // Incremented for every successful response, including an empty one, so
                        // the next pull asks for the following offset.
                        pageIndex++;
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {// 有数据
                            // Shows the list again in case an earlier empty page hid it behind the
                            // empty layout.
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            final List<ListReceivableBillsRow> rows = result.resultObject.rows;
                            updateAdapter(rows);
                        } else {// 无数据
                            // An empty page once rows are loaded keeps the list and only shows "no
                            // more", even when a deleted row leaves the count off the total. With
                            // no rows yet the list is replaced by the empty layout.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if (!isSuccess) {// 请求数据失败
                    // pageIndex is still 0 only if no earlier request succeeded, so the empty
                    // layout appears only when nothing was ever loaded.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 设置事件监听器
     */
    private void setListener() {
        // Only pulling at the bottom triggers onRefresh, so the gesture acts as load-more rather
        // than reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 初始化视图
     *
     * @param v 父控件View
     */
    @Override
    protected void initView(View v) {
        // The activity must be captured first because init reads the intent through it, and views
        // must be found before setListener attaches to them.
        activity = getActivity();
        findViews(v);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {

    }
}
