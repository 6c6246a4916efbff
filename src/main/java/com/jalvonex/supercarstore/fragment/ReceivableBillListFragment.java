/*
 * Shows a paged list of receivable bills for a date range read from the hosting activity's intent,
 * ten rows per request. initView finds the views, wires the pull-to-refresh and click listeners,
 * then init issues the first loadPage. Each later page is requested by pulling from the end of the
 * list. page and isLoading are shared between the refresh listener and the task callbacks:
 * isLoading drops pulls while a request is pending, and page advances only after a successful
 * response. Each row holds either a service bill or a member-card bill, and both the row binding
 * and the tap routing branch on which of the two is present.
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
import permission.UserSession;
import app.task2.ListReceivableBillTask;
import app.util3.DateUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.ListReceivableBillResult;
import com.jalvonex.supercarstore.model.ListReceivableBillsRow;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.StatisticRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class ReceivableBillListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = ReceivableBillListFragment.class.getSimpleName();
    private Activity activity;
    private PullToRefreshListView pullListView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private ViewHolderAdapter<ListReceivableBillsRow> adapter;
    private String startTime;
    private String endTime;

    /**
     * Zero-based index of the next page to fetch. loadPage multiplies it by 10 for the request
     * offset, so after two successful loads page is 2 and the next request starts at row 20.
     */
    private int page = 0;
    /**
     * Fires when the user pulls from the end of the list (see setListener), so a pull means load
     * the next page. A pull that arrives while a request is still pending is ignored rather than
     * starting a second request for the same offset.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (isLoading) {
                return;
            }
            loadPage();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is shifted down by one before lookup, so the list row at position 1
            // maps to adapter item 0. A null item ends the tap with no action.
            ListReceivableBillsRow listReceivableBillsRow = adapter.getItem(position - 1);
            if (listReceivableBillsRow == null) {
                return;
            }
            // A service bill opens a detail screen keyed only by billId, copied into a fresh
            // BillDetailResult, and only when the session's ACL set contains code 224. Otherwise a
            // toast is shown and nothing opens.
            if (listReceivableBillsRow.bill != null) {
                BillDetailResult billDetailResult = new BillDetailResult();
                billDetailResult.billId = listReceivableBillsRow.bill.billId;
                if (UserSession.getAclSet().contains("224")) {
                    ActivityNavigator.openReceptionRecordDetailGoodsService(activity, billDetailResult, false);
                } else {
                    ToastUtils.showSampleToast(activity, "无权限");
                }
            } else if (listReceivableBillsRow.memberCardBill != null) {
                // Member-card bills route on operationType. Values 0 and 7 both open the recharge
                // detail with the same two fields, 1 opens the change detail by bill id, and any
                // other value, null included, opens the member detail for the card.
                if ("0".equals(listReceivableBillsRow.memberCardBill.operationType)) {
                    MemberRecordDetail memberRecordDetail = new MemberRecordDetail();
                    memberRecordDetail.operationTypeOption = listReceivableBillsRow.memberCardBill.operationTypeOption;
                    memberRecordDetail.memberCardBillId = listReceivableBillsRow.memberCardBill.memberCardBillId;
                    ActivityNavigator.openMemberRechargeDetail(activity, memberRecordDetail);
                } else if ("7".equals(listReceivableBillsRow.memberCardBill.operationType)) {
                    MemberRecordDetail memberRecordDetail = new MemberRecordDetail();
                    memberRecordDetail.memberCardBillId = listReceivableBillsRow.memberCardBill.memberCardBillId;
                    memberRecordDetail.operationTypeOption = listReceivableBillsRow.memberCardBill.operationTypeOption;
                    ActivityNavigator.openMemberRechargeDetail(activity, memberRecordDetail);
                } else if ("1".equals(listReceivableBillsRow.memberCardBill.operationType)) {
                    ActivityNavigator.openMemberChangeDetail(activity, listReceivableBillsRow.memberCardBill.memberCardBillId);
                } else {
                    ActivityNavigator.openMemberDetail(activity, listReceivableBillsRow.memberCardBill.cardId, false);
                }
            }
        }
    };

    /**
     * Set in onPreExecute and cleared in onPostExecute of each load; only the refresh listener
     * reads it.
     */
    private boolean isLoading = false;

    private void findViews(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.lv_content);
    }

    /**
     * Reads startTime and endTime once from the intent. loadPage appends the time-of-day bounds,
     * so these are expected to be day-only strings. This must run after activity and the views are
     * set, since loadPage touches both.
     */
    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        loadPage();
    }

    /**
     * The first non-empty page creates the adapter and attaches it to the list. Later pages are
     * appended with addItems, so rows from earlier pages stay in place.
     */
    private void updateAdapter(final List<ListReceivableBillsRow> rows) {
        if (adapter != null) {
            adapter.addItems(rows);
        } else {
            adapter = new ViewHolderAdapter<ListReceivableBillsRow>(activity, rows, R.layout.list_item_rective1) {
                @Override
                public void convert(ViewHolder holder, ListReceivableBillsRow item, int position) {
                    TextView placeView = (TextView) holder.findView(R.id.tv_place);
                    TextView carModelView = (TextView) holder.findView(R.id.tv_car_model);
                    TextView receiveView = (TextView) holder.findView(R.id.tv_receive);
                    TextView typeView = (TextView) holder.findView(R.id.tv_category);
                    TextView timeView = (TextView) holder.findView(R.id.tv_time);
                    View bottomDividerView = holder.findView(R.id.view_item_bottom_divider);
                    View dividerView = holder.findView(R.id.view_item_divider);
                    // Swaps between the two dividers for the item whose position equals the last
                    // index of rows, the list passed in when this adapter was built.
                    if (rows.size() - 1 == position) {
                        bottomDividerView.setVisibility(View.GONE);
                        dividerView.setVisibility(View.VISIBLE);
                    } else {
                        bottomDividerView.setVisibility(View.VISIBLE);
                        dividerView.setVisibility(View.GONE);
                    }
                    if (item.bill != null) {
                        if (item.bill.carInfo != null) {
                            placeView.setText(item.bill.carInfo.carNumber);
                            if (item.bill.carInfo.modelDetail != null) {
                                carModelView.setText(item.bill.carInfo.modelDetail.description);
                            }
                        }
                        typeView.setText(item.bill.serviceCategoryNames);
                        // Each field is set only when its source is present, and an empty
                        // checkDate skips the date formatter entirely.
                        if (!TextUtils.isEmpty(item.bill.checkDate)) {
                            timeView.setText(DateUtils.formatDotDateTimeMinute(item.bill.checkDate));
                        }
                        // A missing or empty unclearedDebt shows as ¥0. Otherwise the raw string
                        // gets the currency sign, so a value of 120.5 shows as ¥120.5.
                        if (!TextUtils.isEmpty(item.bill.unclearedDebt)) {
                            receiveView.setText("¥" + item.bill.unclearedDebt);
                        } else {
                            receiveView.setText("¥0");
                        }
                    } else if (item.memberCardBill != null) {
                        if (item.memberCardBill.memberCard != null) {
                            placeView.setText(item.memberCardBill.memberCard.cardName);
                            if (item.memberCardBill.memberCard.cardHolder != null) {
                                carModelView.setText(item.memberCardBill.memberCard.cardHolder.clientName);
                            }
                        }
                        if (item.memberCardBill.operationTypeOption != null) {
                            typeView.setText(item.memberCardBill.operationTypeOption.getDesc());
                        }
                        if (!TextUtils.isEmpty(item.memberCardBill.checkDate)) {
                            timeView.setText(DateUtils.formatDotDateTimeMinute(item.memberCardBill.checkDate));
                        }
                        if (!TextUtils.isEmpty(item.memberCardBill.unclearedDebt)) {
                            receiveView.setText("¥" + item.memberCardBill.unclearedDebt);
                        } else {
                            receiveView.setText("¥0");
                        }
                    }
                }
            };
            pullListView.setAdapter(adapter);
        }
    }

    /**
     * Builds a request covering whole days. startTime gets 00:00:00 and endTime 23:59:59 appended,
     * with offset page * 10 and a fixed max of 10.
     */
    private void loadPage() {
        int start = page * 10;
        StatisticRequest request = new StatisticRequest();
        request.startTime = startTime + " 00:00:00";
        request.endTime = endTime + " 23:59:59";
        request.start = start;
        request.max = 10;
        ListReceivableBillTask task = new ListReceivableBillTask(activity, new TaskListener<ResponseResult<ListReceivableBillResult>>() {
            @Override
            public void onPreExecute() {
                // The full-screen loading view is used only for the first page; later pages rely
                // on the pull indicator.
                if (page == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                isLoading = true;
            }

            @Override
            public void onProgressUpdate(String... progress) {
            }

            @Override
            public void onPostExecute(ResponseResult<ListReceivableBillResult> result) {
                // Ends the loading state before the result is inspected, so the pull indicator and
                // isLoading are reset on both success and failure.
                loadingLayout.setVisibility(View.GONE);
                pullListView.onRefreshComplete();
                isLoading = false;
                boolean isOK = false;
                // Defaults to the no-network string, which is used when result is null. Any
                // non-null result replaces it with the server message.
                String msg = activity.getString(R.string.no_network);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        isOK = true;
                        // page advances on every success, including an empty one, so the next pull
                        // asks for the following offset. A failure leaves page unchanged, so the
                        // same offset is retried.
                        page = page + 1;
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            pullListView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            List<ListReceivableBillsRow> rows = result.resultObject.rows;
                            updateAdapter(rows);
                        } else {
                            // An empty page after rows are shown means the end was reached, even
                            // when a deleted row leaves the count off the total.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                pullListView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // On a failure before any page has loaded, the empty view replaces the loading
                // view. In every failure case the message is toasted.
                if (!isOK) {
                    if (page == 0) {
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
        // Only a pull from the end triggers refresh, which turns the gesture into load-more rather
        // than reload.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView.setOnRefreshListener(refreshListener);
        pullListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initView(View rootView) {
        // activity is captured first because init and loadPage use it. findViews must run before
        // setListener and init, which dereference the view fields.
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_receivable_bill_list;
    }

    @Override
    public void onClick(View v) {

    }
}
