/*
 * Lists member records requested with hasReturnAmount set, for a period that the host activity
 * passes in, ten at a time; pulling up at the list end loads more. initView finds the views and
 * enables pull-up paging; init then reads the period and pay type from the activity's intent and
 * requests the first page. Each successful response advances pageIndex and appends its rows to one
 * adapter, created on the first non-empty page. isLoading stops a pull from starting a second
 * request while one is running. Tapping any row opens the dividend detail screen for the same
 * period.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.MemberCard;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.ListMoneyAdjustmentExpenseTask;
import app.util3.DateUtils;
import app.util3.MoneyUtils;

public class ShareHolderDividendListFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = ShareHolderDividendListFragment.class.getSimpleName();

    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<MemberRecordDetail> adapter;
    /**
     * 查询开始时间
     */
    private String startTime;
    /**
     * 查询结束时间
     */
    private String endTime;
    /**
     * 查询类型
     */
    private String statisticType;
    /**
     * 支付方式
     */
    private String payType;
    /**
     * 控制当前页数
     */
    private int pageIndex = 0;
    /**
     * Set in onPreExecute and cleared in onPostExecute. The pull-up handler ignores gestures while
     * it is true.
     */
    private boolean isLoading = false;// 是否正在加载数据
    /**
     * Each accepted pull-up requests the page at the current pageIndex.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if (isLoading)
                return;
            loadRecords();
        }
    };

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv);
    }

    /**
     * Reads startTime, endTime, statisticType and payType from the host activity's intent, then
     * loads the first page.
     */
    private void init() {
        Intent intent = activity.getIntent();
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        statisticType = intent.getStringExtra("statisticType");
        payType = intent.getStringExtra("payType");
        loadRecords();
    }

    /**
     * The first non-empty page builds the adapter and attaches it to the list. Later pages are
     * appended through addItems.
     */
    private void showRecords(final List<MemberRecordDetail> records) {
        if (adapter != null) {
            adapter.addItems(records);
        } else {
            adapter = new ViewHolderAdapter<MemberRecordDetail>(activity, records, R.layout.item_for_member_card_record_v2) {
                @Override
                public void convert(ViewHolder holder, MemberRecordDetail data, int position) {
                    LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.ll_root);
                    TextView memberCardNameText = (TextView) holder.findView(R.id.tv_member_card_name);
                    TextView discountText = (TextView) holder.findView(R.id.tv_discount);
                    TextView statisticTypeText = (TextView) holder.findView(R.id.tv_statistic_type);
                    TextView dateText = (TextView) holder.findView(R.id.tv_date);
                    View divider = holder.findView(R.id.divider);
                    View lastDivider = holder.findView(R.id.divider_last);

                    // The row at the last index of the list the adapter was created with gets the
                    // closing divider instead of the inner one.
                    if (position != records.size() - 1) {
                        divider.setVisibility(View.VISIBLE);
                        lastDivider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.GONE);
                        lastDivider.setVisibility(View.VISIBLE);
                    }

                    MemberCard card = data.memberCard;
                    if (card != null) {
                        memberCardNameText.setText(card.cardName);
                    }
                    State operationTypeOption = data.operationTypeOption;
                    if (operationTypeOption != null) {
                        statisticTypeText.setText(operationTypeOption.getDesc());
                    }
                    // An empty returnAmount shows as the currency sign followed by 0. Otherwise
                    // the amount is shown with trailing zeros stripped.
                    if (!TextUtils.isEmpty(data.returnAmount)) {
                        discountText.setText("\u00a5" + MoneyUtils.stripTrailingZeros(data.returnAmount));
                    } else {
                        discountText.setText("\u00a50");
                    }
                    if (!TextUtils.isEmpty(data.checkDate)) {
                        dateText.setText(DateUtils.formatDotDateTimeMinute(data.checkDate));
                    }
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every row opens the same detail screen for the list's period; the
                            // tapped record is not passed on.
                            ActivityNavigator.openShareHolderDividendDetail(activity, startTime, endTime);
                        }
                    });
                }
            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * Asks for ten rows starting at pageIndex × 10, from midnight of startTime to 23:59:59 of
     * endTime, so pageIndex 3 covers rows 30 to 39. payType is sent only when it is non-empty.
     */
    private void loadRecords() {
        int start = pageIndex * 10;
        MemberRecordDetailRequest request = new MemberRecordDetailRequest();
        request.startTime = startTime + " 00:00:00";
        request.endTime = endTime + " 23:59:59";
        request.start = start;
        request.max = 10;
        if (!TextUtils.isEmpty(payType)) {
            request.payType = payType;
        }
        request.hasReturnAmount = true;
        ListMoneyAdjustmentExpenseTask task = new ListMoneyAdjustmentExpenseTask(
                activity, new TaskListener<ResponseResult<MemberRecordDetailResult>>() {
            @Override
            public void onPreExecute() {
                // The loading view appears only for the first page; later pages do not show it.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                isLoading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<MemberRecordDetailResult> result) {
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                isLoading = false;
                String message = activity.getString(R.string.request_server_exception);
                // success starts false, so a null result counts as a failure and toasts the
                // generic server error text.
                boolean success = false;
                if (result != null) {
                    message = result.msg;
                    success = result.success;
                    if (success) {
                        // pageIndex advances only on success, so after a failure the next pull
                        // asks for the same page again.
                        pageIndex++;
                        String total = result.resultObject != null ? result.resultObject.total : null;
                        if (result.resultObject != null && result.resultObject.rows.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            List<MemberRecordDetail> records = result.resultObject.rows;
                            showRecords(records);
                        } else if (adapter != null && adapter.getCount() > 0) {
                            Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (!success) {
                    // The empty view appears only when no page has loaded yet. A failure on a
                    // later page keeps the rows shown and only toasts.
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

    private void setListener() {
        // Only pull-up from the list end is enabled, which is the gesture that loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_for_member_record_detail;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View view) {

    }
}
