/*
 * Shows a paged list of member card records, filtered by a date range and an optional pay type,
 * all read from the hosting activity's intent. initView caches the activity, binds views and
 * attaches listeners, and then init makes the first request. Each later page is requested when the
 * user pulls up from the end of the list. requestPage builds a ten-row request from the shared
 * page counter; its task listener toggles the loading flag, advances page on success and hands
 * rows to showRecords, which creates the adapter once and appends to it afterwards. Tapping a row
 * opens a detail screen chosen by the row's operationType.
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
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.MemberCard;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.MemberRecordDetailRequest;
import com.jalvonex.supercarstore.model.MemberRecordDetailResult;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.PayTypeInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import app.task2.ListMoneyAdjustmentExpenseTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

public class MoneyAdjustmentExpenseListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = MoneyAdjustmentExpenseListFragment.class.getSimpleName();
    private Activity activity;

    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private PullToRefreshListView listView;

    private ViewHolderAdapter<MemberRecordDetail> adapter;

    /**
     * Number of pages loaded so far; it rises only after a successful response, so a failed
     * request is retried at the same offset on the next pull.
     */
    private int page = 0;
    /**
     * True from onPreExecute until onPostExecute; the refresh listener drops pulls while it is
     * set, so a pull during a request does not start a second request for the same page.
     */
    private boolean loading = false;

    /**
     * Fires when the list is pulled from its end (see setListener) and asks for the next page
     * unless one is already loading.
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
    /**
     * Read once from the intent in init; startTime, endTime and payTypeDetail shape every request.
     */
    private String startTime;
    private String endTime;
    private String statisticType;
    private PayTypeDetail payTypeDetail;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is reduced by one before the lookup, so position 1 selects
            // adapter item 0.
            MemberRecordDetail item = adapter.getItem(position - 1);
            if (item == null) {
                return;
            }
            // operationType "7" or "0" opens the recharge detail with a new record carrying only
            // the option and bill id; "1" opens the change detail, "4" the invalid list, and any
            // other value does nothing.
            if ("7".equals(item.operationType) || "0".equals(item.operationType)) {
                MemberRecordDetail memberRecordDetail = new MemberRecordDetail();
                memberRecordDetail.operationTypeOption = item.operationTypeOption;
                memberRecordDetail.memberCardBillId = item.memberCardBillId;
                ActivityNavigator.openMemberRechargeDetail(activity, memberRecordDetail);
            } else if ("1".equals(item.operationType)) {
                ActivityNavigator.openMemberChangeDetail(activity, item.memberCardBillId);
            } else if ("4".equals(item.operationType)) {
                ActivityNavigator.openMemberInvalidList(activity, item.memberCardBillId);
            }
        }
    };

    private void findViews(View v) {
        loadingView = (LinearLayout) v.findViewById(R.id.ll_loading_layout);
        emptyView = (LinearLayout) v.findViewById(R.id.ll_empty_view);
        listView = (PullToRefreshListView) v.findViewById(R.id.lv_purchase_bill);
    }

    /**
     * Reads the filters from the activity's intent and starts the first load; it runs after
     * findViews and setListener, so the task callbacks find their views already bound.
     */
    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        statisticType = activity.getIntent().getStringExtra("statisticType");
        payTypeDetail = (PayTypeDetail) activity.getIntent().getSerializableExtra("PayTypeDetail");

        requestPage();
    }

    /**
     * On the first page it builds the adapter with these rows and attaches it to the list; on
     * later pages it appends the rows to the existing adapter.
     */
    private void showRecords(final List<MemberRecordDetail> records) {
        if (adapter != null) {
            adapter.addItems(records);
        } else {
            adapter = new ViewHolderAdapter<MemberRecordDetail>(activity, records, R.layout.member_record_item) {

                @Override
                public void convert(ViewHolder holder, MemberRecordDetail item, int position) {
                    TextView memberName = (TextView) holder.findView(R.id.tv_member_name);
                    TextView holderNameTv = (TextView) holder.findView(R.id.tv_holder_name);
                    TextView amount = (TextView) holder.findView(R.id.tv_amount);
                    TextView state = (TextView) holder.findView(R.id.tv_state);
                    TextView date = (TextView) holder.findView(R.id.tv_excuted_date);
                    View lineView = holder.findView(R.id.divider1);
                    View line = holder.findView(R.id.view_line);

                    // Only the row at the last index of records hides divider1 and shows
                    // view_line; every other row shows divider1 instead.
                    if (position == records.size() - 1) {
                        lineView.setVisibility(View.GONE);
                        line.setVisibility(View.VISIBLE);
                    } else {
                        lineView.setVisibility(View.VISIBLE);
                        line.setVisibility(View.GONE);
                    }

                    // The card name is set only when the card is present, and the holder name only
                    // when the holder is present as well.
                    MemberCard memberCard = item.memberCard;
                    if (memberCard != null) {
                        memberName.setText(memberCard.cardName);
                        Client cardHolder = memberCard.cardHolder;
                        if (cardHolder != null) {
                            holderNameTv.setText(cardHolder.clientName);
                        }
                    }

                    State operationTypeOption = item.operationTypeOption;
                    if (operationTypeOption != null) {
                        state.setText(operationTypeOption.getDesc());
                    }

                    // An empty or null returnAmount shows ¥0; otherwise the value passes through
                    // DecimalUtils.stripTrailingZeros with a ¥ prefix.
                    if (!TextUtils.isEmpty(item.returnAmount)) {
                        amount.setText("¥" + DecimalUtils.stripTrailingZeros(item.returnAmount));
                    } else {
                        amount.setText("¥0");
                    }

                    if (!TextUtils.isEmpty(item.checkDate)) {
                        date.setText(DateUtils.formatDotDateTimeMinute(item.checkDate));
                    }
                }
            };
            listView.setAdapter(adapter);
        }
    }

    private void requestPage() {
        // Ten rows per page: page 0 asks from row 0 and page 2 from row 20, each with max 10.
        int start = page * 10;

        MemberRecordDetailRequest request = new MemberRecordDetailRequest();

        // The day strings are widened to whole days, from midnight of startTime to the last second
        // of endTime.
        request.startTime = startTime + " 00:00:00";
        request.endTime = endTime + " 23:59:59";
        request.start = start;
        request.max = 10;

        // A preset payTypeOption takes precedence; only without it does a customPayType send
        // payType "53" with its id, and with neither no pay type is sent.
        if (payTypeDetail != null) {
            State payTypeOption = payTypeDetail.payTypeOption;
            if (payTypeOption != null) {
                request.payType = payTypeOption.getValue();
            } else {
                // 自定义收款方式
                PayTypeInfo customPayType = payTypeDetail.customPayType;
                if (customPayType != null) {
                    request.payType = "53";
                    request.customPayTypeId = customPayType.customPayTypeId;
                }
            }
        }

        // Every request sets hasReturnAmount, whatever the other filters are.
        request.hasReturnAmount = true;

        ListMoneyAdjustmentExpenseTask task = new ListMoneyAdjustmentExpenseTask(activity,
                new TaskListener<ResponseResult<MemberRecordDetailResult>>() {

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPreExecute() {
                        // The full-screen loading view is shown only for the first page; the empty
                        // view is hidden for every request.
                        if (page == 0) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        emptyView.setVisibility(View.GONE);
                        loading = true;
                    }

                    @Override
                    public void onPostExecute(ResponseResult<MemberRecordDetailResult> result) {
                        // The loading view, refresh indicator and loading flag are reset before
                        // the outcome is checked, so a failed request still leaves the list ready
                        // for another pull.
                        loadingView.setVisibility(View.GONE);
                        listView.onRefreshComplete();
                        loading = false;
                        // Starts as the generic server failure text and is replaced by the
                        // server's msg whenever a result arrives, so the toast below shows
                        // whichever applies.
                        String errorMessage = activity.getString(R.string.request_server_fail);
                        boolean success = true;

                        if (result != null) {
                            errorMessage = result.msg;
                            if (result.success) {
                                // page advances on every successful response, even an empty one,
                                // so the next pull after an empty page asks for the following
                                // offset.
                                page++;
                                MemberRecordDetailResult resultObject = result.resultObject;
                                // A null resultObject or an empty rows list counts as success with
                                // no data.
                                if (resultObject != null && resultObject.rows.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    List<MemberRecordDetail> rows = result.resultObject.rows;
                                    showRecords(rows);
                                } else {
                                    // 是否已经加载完全部数据，如果是，Toast提醒
                                    if (adapter != null && adapter.getCount() > 0) {
                                        Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }

                        if (!success) {
                            // When the first page fails, the empty view replaces the list; on
                            // later pages the rows already shown stay and only the toast appears.
                            if (page == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    private void setListener() {
        // Only pulling up from the end of the list triggers refreshListener, which makes pull-up
        // the paging gesture.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initView(View v) {
        // The activity is cached first because init reads the filters from its intent, and every
        // task and adapter uses it as context.
        activity = getActivity();
        findViews(v);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.money_adjust_detail_layout;
    }

    @Override
    public void onClick(View v) {
    }
}
