/*
 * Lists member card bill records of one operation type within a date range read from the hosting
 * activity's intent, fetching ten at a time into a pull-to-refresh list. initView captures the
 * activity, binds views, wires listeners and then init resets paging and fetches page 0; each
 * later page is fetched when the user pulls from the end of the list. The pageIndex, loading flag
 * and adapter carry state between requests: pageIndex grows only on a successful response, loading
 * blocks overlapping fetches, and the adapter is created by the first non-empty page and appended
 * to afterwards. Tapping a row opens a list screen for that record's bill id.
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
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import app.task2.MemberCardBillListTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

public class MemberInvalidRecordFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = MemberInvalidRecordFragment.class.getSimpleName();
    /**
     * Day strings from the intent, without a time part; requestPage adds the times.
     */
    private String startTime;
    private String endTime;
    // 数据适配器
    private ViewHolderAdapter<MemberRecordDetail> adapter;
    // 空页面
    private LinearLayout emptyLayout;
    // 当前页面下标
    private int pageIndex = 0;
    // 数据列表控件
    private PullToRefreshListView listView;
    // 正在载入层
    private LinearLayout loadingLayout;
    private Activity activity;
    /**
     * A pull while a request is still in flight is ignored, so the same pageIndex is never
     * requested twice at once.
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
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is shifted down by one before indexing the adapter, so position 3
            // reads item 2; a null item ignores the tap.
            MemberRecordDetail item = adapter.getItem(position - 1);
            if (item == null) {
                return;
            }
            ActivityNavigator.openMemberInvalidList(activity, item.memberCardBillId);
        }
    };
    // 是否正在载入
    private boolean loading = false;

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

    /**
     * 获取页面View
     */
    @Override
    protected int getContentView() {
        return R.layout.member_record_layout_fragment;
    }

    /**
     * 查找界面控件
     *
     * @param v 父控件View
     */
    private void findViews(View v) {
        loadingLayout = (LinearLayout) v.findViewById(R.id.layout_loading);
        emptyLayout = (LinearLayout) v.findViewById(R.id.layout_empty);
        listView = (PullToRefreshListView) v.findViewById(R.id.listView);
    }

    /**
     * 初始化数据
     */
    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        // Reset runs before the first request so paging starts at offset 0 and the first non-empty
        // page builds a fresh adapter.
        resetState();
        requestPage();
    }

    /**
     * 更新适配器
     *
     * @param rows 当前页数据
     */
    private void updateAdapter(final List<MemberRecordDetail> rows) {
        // Later pages are appended to the existing adapter; only the first non-empty page creates
        // it and binds it to the list.
        if (adapter != null) {// 更新适配器
            adapter.addItems(rows);
            return;
        }
        adapter = new ViewHolderAdapter<MemberRecordDetail>(activity, rows, R.layout.membership_card_item) {
            @Override
            public void convert(ViewHolder holder, MemberRecordDetail detail, int position) {
                TextView tv_card_name = (TextView) holder.findView(R.id.tv_card_name);
                TextView tv_card_holder_name_value = (TextView) holder.findView(R.id.tv_card_holder_name_value);
                TextView tv_charge_money_value = (TextView) holder.findView(R.id.tv_charge_money_value);
                TextView tv_operate_type_value = (TextView) holder.findView(R.id.tv_operate_type_value);
                TextView tv_charge_time_value = (TextView) holder.findView(R.id.tv_charge_time_value);
                View viewBottomLine = holder.findView(R.id.viewBottomLine);
                View viewBottomLineMax = holder.findView(R.id.viewBottomLineMax);
                // Position is compared with the size of the list given when the adapter was
                // created; that last row gets the wide bottom divider and every other row the thin
                // one.
                if (position == rows.size() - 1) {
                    viewBottomLine.setVisibility(View.GONE);
                    viewBottomLineMax.setVisibility(View.VISIBLE);
                } else {
                    viewBottomLine.setVisibility(View.VISIBLE);
                    viewBottomLineMax.setVisibility(View.GONE);
                }
                if (detail.memberCard != null) {
                    tv_card_name.setText(detail.memberCard.cardName);
                    if (detail.memberCard.cardHolder != null) {
                        tv_card_holder_name_value.setText(detail.memberCard.cardHolder.clientName);
                    }
                }
                // A missing amount shows as ¥0; otherwise trailing zeros are stripped from the
                // amount string before the yen sign is prefixed.
                if (!TextUtils.isEmpty(detail.returnAmount)) {
                    tv_charge_money_value.setText("\u00A5" + DecimalUtils.stripTrailingZeros(detail.returnAmount));
                } else {
                    tv_charge_money_value.setText("\u00A50");
                }
                if (detail.operationTypeOption != null) {
                    tv_operate_type_value.setText(detail.operationTypeOption.getDesc());
                }
                if (!TextUtils.isEmpty(detail.checkDate)) {
                    tv_charge_time_value.setText(DateUtils.formatDotDateTimeMinute(detail.checkDate));
                }
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 请求下页数据
     */
    private void requestPage() {
        // Ten records per page, so pageIndex 2 asks for start 20 with max 10.
        int start = pageIndex * 10;
        MemberCardBillListTask task;
        MemberRecordDetailRequest request = new MemberRecordDetailRequest();
        request.start = start;
        request.max = 10;
        // Appending start-of-day and end-of-day times makes the range cover both whole days.
        request.startTime = startTime + " 00:00:00";
        request.endTime = endTime + " 23:59:59";
        // The request filters on a single operation type code.
        request.operationTypes = new int[1];
        request.operationTypes[0] = Integer.valueOf("4");
        task = new MemberCardBillListTask(activity, new TaskListener<ResponseResult<MemberRecordDetailResult>>() {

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
            public void onPostExecute(ResponseResult<MemberRecordDetailResult> result) {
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
                        if (result.resultObject != null && result.resultObject.rows.size() > 0) {// 有数据
                            emptyLayout.setVisibility(View.GONE);
                            final List<MemberRecordDetail> rows = result.resultObject.rows;
                            updateAdapter(rows);
                        } else {// 无数据
                            // If rows are already loaded, the list stays and "no more" is shown.
                            // Otherwise the list gives way to the empty layout.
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
        task.setMemberRecordRequest(request);
        task.execute();
    }

    /**
     * 重置页面状态
     */
    private void resetState() {
        pageIndex = 0;
        adapter = null;
        // Shows the list again in case an earlier empty result hid it.
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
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

    @Override
    public void onClick(View v) {

    }
}
