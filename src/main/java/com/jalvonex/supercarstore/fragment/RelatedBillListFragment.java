/*
 * Shows a paged list of bills related to one statistic, loading more when the user pulls up. The
 * date range, statistic type and pay type come from the host activity's intent. initView wires
 * views and listeners, then init stores the filters and calls loadBills for the first page of ten
 * through InventoryInOutBillTask. Each successful response advances pageIndex, and non-empty rows
 * go to showBills, which creates the adapter on the first page and appends afterwards. The loading
 * flag, shared by loadBills and the pull listener, ignores pulls while a request runs. Tapping a
 * row opens a purchase bill, a customer return bill or an in-and-out bill, depending on which id
 * the row carries.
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
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.InAndOutRelatedBillInfo;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.PayTypeDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import app.task2.InventoryInOutBillTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import java.util.List;

/**
 * 关联单据列表
 *
 */
public class RelatedBillListFragment extends BaseProgressFragment implements View.OnClickListener{
    public static final String TAG=RelatedBillListFragment.class.getSimpleName();
    //view
    private PullToRefreshListView pullListView;//上拉加载列表
    private LinearLayout loadingView;//加载中布局
    private LinearLayout emptyView;//空白布局
    //data
    private Activity activity;
    /**
     * Null until the first non-empty page. Whether it exists decides between creating and
     * appending in showBills, and between the empty view and the no-more toast.
     */
    private ViewHolderAdapter adapter;
    private String startTime;
    private String endTime;
    private String statisticType;
    private PayTypeDetail payType;
    /**
     * Counts successful responses, including empty ones. loadBills uses pageIndex times ten as the
     * offset, so pageIndex 2 requests rows from 20 onward.
     */
    private int pageIndex=0;//分页页码
    /**
     * Set in onPreExecute and cleared in onPostExecute. A pull arriving while it is true starts no
     * second request.
     */
    private boolean loading=false;//消除上拉刷新双次执行标志

