/*
 * Shows a paged list of bills and member-card records paid with one pay type over a range of days,
 * read from the hosting activity's intent. initView wires the views and listeners, then init reads
 * startTime, endTime and PayTypeDetail and requests the first page; each pull from the list end
 * requests the next page of ten through ListOtherPayTypesTask. The loading flag is shared by the
 * task callback and the pull listener so only one request runs at a time, and pageIndex advances
 * only on a successful response. Rows build up in one adapter, and tapping a row opens a bill or
 * member-card screen through ActivityNavigator depending on which record the row holds.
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
import com.jalvonex.supercarstore.model.ListByOtherPayTypesDetail;
import com.jalvonex.supercarstore.model.ListByOtherPayTypesRequest;
import com.jalvonex.supercarstore.model.ListByOtherPayTypesResult;
import com.jalvonex.supercarstore.model.MemberRecordDetail;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import permission.LocalStore;
import app.task2.ListOtherPayTypesTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class OtherPayTypeBillListFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = OtherPayTypeBillListFragment.class.getSimpleName();

    private Activity activity;

    private LinearLayout loadingView;
    private LinearLayout emptyView;
    private PullToRefreshListView listView;

    /**
     * Count of successful responses so far; the next request starts at pageIndex * 10. It stays 0
     * until the first success, which is how the callback tells a first-page load from a later one.
     */
    private int pageIndex = 0;
    /**
     * True from onPreExecute until onPostExecute, so a pull made while a request is running is
     * ignored instead of sending the same page twice.
     */
    private boolean loading = false;

    /**
     * Null until the first non-empty page arrives; later pages are appended to it rather than
     * replacing it.
     */
    private ViewHolderAdapter<ListByOtherPayTypesDetail> adapter;
    private PayTypeDetail payTypeDetail;
    /**
     * requestPage appends a time of day to startTime and endTime, so they are expected to hold a
     * date only.
     */
    private String startTime;
    private String endTime;
    @Override
    protected void initView(View view)
    {
        // Views are found before listeners are set, and both happen before init, because init
        // starts a request whose callback touches loadingView, emptyView and listView.
        activity = getActivity();

        findViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView()
    {
        return R.layout.free_account_frag;
    }

    private void findViews(View view)
    {
        loadingView = (LinearLayout) view.findViewById(R.id.loadingView);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
    }

    private void setListener()
    {
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//设置只能上拉
        // A pull from the end fires refreshListener, which loads the next page; there is no
        // pull-to-reload from the top.
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    private void init()
    {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        // payTypeDetail may be absent, in which case requests go out with no payType set.
        payTypeDetail = (PayTypeDetail) activity.getIntent().getSerializableExtra("PayTypeDetail");

        requestPage();
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView)
        {
            // A finished request clears this flag, so a pull ignored here can be repeated once the
            // current page has loaded.
            if (loading)
                return;

            requestPage();// 请求下一页数据
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The click position is shifted down by one before indexing the adapter, so list
            // position 1 maps to the first data item.
            ListByOtherPayTypesDetail detail = adapter.getItem(position - 1);
            if (detail == null)
                return;

            // A row carrying a bill is treated as a bill even if it also has a memberCardBill.
            if(detail.bill != null)
            {//单据对象

                BillDetailResult billDetailResult = new BillDetailResult();
                billDetailResult.billId = detail.bill.billId;

                // Opening the bill detail needs access code "224" in the locally stored ACL set;
                // without it only a toast is shown.
                if (LocalStore.getAclSet().contains("224")) {
                    ActivityNavigator.openReceptionRecordDetailGoodsService(activity, billDetailResult, false);
                } else {
                    ToastUtils.showSampleToast(activity, "无权限");
                }
            }
            else
            {//会员卡对象
                MemberRecordDetail data = detail.memberCardBill;
                if(data != null)
                {
                    // Operation types "0" and "7" both open the recharge detail with a fresh
                    // record holding only the id and option, "1" opens the change detail by id,
                    // and any other value, including null, opens the card detail by cardId.
                    if("0".equals(data.operationType))
                    {
                        MemberRecordDetail memberRecordDetail = new MemberRecordDetail();
                        memberRecordDetail.memberCardBillId = data.memberCardBillId;
                        memberRecordDetail.operationTypeOption = data.operationTypeOption;

                        ActivityNavigator.openMemberRechargeDetail(
                                activity,memberRecordDetail);
                    }
                    else if("7".equals(detail.memberCardBill.operationType))
                    {
                        MemberRecordDetail memberRecordDetail = new MemberRecordDetail();
                        memberRecordDetail.memberCardBillId = data.memberCardBillId;
                        memberRecordDetail.operationTypeOption = data.operationTypeOption;

                        ActivityNavigator.openMemberRechargeDetail(
                                activity,memberRecordDetail);
                    }
                    else if("1".equals(detail.memberCardBill.operationType))
                    {
                        ActivityNavigator.openMemberChangeDetail(
                                activity,data.memberCardBillId);
                    }
                    else
                    {//跳转到会员卡详情
                        ActivityNavigator.openMemberDetail(activity, detail.memberCardBill.cardId, false);
                    }
                }
            }
        }
    };

    private void requestPage()
    {
        int pageSize = 10;
        // For example, after two successful pages pageIndex is 2, so this request asks for items
        // from start 20 with max 10.
        int start = pageIndex * pageSize;

        ListByOtherPayTypesRequest allPayTypeRequest = new ListByOtherPayTypesRequest();
        allPayTypeRequest.start = start;
        allPayTypeRequest.max = pageSize;
        // A system pay type option takes precedence over a custom one; a custom pay type is sent
        // as the fixed payType "53" plus its own id. If neither is set, payType is left unset.
        if(payTypeDetail != null)
        {
            if(payTypeDetail.payTypeOption != null)
            {//系统定义的支付类型
                allPayTypeRequest.payType = payTypeDetail.payTypeOption.value;
            }
            else if(payTypeDetail.customPayType != null)
            {//自定义支付方式
                allPayTypeRequest.payType = "53";
                allPayTypeRequest.customPayTypeId = payTypeDetail.customPayType.customPayTypeId;
            }
        }

        // Padding the dates to the first and last second of the day makes the range cover both end
        // days in full, so a startTime of D is sent as "D 00:00:00".
        allPayTypeRequest.startTime = startTime+" 00:00:00";
        allPayTypeRequest.endTime = endTime+" 23:59:59";

        ListOtherPayTypesTask task = new ListOtherPayTypesTask(activity,
                new TaskListener<ResponseResult<ListByOtherPayTypesResult>>() {
                    @Override
                    public void onPreExecute() {
                        // The full loading view is shown only for the first page; later pages rely
                        // on the list's own pull indicator.
                        if (pageIndex == 0) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        loading = true;
                    }

                    @Override
                    public void onProgressUpdate(String... values) {
                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<ListByOtherPayTypesResult> result) {
                        // Reset on every outcome, including failure, so the user can pull again to
                        // retry.
                        loadingView.setVisibility(View.GONE);
                        loading = false;
                        listView.onRefreshComplete();

                        // The default failure text is used only when no result came back;
                        // otherwise the server's msg is shown.
                        String message = activity.getString(R.string.common_request_failed);
                        boolean success = true;
                        if (result == null) {
                            success = false;
                        } else {
                            message = result.msg;
                            success = result.success;
                        }

                        if (success) {
                            // pageIndex moves on even when the page comes back empty, so each
                            // later pull asks for the page after it.
                            pageIndex += 1;
                            ListByOtherPayTypesResult resultObject = result.resultObject;
                            String total = resultObject.total;

                            // A null or empty rows list falls to the else branch.
                            if (resultObject.rows != null
                                    && result.resultObject.rows != null
                                    && result.resultObject.rows.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                bindAdapter(result.resultObject.rows);
                            }
                            else {
                                // An empty page counts as "no more" when rows are already
                                // loaded, and they stay. Otherwise, including an empty
                                // first page, the empty view replaces the list.
                                if (adapter != null && adapter.getCount() > 0) {
                                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A failure on the first page swaps in the empty view; on a later page
                            // the loaded rows stay, and since pageIndex did not change, the next
                            // pull asks for the same page again.
                            if (pageIndex == 0) {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.setRequest(allPayTypeRequest);
        task.execute();
    }

    /**
     * The first call builds the adapter around items and attaches it to the list; each later call
     * only appends, so rows arrive in request order.
     */
    private void bindAdapter(List<ListByOtherPayTypesDetail> items)
    {
        if (adapter != null) {
            adapter.addItems(items);
        } else {
            adapter = new ViewHolderAdapter<ListByOtherPayTypesDetail>(activity, items, R.layout.bussiness_common_item) {
                @Override
                public void convert(ViewHolder holder, ListByOtherPayTypesDetail item, int position)
                {
                    TextView licenseTv = (TextView) holder.findView(R.id.licenseTv);
                    TextView carStyleTv = (TextView) holder.findView(R.id.carStyleTv);
                    TextView totalPriceTv = (TextView) holder.findView(R.id.totalPriceTv);
                    TextView scopeTv = (TextView) holder.findView(R.id.scopeTv);
                    TextView billTimeTv = (TextView) holder.findView(R.id.billTimeTv);
                    View lineView = holder.findView(R.id.lineView);
                    View lastLineView = holder.findView(R.id.lastLineView);

                    if (position == items.size() - 1) {
                        lineView.setVisibility(View.GONE);
                        lastLineView.setVisibility(View.VISIBLE);
                    } else {
                        lineView.setVisibility(View.VISIBLE);
                        lastLineView.setVisibility(View.GONE);
                    }

                    // Bill rows show the plate number, then the model description, falling back to
                    // the car type and then to blank text.
                    if(item.bill != null)
                    {
                        if(item.bill.carInfo != null)
                        {
                            licenseTv.setText(item.bill.carInfo.carNumber);
                            if (item.bill.carInfo.modelDetail != null) {
                                carStyleTv.setText(item.bill.carInfo.modelDetail.description);
                            } else if (!TextUtils.isEmpty(item.bill.carInfo.type)) {
                                carStyleTv.setText(item.bill.carInfo.type);
                            } else {
                                carStyleTv.setText("");
                            }
                        }

                        if (!TextUtils.isEmpty(item.bill.checkDate)) {
                            billTimeTv.setText(DateUtils.formatDotDateTimeMinute(item.bill.checkDate));
                        }
                        if (!TextUtils.isEmpty(item.bill.serviceCategoryNames)) {
                            scopeTv.setVisibility(View.VISIBLE);
                            scopeTv.setText(item.bill.serviceCategoryNames);
                        } else {
                            // INVISIBLE rather than GONE keeps the scope view's space, so rows
                            // without service categories keep the same layout.
                            scopeTv.setVisibility(View.INVISIBLE);
                        }
                    }
                    else
                    {
                        // Member-card rows reuse the same views: the card name takes the plate
                        // slot, the holder's client name the model slot, and the operation type's
                        // description the scope slot.
                        MemberRecordDetail memberCardBill = item.memberCardBill;
                        if(memberCardBill != null)
                        {
                            if(memberCardBill.memberCard != null)
                            {
                                licenseTv.setText(memberCardBill.memberCard.cardName);
                                if(memberCardBill.memberCard.cardHolder != null)
                                {
                                    carStyleTv.setText(memberCardBill.memberCard.cardHolder.clientName);
                                }
                            }
                            if(memberCardBill.operationTypeOption != null)
                            {
                                scopeTv.setText(memberCardBill.operationTypeOption.getDesc());
                            }
                            if (!TextUtils.isEmpty(item.memberCardBill.checkDate)) {
                                billTimeTv.setText(DateUtils.formatDotDateTimeMinute(item.memberCardBill.checkDate));
                            }
                        }
                    }

                    // The price is shared by both row kinds; an empty or null price shows "¥0",
                    // otherwise trailing zeros are stripped by DecimalUtils before the symbol is
                    // prefixed.
                    if (!TextUtils.isEmpty(item.price))
                    {
                        totalPriceTv.setText("¥"+ DecimalUtils.stripTrailingZeros(item.price));
                    }
                    else
                    {
                        totalPriceTv.setText("¥0");
                    }
                }
            };
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
