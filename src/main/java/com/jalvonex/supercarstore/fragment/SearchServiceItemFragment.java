/*
 * Lets the user search services by keyword and pick one, returning it to the host activity as a
 * GoodServiceItem result. Queries go through ServiceQueryTask ten rows at a time. Every text
 * change or clear cancels a running query and restarts from page 0, and pulling up loads the next
 * page. Each returned row is mapped to a GoodServiceItem, given an id with the "SERVICE" prefix,
 * and appended to the adapter. Tapping a row returns the item at once or, for a cloud-only
 * service, first downloads it through DownloadLocalServiceTask and returns the downloaded copy.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.AddServiceItemSearchAct;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrService;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import org.android.tools.Toast.ToastUtils;
import app.task2.DownloadLocalServiceTask;
import app.task2.ServiceQueryTask;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;

/**
 * 搜索服务子项
 */
@SuppressLint("ValidFragment")
public class SearchServiceItemFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = SearchServiceItemFragment.class.getSimpleName();
    private LinearLayout rootLayout;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private PullToRefreshListView listView;
    private TextView searchButton;
    /**
     * Null until the first non-empty page arrives after init. The first page creates it and later
     * pages append to it.
     */
    private ViewHolderAdapter<GoodServiceItem> adapter;
    /**
     * Zero-based page index. It advances on every successful query response, even an empty one,
     * and init resets it to 0.
     */
    private int page = 0;

    private Activity activity;
    /**
     * Taken from the host activity's intent and sent as the query's cardId only when non-empty.
     */
    private String cardId;
    private String carId;
    private AddServiceItemSearchAct.AddCallback callback;

    /**
     * Read from the intent with a default of 0 and put unchanged into every result intent, so the
     * caller can tell which slot the chosen item fills.
     */
    private int quickAddItemPos;// 快速添加商品的位置
    private CommonFilterSelectGoodsInfo filterInfo;

    /**
     * Pull-up paging handler. It does nothing while a query is in flight, so one page is never
     * requested twice at once.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (isLoading()) {
                return;
            }
            queryServices();
        }

    };

    /**
     * True between a query's pre-execute and post-execute steps. The text and clear listeners
     * reset it themselves when they cancel a query.
     */
    private boolean loading = false;

    /**
     * Latest query task, kept so that the search listeners can cancel it.
     */
    private ServiceQueryTask queryTask;

    /**
     * The callback is needed by the empty-result branch of queryServices, so it must not be null
     * when that branch is reached.
     */
    public SearchServiceItemFragment(AddServiceItemSearchAct.AddCallback callback) {
        this.callback = callback;
    }

    /**
     * 生成请求
     */
    private void queryServices() {
        GoodsServiceRequest request = new GoodsServiceRequest();
        // The request uses the current keyword each time, so a later page asks for the same search
        // as page 0 only if the text has not changed.
        request.key = searchEdit.getKeyword();
        request.categoryId = "";
        request.brandId = "";
        if(!TextUtils.isEmpty(cardId)){
            request.cardId = cardId;
        }
        // Ten rows per page: page 1 asks for start 10, max 10.
        request.start = page * 10;
        request.max = 10;
        queryTask = new ServiceQueryTask(activity, new TaskListener<ResponseResult<ServiceQueryResult>>() {

            @Override
            public void onPreExecute() {
                // Only the first page shows the full loading layout.
                if (0 == page) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<ServiceQueryResult> result) {
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                // The network failure text stays only when result is null; otherwise the server
                // msg replaces it.
                String errMsg = activity.getString(R.string.network_fail);
                loading = false;
                boolean success = false;
                if (null != result) {
                    errMsg = result.msg;
                    if (result.success) {
                        success = true;
                        // The page advances before the rows are checked, so an empty successful
                        // response still moves the next request forward.
                        page++;
                        ServiceQueryResult resultObject = result.resultObject;
                        String total = null != resultObject ? resultObject.total : null;
                        if (null != resultObject && resultObject.rows.size() > 0) {
                            ArrayList<ServiceBillDetail> rows = result.resultObject.rows;
                            emptyLayout.setVisibility(View.GONE);
                            convertBillDetails(rows);
                        }else if(adapter != null && null != total && adapter.getCount() > 0){
                            Toast.makeText(activity,"没有更多了",Toast.LENGTH_SHORT).show();
                        } else {
                            // Reached when the first page is empty. The callback fires before the
                            // empty view is shown.
                            callback.onAdd();
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // This covers a null result and result.success being false. A failure on page 0
                // also shows the empty view.
                if (!success) {
                    if (0 == page) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

        });
        queryTask.setRequest(request);
        // The query task is pointed at this API path each time a request is built.
        queryTask.setApiPath("/service/queryV7_1_0");
        queryTask.execute();
    }


    private void reloadAfterSearch() {
        // Every keyword change, whether the keyword is empty or not, restarts the search from the
        // first page.
        if (TextUtils.isEmpty(searchEdit.getKeyword().toString())) {
            init();
        } else {
            init();
        }
    }

    /**
     * 初始化视图
     */
    private void findViews(View parentView) {
        rootLayout = (LinearLayout) parentView.findViewById(R.id.ll_root);
        searchEdit = (ClearEditTextForSearch) parentView.findViewById(R.id.search_integrate);
        loadingLayout = (LinearLayout) parentView.findViewById(R.id.ll_progress);
        emptyLayout = (LinearLayout) parentView.findViewById(R.id.ll_empty);
        searchButton = (TextView) parentView.findViewById(R.id.tv_content);
        listView = (PullToRefreshListView) parentView.findViewById(R.id.lv_content);
    }

    private void init() {
        page = 0;
        adapter = null;
        queryServices();
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearSearchListener);
        searchEdit.setOnSearchTextChangedListener(searchTextListener);
        emptyLayout.setOnClickListener(this);
        // Only pulling up from the end of the list triggers a refresh here, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
        // The search button and the empty layout both go to this fragment's onClick.
        searchButton.setOnClickListener(this);
    }

    /**
     * 根据服务下载到本地
     *
     */
    private void downloadServiceItem(final GoodServiceItem item) {
        DownloadToLocalGoodsOrServiceRequest request = new DownloadToLocalGoodsOrServiceRequest();
        // The request carries a single cloud entry built from the tapped row.
        request.cloudDatas = new ArrayList<>();
        DownloadToLocalGoodsOrService cloudData = new DownloadToLocalGoodsOrService();
        if(!TextUtils.isEmpty(item.cloudServiceId)){
            cloudData.cloudServiceItemId = item.cloudServiceId;
        }
        // When both ids are non-empty, cloudServiceItemId is the one the request keeps because it
        // is assigned last.
        if(!TextUtils.isEmpty(item.cloudServiceItemId)){
            cloudData.cloudServiceItemId = item.cloudServiceItemId;
        }
        request.cloudDatas.add(cloudData);
        DownloadLocalServiceTask task = new DownloadLocalServiceTask(activity, new TaskListener<ResponseResult<List<ServiceBillDetail>>>() {

            @Override
            public void onPreExecute() {
                // The progress dialog blocks the list until the download answers and is dismissed
                // first thing in onPostExecute.
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<List<ServiceBillDetail>> result) {
                dismissProgressDialog();
                String errMsg = activity.getString(R.string.network_fail);
                boolean success = false;
                if (null != result) {
                    errMsg = result.msg;
                    if (result.success) {
                        success = true;
                        // Only the first returned detail is used. A successful but empty reply
                        // closes nothing and shows no toast.
                        if(null != result.resultObject && result.resultObject.size() > 0){
                            ServiceBillDetail billDetail = result.resultObject.get(0);
                            GoodServiceItem item = new GoodServiceItem();
                            // The downloaded item's itemId comes from the local serviceId, so the
                            // returned item is no longer cloud-only.
                            item.itemId = billDetail.serviceId;
                            item.itemCode = billDetail.serviceItemCode;
                            item.itemName = billDetail.name;
                            item.thumbnail = billDetail.thumbnail;
                            item.itemType = "1";//服务
                            item.num = billDetail.num;
                            item.price = billDetail.price;
                            Intent intent = new Intent();
                            intent.putExtra("GoodServiceItem", item);
                            intent.putExtra("quickAddItemPos", quickAddItemPos);
                            // The chosen item and quickAddItemPos go back to the caller, then the
                            // host activity closes.
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }
                }
                if (!success) {
                    ToastUtils.showSampleToast(activity, errMsg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void convertBillDetails(List<ServiceBillDetail> rows) {
        List<GoodServiceItem> list = new ArrayList<>();
        for (ServiceBillDetail billDetail : rows) {
            GoodServiceItem item = new GoodServiceItem();
            // itemId prefers serviceItemId and falls back to serviceId. If both are empty, it
            // stays unset, which makes a row with a cloud id go through the download path on tap.
            if (!TextUtils.isEmpty(billDetail.serviceItemId)) {
                item.itemId = billDetail.serviceItemId;
            } else if (!TextUtils.isEmpty(billDetail.serviceId)) {
                item.itemId = billDetail.serviceId;
            }
            item.itemCode = billDetail.serviceItemCode;
            item.itemName = billDetail.name;
            item.thumbnail = billDetail.thumbnail;
            item.itemType = "1";//服务
            item.num = billDetail.num;
            // The row's cloud id is kept as cloudServiceId, which drives the cloud icon and the
            // tap behaviour.
            item.cloudServiceId = billDetail.cloudServiceItemId;
            item.remark = billDetail.remark;
            item.price = billDetail.price;
            list.add(item);
        }
        showItems(prefixIds(list));
    }

    private void showItems(List<GoodServiceItem> list) {
        // Later pages are appended to the existing adapter. After init the adapter is null, so a
        // new one is built and set on the list.
        if (null != adapter) {
            adapter.addItems(list);
        } else {
            adapter = new ViewHolderAdapter<GoodServiceItem>(activity, list, R.layout.global_service_item_list_item_v2) {

                @Override
                public void convert(ViewHolder holder, final GoodServiceItem item, int position) {
                    LinearLayout selectedLayout = (LinearLayout) holder.findView(com.jalvonex.supercarstore.R.id.select_store_room_location_act_id);
                    TextView infoTV = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.desc_text);
                    ImageView privilege = (ImageView) holder.findView(com.jalvonex.supercarstore.R.id.iv_card);
                    ImageView cloud = (ImageView) holder.findView(com.jalvonex.supercarstore.R.id.iv_cloud_2);
                    TextView type = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.type_2);
                    TextView name = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.client_name_2);
                    TextView code = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.code_text_2);
                    TextView priceLabelTV = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.price_label_tv);
                    TextView price = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.tv_item_total);

                    ImageView trash = (ImageView) holder.findView(com.jalvonex.supercarstore.R.id.iv_edit_2);
                    ImageView downLoad = (ImageView) holder.findView(com.jalvonex.supercarstore.R.id.down_load);
                    LinearLayout infoLayout = (LinearLayout) holder.findView(com.jalvonex.supercarstore.R.id.layout_num);
                    ImageView memberIcon = (ImageView) holder.findView(com.jalvonex.supercarstore.R.id.member_icon);
                    TextView tagNameTV = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.tv_num_2);
                    ImageView markIcon = (ImageView) holder.findView(com.jalvonex.supercarstore.R.id.increase_img);
                    TextView extraTV = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.extra_tv);
                    LinearLayout btnLayout = (LinearLayout) holder.findView(com.jalvonex.supercarstore.R.id.btn_layout);
                    LinearLayout tipLayout = (LinearLayout) holder.findView(com.jalvonex.supercarstore.R.id.stock_info_layout);
                    TextView remark = (TextView) holder.findView(com.jalvonex.supercarstore.R.id.remark_2);
                    View horizontalLine =  holder.findView(com.jalvonex.supercarstore.R.id.divider1);
                    View horizontalLine2 =  holder.findView(com.jalvonex.supercarstore.R.id.divider2);
                    // The row at the last index of the list captured when the adapter was created
                    // shows divider2 instead of divider1.
                    if (position == list.size() - 1) {
                        horizontalLine.setVisibility(View.GONE);
                        horizontalLine2.setVisibility(View.VISIBLE);
                    } else {
                        horizontalLine.setVisibility(View.VISIBLE);
                        horizontalLine2.setVisibility(View.GONE);
                    }

                    // The privilege icon shows when there is a positive discount or any member
                    // price.
                    if ((item.discount > 0) || !TextUtils.isEmpty(item.memberPrice)) {// 有优惠
                        privilege.setVisibility(View.VISIBLE);
                    } else {// 没有优惠
                        privilege.setVisibility(View.GONE);
                    }
                    if(!TextUtils.isEmpty(item.cloudServiceId)){ // 云端服务
                        cloud.setVisibility(View.VISIBLE);
                    }else{
                        cloud.setVisibility(View.GONE);
                    }
                    if (item.cloudGoodsTypeOption != null) {
                        type.setText(item.cloudGoodsTypeOption.getDesc());
                        type.setVisibility(View.VISIBLE);
                    }else{
                        type.setVisibility(View.GONE);
                    }
                    // Text containing a closing font tag is turned into a styled span. If the
                    // helper returns null, the view keeps whatever text it already had.
                    if (!TextUtils.isEmpty(item.itemName) &&item.itemName.contains("</font>")) {
                        SpannableString span = TextFormatUtils.highlightRedText(item.itemName);
                        if (span != null) {
                            name.setText(span);
                        }
                    } else {
                        name.setText(item.itemName);
                    }
                    if (!TextUtils.isEmpty(item.itemCode) && item.itemCode.contains("</font>")) {
                        SpannableString span = TextFormatUtils.highlightRedText(item.itemCode);
                        if (span != null) {
                            code.setText(span);
                        }
                    } else {
                        code.setText(item.itemCode);
                    }
                    // The price is set here and then set again below, where the fallback order is
                    // decided.
                    price.setText(DecimalUtils.stripTrailingZeros(item.price));
                    tipLayout.setVisibility(View.GONE);
                    downLoad.setVisibility(View.GONE);
                    selectedLayout.setBackgroundResource(R.drawable.percent_background_item);
                    selectedLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A row with a cloud id but no local itemId is downloaded first; every
                            // other row is returned directly.
                            if(!TextUtils.isEmpty(item.cloudServiceId)&& TextUtils.isEmpty(item.itemId)) {
                                downloadServiceItem(item);
                            }else{
                                Intent intent = new Intent();
                                intent.putExtra("GoodServiceItem", item);
                                intent.putExtra("quickAddItemPos", quickAddItemPos);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        }
                    });

                    priceLabelTV.setVisibility(View.VISIBLE);
                    price.setVisibility(View.VISIBLE);
                    // Price fallback order: price first, then referencePrice. If neither is
                    // present, both the label and the value are hidden.
                    if (!TextUtils.isEmpty(item.price)) {
                        price.setText(DecimalUtils.stripTrailingZeros(item.price));
                    } else if (!TextUtils.isEmpty(item.referencePrice)) {
                        price.setText(DecimalUtils.stripTrailingZeros(item.referencePrice));
                    } else {
                        priceLabelTV.setVisibility(View.GONE);
                        price.setVisibility(View.GONE);
                    }
                }

            };
            listView.setAdapter(adapter);

        }

    }

    private void readArguments() {
        // Arguments are read from the host activity's intent, not from fragment arguments, so
        // activity must already be assigned.
        cardId = this.activity.getIntent().getStringExtra("cardId");
        carId = this.activity.getIntent().getStringExtra("carId");
        quickAddItemPos = this.activity.getIntent().getIntExtra("quickAddItemPos", 0);
        searchEdit.getEditText().setHint("搜索服务");
    }

    /*
     * 搜索内容改变，有删除，有新增，有修改
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void afterTextChanged(Editable s) {
            // The running query is cancelled and the flag cleared before the new search starts, so
            // pull-up paging is not left blocked.
            if (isLoading()) {
                queryTask.cancel(true);
                loading = false;
            }
            reloadAfterSearch();
        }
    };

    /*
     * 清空搜索框
     */
    private ClearEditTextForSearch.OnClearListener clearSearchListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            // Clearing the box works like a text change: cancel any running query, then reload
            // page 0 with the now empty keyword.
            if (isLoading()) {
                queryTask.cancel(true);
                loading = false;
            }
            init();
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.global_service_search_v2_fragment;
    }

    @Override
    protected void initView(View view) {
        // activity must be set before readArguments and init, and views must be found before
        // listeners attach or the first query runs.
        activity = getActivity();
        findViews(view);
        setListener();
        readArguments();
        init();
    }

    @Override
    public void onClick(View v) {
        // Clicks from views whose ids match none of these branches do nothing.
        int id = v.getId();
        if (id == R.id.tv_right) {
            ActivityNavigator.openCommonFilterSelectGoods(activity, "2",filterInfo,false,false);
        } else if (id == R.id.tv_content) {
            String keyword = getSearchText();
            // The search button opens the cloud service list with the current text and the same
            // quickAddItemPos.
            ActivityNavigator.openAddCloudServiceListByPosition(activity,true,quickAddItemPos,keyword);
        } else if (id == R.id.tv_back) {
            activity.finish();
        }
    }

    // 为服务项生成带 "SERVICE" 前缀的 id
    public List<GoodServiceItem> prefixIds(List<GoodServiceItem> list) {
        for(GoodServiceItem item : list){
            item.id = "SERVICE"+item.itemId;
        }
        return list;
    }

    /**
     * Reads the raw text of the inner edit text rather than the value from getKeyword.
     */
    public String getSearchText() {
        return searchEdit.getEditText().getText().toString();
    }
    private boolean isLoading(){
        return loading;
    }
}
