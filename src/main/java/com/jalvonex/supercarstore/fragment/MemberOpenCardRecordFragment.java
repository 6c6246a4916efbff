/*
 * Shows a paged list of member-card records with operation type 0, for a day range read from the
 * hosting activity's intent extras. initView finds the views, wires a pull-from-end listener, then
 * resets paging and requests page 0. loadData sends offset pageIndex*10 with a page size of 10
 * through MemberCardBillListTask. On success its callback raises pageIndex and appends the rows
 * through updateAdapter; otherwise it shows the empty view or a toast. The loading flag stops a
 * pull from starting a second request while one is running, and a row tap opens the recharge
 * detail for that record.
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
import com.netease.nim.uikit.R;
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

/**
 * 消费记录
 */
public class MemberOpenCardRecordFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = MemberOpenCardRecordFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<MemberRecordDetail> adapter;
    /**
     * Set in a task's onPreExecute and cleared in its onPostExecute; while it is true the refresh
     * listener ignores pulls.
     */
    private boolean loading = false;
    /**
     * Zero-based count of successful responses; loadData turns it into the request offset, and it
     * decides whether the full loading layout appears.
     */
    private int pageIndex = 0;
    /**
     * Day strings taken from the intent extras; loadData appends fixed times to cover whole days.
     */
    private String startTime;
    private String endTime;

    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.member_card_bill_frag;
    }

    @Override
    protected void initView(View contentView) {
        // Kept in a field because the adapter, the task and its callbacks all use it later.
        activity = getActivity();
        findViews(contentView);
        setListener();
        // Must run after findViews, because resetState and loadData use listView and both layouts.
        init();
    }

    @Override
    public void onClick(View v) {

    }

    private void findViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        listView = (PullToRefreshListView) view.findViewById(R.id.ptlv_list);
    }

    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime=activity.getIntent().getStringExtra("endTime");
        resetState();
        // loading
        loadData();
    }

    /**
     * 更新adapter
     *
     * @param lists
     */
    private void updateAdapter(final List<MemberRecordDetail> lists) {
        // The first page with rows builds the adapter from them; later pages are appended with
        // addItems, so rows accumulate until resetState nulls the adapter.
        if (adapter != null) {
            adapter.addItems(lists);
        } else {
            adapter = new ViewHolderAdapter<MemberRecordDetail>(
                    activity, lists, R.layout.item_member_consume_record) {
                @Override
                public void convert(ViewHolder viewHolder,
                                    final MemberRecordDetail memberRecordDetail, final int position) {
                    TextView tv_card_name = viewHolder.findView(R.id.tv_card_name);
                    TextView tv_client_name = viewHolder.findView(R.id.tv_client_name);
                    TextView tv_consume_amount = viewHolder.findView(R.id.tv_receive_price);
                    TextView tv_record_type = viewHolder.findView(R.id.tv_record_type);
                    TextView tv_consume_time = viewHolder.findView(R.id.tv_consume_time);

                    View vBottomLine = viewHolder.findView(R.id.v_bottom_line);
                    View vBottomDivider = viewHolder.findView(R.id.v_bottom_divider);

                    // The row at the last index of the list passed in here swaps its line for the
                    // bottom divider; with 10 rows, position 9 gets the divider.
                    if (position == lists.size() - 1) {
                        vBottomLine.setVisibility(View.GONE);
                        vBottomDivider.setVisibility(View.VISIBLE);
                    } else {
                        vBottomLine.setVisibility(View.VISIBLE);
                        vBottomDivider.setVisibility(View.GONE);
                    }

                    // The card name and holder name are only written when the nested objects
                    // exist, so a record without a card leaves both views unchanged.
                    if (memberRecordDetail.memberCard != null) {
                        tv_card_name.setText(memberRecordDetail.memberCard.cardName);
                        if (memberRecordDetail.memberCard.cardHolder != null) {
                            tv_client_name.setText(memberRecordDetail.memberCard.cardHolder.clientName);
                        }

                    }
                    // An empty or null consumePrice shows ¥0; any other value goes through
                    // DecimalUtils.stripTrailingZeros after the ¥ sign.
                    if (!TextUtils.isEmpty(memberRecordDetail.consumePrice)) {
                        tv_consume_amount.setText("¥" + DecimalUtils.stripTrailingZeros(memberRecordDetail.consumePrice));
                    } else {
                        tv_consume_amount.setText("¥0");
                    }
                    if (memberRecordDetail.operationTypeOption != null) {
                        tv_record_type.setText(memberRecordDetail.operationTypeOption.getDesc());
                    }
                    if (!TextUtils.isEmpty(memberRecordDetail.checkDate)) {
                        tv_consume_time.setText(DateUtils.formatDotDateTimeMinute(memberRecordDetail.checkDate));
                    }
                }
            };
        }
        // Runs on every call, including calls that only appended items.
        listView.setAdapter(adapter);
    }

    private void loadData() {
        // Ten rows per page: pageIndex 2 gives start 20, which asks for rows 20 to 29.
        int start = pageIndex * 10;


        MemberRecordDetailRequest memberRecordDetailRequest = new MemberRecordDetailRequest();
        memberRecordDetailRequest.start = start;
        memberRecordDetailRequest.max = 10;
        // The suffixes stretch each day string to the first and last second of that day.
        memberRecordDetailRequest.startTime = startTime + " 00:00:00";
        memberRecordDetailRequest.endTime = endTime + " 23:59:59";
        // The filter holds exactly one operation type, 0.
        memberRecordDetailRequest.operationTypes = new int[1];
        memberRecordDetailRequest.operationTypes[0] = Integer.valueOf("0");

        MemberCardBillListTask memberRecordListTask = new MemberCardBillListTask(activity, new TaskListener<ResponseResult<MemberRecordDetailResult>>() {
            @Override
            public void onPreExecute() {
                // Only the first page shows the loading layout; later pages do not.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<MemberRecordDetailResult> responseResult) {
                loadingLayout.setVisibility(View.GONE);
                // The pull animation ends and loading is cleared before the result is checked, so
                // a new pull is accepted whether or not this request succeeded.
                listView.onRefreshComplete();
                loading = false;
                boolean successful = false;
                // The local failure string is used only when no response arrived; a response that
                // failed shows its own msg.
                String message = activity.getString(R.string.loading_failed_and_retry);
                if (responseResult != null) {
                    message = responseResult.msg;
                    if (responseResult.success) {
                        successful = true;
                        // Raised on every success, even when no rows come back. For example, an
                        // empty page at pageIndex 3 moves it to 4, and the next pull asks from
                        // offset 40.
                        pageIndex++;
                        if (responseResult.resultObject != null && responseResult.resultObject.rows.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                            updateAdapter(responseResult.resultObject.rows);
                        } else {
                            // Rows are already shown, so only a toast appears. Otherwise the list
                            // is hidden in favour of the empty view, and resetState is what makes
                            // it visible again.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if (!successful) {
                    // A failed first page swaps the loading layout for the empty view; a failure
                    // on a later page only shows the toast.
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
        memberRecordListTask.setMemberRecordRequest(memberRecordDetailRequest);
        memberRecordListTask.execute();
    }

    /**
     * 重置状态
     */
    private void resetState() {
        // Private and called only from init. It clears the paging state and the adapter, and it
        // also reverses the list hiding that follows an empty first page.
        pageIndex = 0;
        adapter = null;
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull that arrives while a request is running is dropped, not queued.
            if (loading) {
                return;
            }
            loadData();
        }
    };

    // 点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The clicked position is shifted down by one before the adapter lookup, and a null
            // item ends the handler without navigating.
            MemberRecordDetail memberRecordDetail = adapter.getItem(position - 1);
            if (memberRecordDetail == null) {
                return;
            }
            ActivityNavigator.openMemberRechargeDetail(activity, memberRecordDetail);
        }
    };

    private void setListener() {
        // Only pulling from the end is enabled, so each pull asks for the next page instead of
        // reloading.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

}
