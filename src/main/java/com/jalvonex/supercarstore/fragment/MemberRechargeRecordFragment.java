/*
 * Shows a paged list of member-card bill records for the date range passed in the activity intent,
 * and opens a record's detail page when a row is tapped. init reads the range, resets paging and
 * loads the first page; later pages load when the user pulls at the list's end. fetchRecords asks
 * MemberCardBillListTask for 10 records at a time, and its callback either appends them through
 * showRecords or switches to the empty or "no more" state. The shared state is the loading flag,
 * which blocks overlapping requests, and pageIndex, which advances only on success and sets both
 * the next offset and whether the first-page loading and empty views apply.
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
import com.jalvonex.supercarstore.model.MemberCard;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import app.task2.MemberCardBillListTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

public class MemberRechargeRecordFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = MemberRechargeRecordFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;
    private LinearLayout loadingLayout;
    private ViewHolderAdapter<MemberRecordDetail> adapter;
    /**
     * Number of pages loaded so far; 0 means no request has succeeded yet.
     */
    private int pageIndex = 0;
    private String startTime;
    private String endTime;

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Ignores pulls while a request is in flight, so the same page is not fetched and
            // appended twice.
            if (loading) {
                return;
            }
            fetchRecords();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is shifted down by one before the adapter lookup, so position 1
            // maps to the first record. A null item means there is no record to open.
            MemberRecordDetail record = adapter.getItem(position - 1);
            if (record == null) {
                return;
            }
            ActivityNavigator.openMemberRechargeDetail(activity, record);
        }
    };

    private void findViews(View view) {

        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_ll);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_ll);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_lv);
    }

    private void init() {
        // The range extras are read once here, and every later page reuses them.
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        resetPaging();
        fetchRecords();
    }

    /**
     * Creates the adapter on the first page and appends on later pages. The adapter is attached
     * to the list only when it is created.
     */
    private void showRecords(final List<MemberRecordDetail> records) {
        if (adapter != null) {
            adapter.addItems(records);
        } else {
            adapter = new ViewHolderAdapter<MemberRecordDetail>(activity, records, R.layout.item_member_record5) {
                @Override
                public void convert(ViewHolder holder, final MemberRecordDetail record, int position) {
                    TextView cardNameTv = (TextView) holder.findView(R.id.card_name_tv);
                    TextView cardHolderNameTv = (TextView) holder.findView(R.id.card_holder_name_tv);
                    TextView rechargePriceTv = (TextView) holder.findView(R.id.recharge_price_tv);
                    TextView operatorNameTv = (TextView) holder.findView(R.id.operator_name_tv);
                    TextView rechargeTimeTv = (TextView) holder.findView(R.id.recharge_time_tv);
                    View topLineView = holder.findView(R.id.top_line_view);
                    View bottomLineView = holder.findView(R.id.bottom_line_view);

                    // Only the row at the last index of the records list the adapter was built
                    // with shows the bottom divider; every other row shows the top one.
                    if ((position) == records.size() - 1) {
                        // 列表底
                        topLineView.setVisibility(View.GONE);
                        bottomLineView.setVisibility(View.VISIBLE);
                    } else {
                        topLineView.setVisibility(View.VISIBLE);
                        bottomLineView.setVisibility(View.GONE);
                    }
                    if (record.memberCard != null) {
                        MemberCard card = record.memberCard;
                        cardNameTv.setText(card.cardName);
                        if (card.cardHolder != null) {
                            cardHolderNameTv.setText(card.cardHolder.clientName);
                        }
                    }
                    // An empty or missing price shows as ¥0. Otherwise DecimalUtils strips
                    // trailing zeros before the ¥ sign is added.
                    if (!TextUtils.isEmpty(record.consumePrice)) {
                        rechargePriceTv.setText("¥" + DecimalUtils.stripTrailingZeros(record.consumePrice));
                    } else {
                        rechargePriceTv.setText("¥" + 0);
                    }
                    if (record.operationTypeOption != null) {
                        operatorNameTv.setText(record.operationTypeOption.getDesc());
                    }
                    if (!TextUtils.isEmpty(record.checkDate)) {
                        rechargeTimeTv.setText(DateUtils.formatDotDateTimeMinute(record.checkDate));
                    }
                }
            };
            // The list is given the adapter only here; later pages rely on addItems updating the
            // adapter already attached.
            listView.setAdapter(adapter);
        }
    }

    /**
     * Set in onPreExecute and cleared in onPostExecute; refreshListener checks it before starting
     * another fetch.
     */
    private boolean loading = false;

    private void fetchRecords() {
        // The offset is pageIndex times the page size of 10, so after two successful pages the
        // third request starts at 20.
        int start = pageIndex * 10;
        MemberRecordDetailRequest memberRecordRequest = new MemberRecordDetailRequest();
        memberRecordRequest.start = start;
        memberRecordRequest.max = 10;
        // The intent range is sent as whole days by appending the first and last second of the day
        // to each date string.
        memberRecordRequest.startTime = startTime + " 00:00:00";
        memberRecordRequest.endTime = endTime + " 23:59:59";
        // A single fixed operation type code is sent as the filter.
        memberRecordRequest.operationTypes = new int[]{Integer.valueOf("7")};
        MemberCardBillListTask task = new MemberCardBillListTask(activity, new TaskListener<ResponseResult<MemberRecordDetailResult>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                // The full-screen loading view appears only for the first page; later pages rely
                // on the pull-to-refresh indicator.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);

                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<MemberRecordDetailResult> result) {
                loadingLayout.setVisibility(View.GONE);
                // The refresh is ended and the loading flag cleared before the result is checked,
                // so after a failed request the user can pull again.
                listView.onRefreshComplete();
                boolean success = false;
                loading = false;
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // pageIndex advances on every success, even when the page comes back
                        // empty.
                        pageIndex++;
                        String total = result.resultObject == null ? null : result.resultObject.total;
                        if (result.resultObject == null || result.resultObject.rows.size() <= 0) {
                            // An empty page after rows were shown, with the adapter count equal to
                            // the server total, means everything is loaded and only a toast
                            // appears. In any other empty case the list is hidden and the empty
                            // view is shown.
                            if (adapter != null && total != null && adapter.getCount() == (Integer.valueOf(total))) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            showRecords(result.resultObject.rows);
                        }
                    }
                }
                if (!success) {
                    // A pageIndex still at 0 means nothing has loaded, so a first-page failure
                    // shows the empty view; later failures keep the rows already shown and only
                    // toast.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

        });
        task.setMemberRecordRequest(memberRecordRequest);
        task.execute();
    }

    /**
     * Clearing the adapter makes the next showRecords build and attach a fresh one.
     */
    private void resetPaging() {
        pageIndex = 0;
        adapter = null;
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void setListener() {
        // Pulls are accepted only from the list's end, and that is how further pages are
        // requested.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_member_record6;
    }
}
