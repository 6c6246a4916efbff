/*
 * Shows a paged, searchable list of inventory goods and returns the one the user picks to the host
 * activity as an activity result. Typing in or clearing the search box resets to page zero and
 * queries again, and pulling up at the end of the list fetches the next page of ten. The task
 * callbacks and the listeners share pageIndex and isLoading. Each page of InventoryGoodsItem rows
 * is mapped to GoodServiceItem, given a GOODS-prefixed id and shown through a single adapter.
 * Picking a local item returns it at once, while a cloud item is first downloaded through
 * DownloadGoodsTask and the returned detail is sent back instead.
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
import com.jalvonex.supercarstore.activity.AddGoodsItemSearchAct;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrService;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryGoodsItem;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.MemberPriceGoods;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import org.android.tools.Toast.ToastUtils;
import app.task2.DownloadGoodsTask;
import app.task2.InventoryGoodsListTask;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;

@SuppressLint("ValidFragment")
public class GoodsItemSearchFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = GoodsItemSearchFragment.class.getSimpleName();
    private LinearLayout rootLayout;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private PullToRefreshListView listView;
    private ViewHolderAdapter<GoodServiceItem> adapter;
    private TextView searchView;
    /**
     * Optional member card and car ids from the host intent; each is added to a request only when
     * it is non-empty.
     */
    private String cardId,carId;
    /**
     * Counts pages loaded successfully since the last reset; it sets the request offset and
     * decides whether a failed or empty result shows the empty view.
     */
    private int pageIndex = 0;
    /**
     * True from a query's onPreExecute until its onPostExecute or a cancel; it stops pull-up from
     * starting a second, overlapping query.
     */
    private boolean isLoading = false;
    /**
     * Notified through onAdd when a successful search returns no rows and nothing is already
     * listed.
     */
    private AddGoodsItemSearchAct.OnItemAddListener callback;
    /**
     * Taken from the host intent and put back unchanged into every result intent alongside the
     * chosen item.
     */
    private int quickAddItemPos;
    /**
     * Holds the latest inventory query so the search listeners can cancel it.
     */
    private InventoryGoodsListTask queryTask;
    private Activity activity;

    /**
     * Pull-up handler: ignored while a query runs, otherwise it loads the page at the current
     * pageIndex.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>(){
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if(!isLoading){
                requestInventory();
            }
        }
    };

    public GoodsItemSearchFragment(AddGoodsItemSearchAct.OnItemAddListener callback){
        this.callback = callback;
    }

    @Override
    protected int getContentView() {
        return R.layout.a_goods_item_search_act;
    }

    @Override
    protected void initView(View paramView) {
        // Order matters: the views must be found before listeners and the hint are set, and the
        // intent ids must be read before init builds the first request.
        activity = getActivity();
        findViews(paramView);
        setListener();
        readArguments();
        init();
    }

    private void readArguments(){
        // Reads from the host activity's intent, not fragment arguments; quickAddItemPos defaults
        // to 0 when absent.
        Intent intent = activity.getIntent();
        cardId = intent.getStringExtra("cardId");
        carId = intent.getStringExtra("carId");
        quickAddItemPos = intent.getIntExtra("quickAddItemPos",0);
        searchEdit.getEditText().setHint("搜索商品");
    }

    /**
     * 请求库存中的商品
     */
    private void requestInventory() {
        queryTask = new InventoryGoodsListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<InventoryGoodsItem>>>() {
            @Override
            public void onPreExecute() {
                // Only the first page shows the full loading view; later pages keep the already
                // loaded rows visible while loading.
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
            public void onPostExecute(ResponseResult<CommonRowsResult<InventoryGoodsItem>> result) {
                // Loading state is cleared whatever the outcome, so a failed page can be retried
                // by pulling up again.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                isLoading = false;
                boolean isValid = false;
                // The generic server error text is used only when there is no result at all;
                // otherwise the server's msg replaces it.
                String errorHint = activity.getString(R.string.server_response_error);
                if(result != null){
                    errorHint = result.msg;
                    if(result.success){
                        // Advances only on success, so a failed page is requested again at the
                        // same offset.
                        pageIndex++;
                        isValid = true;
                        // Three outcomes: new rows are appended; no rows after earlier pages just
                        // reports that there is no more; no rows on an empty list shows the empty
                        // view and notifies the listener.
                        if(result.resultObject != null && result.resultObject.rows.size() > 0){
                            List<InventoryGoodsItem> items = result.resultObject.rows;
                            emptyLayout.setVisibility(View.GONE);
                            convertInventoryItems(items);
                        }else if(adapter != null && adapter.getCount() > 0){
                            Toast.makeText(activity,"没有更多了",Toast.LENGTH_SHORT).show();
                        }else{
                            emptyLayout.setVisibility(View.VISIBLE);
                            callback.onAdd();
                        }
                    }
                }
                if(!isValid){
                    // A failure on the first page shows the empty view; on later pages the rows
                    // already loaded stay.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity,errorHint,Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request is built here, so it captures the search text and pageIndex as they are at
        // this moment.
        queryTask.setRequest(buildInventoryRequest());
        queryTask.setPath("/goods/listGoodsInventoryWithCloudData");
        queryTask.execute();
    }

    /**
     * 搜索一个新的item,需要初始化list
     */
    private void resetSearch(){
        // Both branches restart from page 0; the text itself is read again by
        // buildInventoryRequest.
        String searchText = searchEdit.getInputText().toString();
        if(TextUtils.isEmpty(searchText)) {
            init();
        }else{
            init();
        }
    }

    private void findViews(View paramView) {
        rootLayout = (LinearLayout) paramView.findViewById(R.id.ll_root);
        searchEdit = (ClearEditTextForSearch) paramView.findViewById(R.id.et_search);
        loadingLayout = (LinearLayout) paramView.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) paramView.findViewById(R.id.ll_empty);

        searchView = (TextView) paramView.findViewById(R.id.tv_search);
        listView = (PullToRefreshListView) paramView.findViewById(R.id.listView);
    }

    /**
     * Dropping the adapter makes the next successful page create a new one and replace the list,
     * rather than append to the old results.
     */
    private void init() {
        pageIndex = 0;
        adapter = null;
        requestInventory();
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);//清除搜索文字状态监听
        searchEdit.setOnSearchTextChangedListener(searchWatcher);//搜索文字变化监听
        // Only pull-from-end is enabled, so a refresh always means loading the next page, never
        // reloading the first.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//加载更多
        listView.setOnRefreshListener(onRefreshListener);//上拉加载listener
        searchView.setOnClickListener(this);
    }

    /**
     * 用户点击云端商品的处理
     */
    private void downloadGoodsItem(final GoodServiceItem serviceItem){
        // Wraps the single picked cloud item in a one-element list, carrying its cloud ids and its
        // local item id.
        DownloadToLocalGoodsOrServiceRequest request = new DownloadToLocalGoodsOrServiceRequest();
        request.cloudDatas = new ArrayList<>();
        DownloadToLocalGoodsOrService data = new DownloadToLocalGoodsOrService();
        data.cloudGoodsId = serviceItem.cloudGoodsId;
        data.cloudTagId = serviceItem.cloudTagId;
        data.goodsId = serviceItem.itemId;
        request.cloudDatas.add(data);
        if(!TextUtils.isEmpty(carId))
            request.carId = carId;
        DownloadGoodsTask task = new DownloadGoodsTask(activity, new TaskListener<ResponseResult<List<GoodsBillDetail>>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<GoodsBillDetail>> result) {
                dismissProgressDialog();
                boolean isValid = false;
                String errorHint = activity.getString(R.string.server_response_error);
                if(result != null){
                    errorHint = result.msg;
                    if(result.success){
                        isValid = true;
                        // Only the first returned detail is used; it is mapped to a goods item
                        // (type "0") and returned just as a local pick would be.
                        if(result.resultObject != null && result.resultObject.size() > 0) {
                            GoodsBillDetail goodsDetail = result.resultObject.get(0);
                            GoodServiceItem item = new GoodServiceItem();
                            item.itemId = goodsDetail.goodsId;
                            item.alias = goodsDetail.alias;
                            item.itemCode = goodsDetail.goodsCode;
                            item.inventoryNum = goodsDetail.inventoryNum;
                            item.itemName = goodsDetail.goodsName;
                            item.thumbnail = goodsDetail.thumbnail;
                            item.itemType = "0";
                            item.num = goodsDetail.num;
                            item.price = goodsDetail.price;
                            Intent intent = new Intent();
                            intent.putExtra("GoodServiceItem", item);
                            intent.putExtra("quickAddItemPos",quickAddItemPos);
                            // Hands the item and quickAddItemPos back to the caller, then closes
                            // the screen.
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }
                }
                // A success with an empty list still counts as valid, so no toast appears and the
                // screen stays open.
                if(!isValid){
                    ToastUtils.showSampleToast(activity,errorHint);
                }
            }
        });
        task.setDownloadRequest(request);
        task.execute();
    }

    /**
     * Goods fields and member-price fields are copied only when their sub-object is non-null,
     * while inventoryNum is always taken from the row itself.
     */
    private void convertInventoryItems(List<InventoryGoodsItem> items){
        List<GoodServiceItem> modelItems = new ArrayList<>();
        for(InventoryGoodsItem item : items){
            GoodServiceItem modelItem = new GoodServiceItem();
            if(item.goods != null){
                GoodsBillDetail goods = item.goods;
                modelItem.itemId = goods.goodsId;
                modelItem.alias = goods.alias;
                modelItem.itemCode = goods.goodsCode;
                modelItem.itemName = goods.goodsName;
                modelItem.thumbnail = goods.thumbnail;
                modelItem.itemType = "0";
                modelItem.num = goods.num;
                modelItem.cloudGoodsId = goods.cloudGoodsId;
                modelItem.cloudTagId = goods.cloudTagId;
                modelItem.referencePrice = goods.referencePrice;
                modelItem.remark = goods.remark;
                modelItem.price = goods.price;
            }
            modelItem.inventoryNum = item.inventoryNum;
            if(item.memberPriceInfo != null){
                MemberPriceGoods memberPriceGoods = item.memberPriceInfo;
                modelItem.cardId = memberPriceGoods.cardId;
                modelItem.discount = memberPriceGoods.discount;
                modelItem.memberPrice = memberPriceGoods.price;
            }
            modelItems.add(modelItem);
        }
        // Ids are assigned before display, so every listed item carries its GOODS-prefixed id into
        // the result intent.
        showGoodsItems(assignItemIds(modelItems));
    }

    private void showGoodsItems(List<GoodServiceItem> goodsItems) {

        // An existing adapter means this is a later page and the rows are appended; otherwise a
        // new adapter is created and attached to the list.
        if (adapter != null) {
            adapter.addItems(goodsItems);
        } else {
            adapter = new ViewHolderAdapter<GoodServiceItem>(activity, goodsItems, R.layout.goods_service_item_layout) {
                @Override
                public void convert(final ViewHolder viewHolder, final GoodServiceItem item, int position) {
                    LinearLayout paddingLayout = (LinearLayout) viewHolder.findView(R.id.paddingLayout);
                    TextView inventoryView= (TextView) viewHolder.findView(R.id.inventoryRight);
                    ImageView mVipView = (ImageView) viewHolder.findView(R.id.mVipIri);
                    final ImageView tbStatusView = (ImageView) viewHolder.findView(R.id.tbStatus);
                    TextView goodsTypeTextView = (TextView) viewHolder.findView(R.id.goods_type_text);
                    TextView serviceNameTextView = (TextView) viewHolder.findView(R.id.goods_name_text);
                    TextView itemCreateTextView = (TextView) viewHolder.findView(R.id.goods_createtime_text);
                    final TextView originalPriceTextView = (TextView) viewHolder.findView(R.id.goods_price_text);
                    final ImageView cloudView = (ImageView) viewHolder.findView(R.id.cloudView);
                    final ImageView thumbnailView = (ImageView) viewHolder.findView(R.id.goods_pic);
                    final LinearLayout inventoryLayout = (LinearLayout) viewHolder.findView(R.id.inventoryLayout);
                    final TextView inventoryView1 = (TextView) viewHolder.findView(R.id.inventoryNumText);
                    final View top = viewHolder.findView(R.id.top);
                    final View bottom = viewHolder.findView(R.id.bottom);

                    // 设置上下分割线
                    if(goodsItems.size() - 1 == position){
                        top.setVisibility(View.GONE);
                        bottom.setVisibility(View.VISIBLE);
                    }else{
                        top.setVisibility(View.VISIBLE);
                        bottom.setVisibility(View.GONE);
                    }

                    // The VIP badge shows for any member discount above zero or any member price.
                    if(item.discount > 0 || !TextUtils.isEmpty(item.memberPrice)){
                        mVipView.setVisibility(View.VISIBLE);
                    }else{
                        mVipView.setVisibility(View.GONE);
                    }

                    // Either kind of cloud id marks the item as cloud-sourced; the same test
                    // decides on click whether it must be downloaded first.
                    if(!TextUtils.isEmpty(item.cloudTagId) || !TextUtils.isEmpty(item.cloudGoodsId)){
                        cloudView.setVisibility(View.VISIBLE);
                    }else{
                        cloudView.setVisibility(View.GONE);
                    }

                    if (item.cloudGoodsTypeOption != null) {
                        goodsTypeTextView.setText(item.cloudGoodsTypeOption.getDesc());
                        goodsTypeTextView.setVisibility(View.VISIBLE);
                    } else {
                        goodsTypeTextView.setVisibility(View.GONE);
                    }

                    // Requests ask for highlighting, so matched text can arrive wrapped in font
                    // tags and is turned into a span; if no span comes back, the text view is left
                    // unchanged.
                    if(!TextUtils.isEmpty(item.itemName) && item.itemName.contains("</font>")){
                        SpannableString mSpannableString = HtmlTextUtils.highlightRedText(item.itemName);
                        if (mSpannableString != null) {
                            serviceNameTextView.setText(mSpannableString);
                        }
                    }else{
                        serviceNameTextView.setText(item.itemName);
                    }

                    if(!TextUtils.isEmpty(item.itemCode) && item.itemCode.contains("</font>")){
                        SpannableString mSpannableString = HtmlTextUtils.highlightRedText(item.itemCode);
                        if (mSpannableString != null) {
                            itemCreateTextView.setText(mSpannableString);
                        }
                    }else{
                        itemCreateTextView.setText(item.itemCode);
                    }

                    originalPriceTextView.setText(item.price);
                    // Goods (type "0") show their stock count; type "1" hides the stock layout
                    // with INVISIBLE, so its space stays reserved.
                    if ("0".equals(item.itemType)) {
                        inventoryLayout.setVisibility(View.VISIBLE);
                        inventoryView1.setText(MoneyUtils.formatFloat(Float.valueOf(item.inventoryNum)));
                        inventoryView.setVisibility(View.VISIBLE);
                    } else if ("1".equals(item.itemType)) {
                        inventoryLayout.setVisibility(View.INVISIBLE);
                        inventoryView.setVisibility(View.GONE);
                    }

                    // The status icon is always hidden in this list and the row uses the normal
                    // background.
                    tbStatusView.setVisibility(View.GONE);
                    paddingLayout.setBackgroundResource(R.drawable.normal_selector);

                    paddingLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //自己添加的项目，主要传id（id是gooditemid拼接）
                            if(TextUtils.isEmpty(item.cloudGoodsId) && TextUtils.isEmpty(item.cloudTagId)){
                                Intent intent = new Intent();
                                intent.putExtra("GoodServiceItem", item);
                                intent.putExtra("quickAddItemPos",quickAddItemPos);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }else{
                                //云服务中的项目,需要从云端下载
                                downloadGoodsItem(item);
                            }
                        }
                    });

                    originalPriceTextView.setText(item.price);
                }
            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * 设置查询的协议
     */
    private InventoryRequest buildInventoryRequest(){
        // The text is read from the edit box on every request, so later pages use whatever text is
        // there when they load.
        String goodsName = searchEdit.getEditText().getText().toString();
        InventoryRequest request = new InventoryRequest();
        // Asks the server to mark matched text, which the row renderer turns into spans.
        request.needHighlight = true;
        // Pages hold 10 rows at an offset of pageIndex * 10, e.g. pageIndex 2 asks for rows 20 to
        // 29.
        request.start = pageIndex * 10;
        request.max = 10;
        request.goodsName = goodsName;
        if(!TextUtils.isEmpty(cardId)){
            request.cardId = cardId;
        }
        if(!TextUtils.isEmpty(carId)){
            request.carId = carId;
        }
        return request;
    }

    /**
     * 清除搜索框状态监听
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            // Cancels the running query and clears the flag before restarting from page 0 with the
            // emptied text.
            if(isLoading){
                queryTask.cancel(true);
                isLoading = false;
            }
            init();
        }
    };

    /**
     * 搜索框文字变化的监听
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener searchWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable paramEditable) {
            // Every text change cancels any running query and restarts at page 0, so only the
            // latest text's results build up in the list.
            if(isLoading){
                queryTask.cancel(true);
                isLoading = false;
            }
            resetSearch();
        }
    };

    @Override
    public void onClick(View v) {
        // In setListener only the search text view registers this handler; it opens the cloud
        // goods list with the current text and quickAddItemPos.
        switch (v.getId()){
            case R.id.action_cancel:
                activity.finish();
                break;
            case R.id.tv_search://搜索当前输入框的商品
                String val = getSearchText();
                ActivityNavigator.openAddCloudGoodsList(activity, null, true, quickAddItemPos, val);
                break;
        }
    }

    /**
     * 分配一个ID，用于需要选择商品
     */
    public List<GoodServiceItem> assignItemIds(List<GoodServiceItem> items) {
        for (GoodServiceItem serviceItem : items) {
            // Changes the items in place and returns the same list; e.g. itemId "12" becomes id
            // "GOODS12".
            serviceItem.id = "GOODS" + serviceItem.itemId;
        }
        return items;
    }

    /**
     * 得到搜索框的文本内容
     */
    public String getSearchText() {
        // Reads the live edit box text, which the search button passes on to the cloud list.
        return searchEdit.getEditText().getText().toString();
    }
}