    //上拉加载更多
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            if(loading){
                return;
            }
            loadBills();
        }
    };

    //item点击监听
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts one from the clicked position to get the adapter index. A null item is
            // ignored.
            InAndOutRelatedBillInfo info = (InAndOutRelatedBillInfo)adapter.getItem(position - 1);
            if(info==null){
                return;
            }
            //采购入库单
            if(!TextUtils.isEmpty(info.purchaseBillId)){
                // Ids are checked in order, purchase bill first and customer return second, so a
                // row carrying both opens the purchase bill. A row with neither opens the
                // in-and-out detail built from inventoryInAndOutBillId.
                ActivityNavigator.openInventoryPurchaseBillDetail(activity, true, info.purchaseBillId, false);
                //顾客退货单
            }else if(!TextUtils.isEmpty(info.customerReturnBillId)){
                ActivityNavigator.openCustomerReturnBillDetail(activity, info.customerReturnBillId);
                //出入库单
            }else{
                InAndOutBillDetail detail=new InAndOutBillDetail();
                detail.inventoryInAndOutBillId=info.inventoryInAndOutBillId;
                ActivityNavigator.openInventoryInAndOutBillDetail(activity, detail, false,false, true);
            }
        }
    };


    @Override
    protected int getContentView() {
        return R.layout.fragment_inventory_header_order;
    }

    @Override
    public void onClick(View v) {
    }

    private void findViews(View rootView) {
        loadingView=(LinearLayout)rootView.findViewById(R.id.loading_view);
        emptyView=(LinearLayout)rootView.findViewById(R.id.empty_view);
        pullListView=(PullToRefreshListView)rootView.findViewById(R.id.listView);
    }

    /**
     * The filters are read from the intent once and reused by every later page request.
     */
    private void init(){
        startTime=activity.getIntent().getStringExtra("startTime");
        endTime=activity.getIntent().getStringExtra("endTime");
        statisticType=activity.getIntent().getStringExtra("statisticType");
        payType=(PayTypeDetail)activity.getIntent().getSerializableExtra("PayTypeDetail");
        //加载单据数据
        loadBills();
    }

    //显示单据
    private void showBills(final List<InAndOutRelatedBillInfo> list){
        if(adapter!=null){
            adapter.addItems(list);
        }else{
            // Built over the first page's list. Later pages go through addItems instead of a new
            // adapter.
            adapter=new ViewHolderAdapter<InAndOutRelatedBillInfo>(activity,list, R.layout.listitem_style19) {

                @Override
                public void convert(ViewHolder holder,final InAndOutRelatedBillInfo entity,final int position) {
                    TextView carOrsupplierNumOrNameTextView=(TextView)holder.findView(R.id.tv_car_or_supplier_num_or_name);//车牌号或供应商名称
                    TextView totalCostTextView = (TextView) holder.findView(R.id.tv_total_cost);//运费或实付金额
                    TextView salesNameTextView = (TextView) holder.findView(R.id.tv_sales_name);//操作人姓名
                    TextView accountTitleNameTextView = (TextView) holder.findView(R.id.tv_account_title_name);
                    TextView billDateTextView=(TextView)holder.findView(R.id.tv_bill_date);//单据日期
                    View divider1=holder.findView(R.id.divider1);
                    View divider2=holder.findView(R.id.divider2);
                    if(position==list.size() - 1){
                        divider1.setVisibility(View.GONE);
                        divider2.setVisibility(View.VISIBLE);
                    }else{
                        divider1.setVisibility(View.VISIBLE);
                        divider2.setVisibility(View.GONE);
                    }
                    // Statistic type 7 shows the car number when a car is present. Any other type
                    // hides this view.
                    if("7".equals(statisticType)){
                        if(entity.car!=null){
                            carOrsupplierNumOrNameTextView.setVisibility(View.VISIBLE);
                            carOrsupplierNumOrNameTextView.setText(entity.car.carNumber);
                        }
                    }else{
                        carOrsupplierNumOrNameTextView.setVisibility(View.GONE);
                        if(entity.supplier!=null){
                            carOrsupplierNumOrNameTextView.setText(entity.supplier.supplierName);
                        }
                    }
                    //单据日期
                    if(!TextUtils.isEmpty(entity.checkDate)){
                        billDateTextView.setText(DateUtils.formatDotDateTimeMinute(entity.checkDate));
                    }
                    // Type 6 shows the operator name and the shipping amount. Other types show the
                    // paid amount and a fixed customer-return label. Each amount is prefixed with
                    // a yuan sign after stripTrailingZeros.
                    if("6".equals(statisticType)){
                        if(entity.operator!=null){
                            salesNameTextView.setText(entity.operator.realName);
                        }
                        if(!TextUtils.isEmpty(entity.shipping)){
                            totalCostTextView.setText("¥"+DecimalUtils.stripTrailingZeros(entity.shipping));
                        }else{
                            totalCostTextView.setText("");
                        }
                    }else{
                        if(entity.paid!=null){
                            totalCostTextView.setText("¥"+ DecimalUtils.stripTrailingZeros(entity.paid));
                        }else{
                            totalCostTextView.setText("");
                        }
                        salesNameTextView.setText("顾客退货");
                    }
                }
            };

            pullListView.setAdapter(adapter);
        }
        // Runs on every page, so the same listener is set again each time.
        pullListView.setOnItemClickListener(itemClickListener);
    }


    /**
     * 查询单据
     */
    private void loadBills(){
        // Page size of ten; start is the row offset, so pageIndex 3 gives start 30.
        final int max=10;//每页显示个数
        int start=pageIndex*max;
        final InventoryRequest request = new InventoryRequest();
        request.start=start;
        request.max=max;
        // The intent's date strings get time suffixes so the range covers the whole of both end
        // days.
        request.startTime=startTime+" 00:00:00";
        request.endTime=endTime+" 23:59:59";
        request.statisticType=statisticType;
        // A pay option sends its own value. Failing that, a custom pay type sends the fixed code
        // 53 with its customPayTypeId. With neither, no pay filter is set.
        if(payType!=null){
            if(payType.payTypeOption!=null){
                request.payType=payType.payTypeOption.getValue();
            }else if(payType.customPayType!=null){
                request.payType="53";
                request.customPayTypeId=payType.customPayType.customPayTypeId;
            }
        }
        InventoryInOutBillTask task = new InventoryInOutBillTask(activity, new TaskListener<ResponseResult<CommonRowsResult<InAndOutRelatedBillInfo>>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                // The full loading view appears only for the first page; later pages rely on the
                // pull indicator.
                if(pageIndex==0){
                    loadingView.setVisibility(View.VISIBLE);
                }
                emptyView.setVisibility(View.GONE);
                loading= true;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<InAndOutRelatedBillInfo>> result) {
                // The loading view, refresh indicator and loading flag are reset before the result
                // is checked, so a failure cannot leave the list stuck in loading.
                loadingView.setVisibility(View.GONE);
                pullListView.onRefreshComplete();
                loading=false;
                boolean success = false;
                String message = activity.getString(R.string.operate_fail);
                if (result != null) {
                    message = result.msg;
                    success = result.success;
                    if(success){
                        // Incremented before the emptiness check, so an empty page still advances
                        // the index.
                        pageIndex++;
                        String count = result.resultObject==null?null:result.resultObject.total;
                        //数据为空时显示空白布局，已全部加载时提示没有更多
                        if(result.resultObject==null||result.resultObject.rows==null||result.resultObject.rows.size()<=0){
                            if(adapter!=null){
                                // With an adapter and a known total, an empty page shows the
                                // no-more toast when this is past the first response or the
                                // adapter already holds the total. Otherwise the empty view shows.
                                // For example, ten rows first set pageIndex to 1; an empty second
                                // response sets it to 2, which is above 1, so the toast appears.
                                if(count!=null&&(pageIndex>1||adapter.getCount()==Integer.valueOf(count))){
                                    Toast.makeText(activity,"没有更多了", Toast.LENGTH_SHORT).show();
                                }else{
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }else{
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }else{
                            emptyView.setVisibility(View.GONE);
                            //显示数据
                            showBills(result.resultObject.rows);
                        }
                    }
                }
                if (!success) {
                    // On failure pageIndex is unchanged, so the next pull retries the same page.
                    // The empty view appears only if no response has succeeded yet.
                    if(pageIndex==0){
                        emptyView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }


    private void setListener() {
        // Only pulling from the end is enabled, which calls onPullUpToRefresh to fetch the next
        // page.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullListView.setOnRefreshListener(refreshListener);
        pullListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initView(View contentView) {
        // activity must be set before findViews and init, because loadBills builds its task and
        // messages from it.
        activity=getActivity();
        findViews(contentView);
        setListener();
        init();
    }
}
