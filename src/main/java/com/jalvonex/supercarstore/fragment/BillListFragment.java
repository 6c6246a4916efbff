package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import app.task2.BillListTask;
import app.util3.DateUtils;
import app.util3.MoneyUtils;
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillListRequest;
import com.jalvonex.supercarstore.model.BillResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsOrServiceStatisticsBySecondCategory;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 账单列表
 */
public class BillListFragment extends BaseProgressFragment implements View.OnClickListener {
    /**
     * Pages through bills with state "1" in the day range. When a statistics row is passed in,
     * only bills with that goods or service item are listed. More pages load on a pull from the
     * end of the list.
     */
    public static final String TAG = BillListFragment.class.getSimpleName();

    // 分页大小
    private static final int PAGE_SIZE = 10;
    // view
    private Activity activity;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;
    // data
    private ViewHolderAdapter<BillResult> billAdapter;
    private String startTime;
    private String endTime;
    private String itemType;
    private GoodsOrServiceStatisticsBySecondCategory category;

    // flag
    private int pageIndex = 0;
    /**
     * True while a request is in flight. The refresh listener checks it so requests never overlap.
     */
    private boolean loading = false;

    private void findViews(View contentView) {
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_empty);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.lv_content);
    }

    /**
     * 根据传参载入账单列表
     */
    private void init() {
        startTime = activity.getIntent().getStringExtra("startTime");
        endTime = activity.getIntent().getStringExtra("endTime");
        itemType = activity.getIntent().getStringExtra("itemType");
        category = (GoodsOrServiceStatisticsBySecondCategory) activity.getIntent().getSerializableExtra("GoodsOrServiceStatisticsBySecondCategory");

        loadBills();
    }

    /**
     * 展示数据
     */
    private void bindBills(final List<BillResult> billList) {
        // The first page creates the adapter. Later pages are appended to it.
        if (billAdapter != null) {
            billAdapter.addItems(billList);
        } else {
            billAdapter = new ViewHolderAdapter<BillResult>(activity, billList, R.layout.item_bill_list) {

                @Override
                public void convert(ViewHolder holder, BillResult bill, int position) {
                    TextView carNumView = (TextView) holder.findView(R.id.tv_key);
                    TextView modelView = (TextView) holder.findView(R.id.tv_model);
                    TextView amountView = (TextView) holder.findView(R.id.tv_amount);
                    TextView tagsView = (TextView) holder.findView(R.id.tv_tags);
                    TextView dateView = (TextView) holder.findView(R.id.tv_checkdate);
                    View divider = holder.findView(R.id.divider);
                    View noPaddingDivider = holder.findView(R.id.divider_no_padding);
                    // The last row swaps in the divider without padding.
                    if (position == billList.size() - 1) { // 最后一行
                        divider.setVisibility(View.GONE);
                        noPaddingDivider.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                        noPaddingDivider.setVisibility(View.GONE);
                    }
                    CarInfo carInfo = bill.carInfo;
                    // With no carInfo, the car number and model views are left untouched.
                    if (carInfo != null) {
                        carNumView.setText(carInfo.carNumber);
                        ModelDetail modelDetail = carInfo.modelDetail;
                        if (modelDetail != null) {
                            modelView.setText(modelDetail.description);
                        } else if (!TextUtils.isEmpty(carInfo.type)) {
                            modelView.setText(bill.carInfo.type);
                        } else {
                            modelView.setText("");
                        }
                    }
                    if (!TextUtils.isEmpty(bill.checkDate)) {
                        dateView.setText(DateUtils.formatDotDateTimeMinute(bill.checkDate));
                    }
                    if (!TextUtils.isEmpty(bill.serviceCategoryNames)) {
                        tagsView.setVisibility(View.VISIBLE);
                        tagsView.setText(bill.serviceCategoryNames);
                    } else {
                        // INVISIBLE rather than GONE keeps the tag space, so rows keep the same
                        // height.
                        tagsView.setVisibility(View.INVISIBLE);
                    }
                    // Goods show goodsTotal; any other item type shows serviceItemTotal. An empty
                    // total shows "¥0".
                    if ("0".equals(itemType)) {
                        if (!TextUtils.isEmpty(bill.goodsTotal)) {
                            amountView.setText("¥" + MoneyUtils.stripTrailingZeros(bill.goodsTotal));
                        } else {
                            amountView.setText("¥0");
                        }
                    } else {
                        if (!TextUtils.isEmpty(bill.serviceItemTotal)) {
                            amountView.setText("¥" + MoneyUtils.stripTrailingZeros(bill.serviceItemTotal));
                        } else {
                            amountView.setText("¥0");
                        }
                    }
                }
            };
            listView.setAdapter(billAdapter);
        }
    }

    private void loadBills() {
        // Offset of the page. For example, pageIndex 2 gives start 20 with max 10, which is rows
        // 20 to 29.
        final int start = pageIndex * PAGE_SIZE;
        BillListRequest request = new BillListRequest();
        request.start = start;
        request.max = PAGE_SIZE;
        request.states = new ArrayList<>();
        request.states.add("1");

        request.checkDateStartTime = startTime + " 00:00:00";
        request.checkDateEndTime = endTime + " 23:59:59";
        // With no category extra, no goods or service filter is sent.
        if (category != null) {
            if ("0".equals(itemType)) {
                request.goodsIds = new ArrayList<>();
                request.goodsIds.add(category.goodsId);
            } else {
                request.serviceIds = new ArrayList<>();
                request.serviceIds.add(category.serviceItemId);
            }
        }

        BillListTask task = new BillListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<BillResult>>>() {
            @Override
            public void onPreExecute() {
                // The full-screen loading view appears only for the first page. Later pages use
                // the pull footer.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<BillResult>> response) {
                // Loading state and the pull footer are reset before any branch, so the footer
                // always closes.
                loadingLayout.setVisibility(View.GONE);
                // 处理上下拉刷新状态
                loading = false;
                listView.onRefreshComplete();

                String msg = activity.getString(R.string.data_error);
                boolean error = response == null;
                if (!error) {
                    msg = response.msg;
                    error = !response.success;
                    // pageIndex advances on every successful response, including an empty page. A
                    // failed page is requested again on the next pull.
                    if (!error) { // 请求成功
                        // 更改当前分页
                        pageIndex++;
                        String total = response.resultObject.total;
                        if (response.resultObject.rows != null && response.resultObject.rows != null
                                && response.resultObject.rows.size() > 0) { // 有数据
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            List<BillResult> billList = response.resultObject.rows;
                            bindBills(billList);
                        } else {
                            // An empty page counts as the end of data only when the adapter
                            // already holds exactly total rows. total must be numeric here. Any
                            // other empty result shows the empty view.
                            if (billAdapter != null && billAdapter.getCount() == Integer.valueOf(total)) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                if (error) {
                    // 如果第一页加载失败
                    if (pageIndex == 0) {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_bill_list;
    }

    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {

    }

    private void setListener() {
        // Pulling works only from the end, so a pull loads the next page and never reloads from
        // the top.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading) { // 正在请求时页脚拉，不重新发起请求
                return;
            }
            loadBills();
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is one ahead of the adapter index in this list.
            BillResult item = (BillResult) billAdapter.getItem(position - 1);
            if (item == null) {
                return;
            }

            // Only billId is filled in the detail passed on.
            BillDetailResult finalBill = new BillDetailResult();
            finalBill.billId = item.billId;

            // Opening the detail requires "224" in the ACL set. Otherwise a "no permission" toast
            // is shown.
            if (UserSession.getAclSet().contains("224")) {
                ActivityNavigator.openReceptionRecordDetailDefault(activity, finalBill, false, false);
            } else {
                ToastUtils.showSampleToast(activity, "无权限");
            }
        }
    };
}
