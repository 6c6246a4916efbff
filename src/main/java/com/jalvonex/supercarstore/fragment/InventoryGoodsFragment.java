/*
 * A goods picker that pages an inventory list from the server ten rows per request and lets the
 * user select goods and set a quantity and price for each. Typing in or clearing the search box
 * and tapping the no-data panel all restart from page 0 through init, which runs resetState and
 * then loadInventoryList. Pulling from the end fetches the next page, and the loading flag keeps
 * two requests from running at once. Selected goods are held in three maps, keyed by local goods
 * id, cloud goods id or cloud tag id. Row binding reads these maps to choose between an add button
 * and count controls, and each selection change refreshes the adapter and posts a recalculation
 * event. The host reads the picks through getSelectedGoods and can push filter state in with
 * setFilterInfo.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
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
import com.jalvonex.supercarstore.activity.ReceptionAddGoodsAct;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryGoodsItem;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import de.greenrobot.event.EventBus;
import permission.LocalStore;
import app.task2.InventoryGoodsListTask;
import app.task2.LastBuyerPriceTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

/**
 * Handles taps on the filter button, the cloud search button and the no-data panel itself, through
 * onClick. The int type taken from the intent changes behaviour: 4 makes rows tap-to-send, 11
 * allows only one pending goods through static fields on ReceptionAddGoodsAct, and 7 and 8 stamp a
 * time span on added goods.
 */
public class InventoryGoodsFragment extends BaseProgressFragment implements View.OnClickListener{
    private final static String TAG = InventoryGoodsFragment.class.getSimpleName();
    private ClearEditTextForSearch searchEditText;
    private LinearLayout filterButton;
    private TextView cloudSearchButton;
    private TextView totalKindsText;
    private PullToRefreshListView refreshListView;
    private LinearLayout loadingLayout;
    private LinearLayout noDataLayout;
    private LinearLayout contentLayout;
    private LinearLayout rootLayout;
    private TextView emptyCountText;
    private ViewHolderAdapter adapter;
    private Activity activity;
    /**
     * Read from the intent, defaulting to true. When it is false, row binding never makes the
     * price-correction icon of a selected row visible.
     */
    private boolean showEdit;
    private String cardId;
    private String carId;
    private String uniqueId;
    /**
     * Intent mode, defaulting to 0. Row binding and the add handler only test it against 4, 7, 8
     * and 11.
     */
    private int type;
    private CarInfo carInfo;
    /**
     * Counts the pages that loaded successfully and sets the request offset as pageIndex * 10. For
     * example, after two successful pages it is 2, so the next request starts at row 20. Only
     * resetState sets it back to 0.
     */
    private int pageIndex = 0;
    /**
     * Set true in the task's onPreExecute and false in onPostExecute, or when a search listener
     * cancels the task. The pull listener ignores pulls while it is true, so two requests never
     * ask for the same offset.
     */
    private boolean loading = false;
    /**
     * Bounds used only by the +/- buttons. A decrement that lands exactly on minCount removes the
     * goods from the selection instead of showing 0.
     */
    private int minCount = 0;
    private int maxCount = 10000;
    /**
     * Selected goods that have a non-empty goodsId, keyed by that id. The add handler puts a goods
     * into exactly one of the three maps, choosing the first non-empty id in the order goodsId,
     * cloudGoodsId, cloudTagId. updateNum and decreaseNum use the same order. The values are the
     * list items' own GoodsBillDetail objects, so later count and price edits change those objects
     * directly.
     */
    private Map<String, GoodsBillDetail> cardGoodsMap = new HashMap<>();
    /**
     * Selected goods that have no goodsId but do have a cloudGoodsId, keyed by the cloud goods id.
     */
    private Map<String, GoodsBillDetail> cloudGoodsMap = new HashMap<>();
    /**
     * Selected goods that have only a cloudTagId, keyed by it.
     */
    private Map<String, GoodsBillDetail> cloudTagMap = new HashMap<>();
    /**
     * Filter state shared with the filter screen. buildRequest overwrites its goodsName with the
     * search text on every request, and setFilterInfo replaces the whole object.
     */
    private CommonFilterSelectGoodsInfo filterInfo = new CommonFilterSelectGoodsInfo();
    //盘点数量矫正的对话框
    private QuantityInputDialog discountDialog;
    //盘点价格矫正的对话框
    private PriceCountDialog priceDialog;
    /**
     * The most recently started list request, kept so that the search listeners can cancel it
     * while loading is true.
     */
    private InventoryGoodsListTask inventoryTask;
    /**
     * When the search box is cleared, stops a page request that is still running and marks loading
     * false, then restarts from page 0 with the now-empty query.
     */
    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            if(loading) {
                inventoryTask.cancel(true);
                loading = false;
            }
            init();
        }
    };
    /**
     * Runs on every search text change, so each keystroke stops the running request and reloads
     * the list from page 0 with the new text.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            if(loading) {
                inventoryTask.cancel(true);
                loading = false;
            }
            InventoryGoodsFragment.this.onSearchTextChanged();
        }
    };
    /**
     * Fires on a pull from the end of the list, the only mode set in setListener, and loads the
     * page at the current pageIndex. Pulls are dropped while a request is running.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading){
                return;
            }
            loadInventoryList();
        }
    };


    /**
     * Looks up the views this fragment drives. The loop below hides views of the layout that this
     * screen does not use.
     */
    private void initViews(View v){
        rootLayout = v.findViewById(R.id.ll_root);
        searchEditText = v.findViewById(R.id.et_goods_name);
        totalKindsText = v.findViewById(R.id.tv_total_kinds);
        loadingLayout = v.findViewById(R.id.ll_loading_layout);
        noDataLayout = v.findViewById(R.id.ll_no_data);
        cloudSearchButton = v.findViewById(R.id.tv_cloud_data);
        contentLayout = v.findViewById(R.id.ll_content_layout);
        filterButton = v.findViewById(R.id.ll_filter);
        emptyCountText = v.findViewById(R.id.tv_empty_count);
        refreshListView = v.findViewById(R.id.pull_refresh_list);
        // GoodsInventoryFragment's views of the shared layout
        for (int stockPickerView : new int[]{R.id.et_search, R.id.ll_empty, R.id.ll_result_list, R.id.tv_empty, R.id.ll_choose, R.id.tv_total}) {
            v.findViewById(stockPickerView).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_inventory_goods;
    }

    @Override
    protected void initView(View v) {
        // The activity is cached first because readIntentArgs and every task and dialog built
        // later use it.
        activity = getActivity();
        initViews(v);
        setListener();
        // Runs before init because buildRequest needs cardId, carId, uniqueId and filterInfo from
        // here.
        readIntentArgs();
        init();
    }

    private void setListener(){
        searchEditText.setOnClearListener(searchClearListener);
        searchEditText.setOnSearchTextChangedListener(searchTextWatcher);
        noDataLayout.setOnClickListener(this);
        cloudSearchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(refreshListener);
    }

    private void readIntentArgs(){
        // A missing extra gives showEdit true, type 0 and null for the strings and carInfo. A null
        // carInfo leaves the car out of cloud search.
        showEdit = activity.getIntent().getBooleanExtra("showEdit",true);
        cardId = activity.getIntent().getStringExtra("cardId");
        carId = activity.getIntent().getStringExtra("carId");
        type = activity.getIntent().getIntExtra("type",0);
        uniqueId = activity.getIntent().getStringExtra("uniqueId");
        carInfo = (CarInfo)activity.getIntent().getSerializableExtra("carInfo");
        // Only the local goods map is cleared here. The cloud maps start empty as field
        // initialisers.
        cardGoodsMap.clear();
        searchEditText.getEditText().setHint("搜索商品名称/拼音首字母");
        // The "match this model" flag starts from the locally stored preference. buildRequest
        // later sends it and, when it is set, the car id.
        filterInfo.isMatchThisModel = LocalStore.getMatchThisModel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_filter:{
                // Opens the filter screen with the current filterInfo object and "0" as the goods
                // kind.
                ActivityNavigator.openCommonFilterSelectGoods(activity,"0",filterInfo,false,false);
            }break;
            // Builds a cloud goods query from filterInfo.goodsName, which buildRequest keeps equal
            // to the search text of the last request. The car id and car number are added only
            // when carInfo came with the intent. The live search text is also passed separately.
            case R.id.tv_cloud_data:{
                if(filterInfo != null) {
                    CommonFilterCloudGoodsInfo filterCloudGoodsInfo = new CommonFilterCloudGoodsInfo();
                    filterCloudGoodsInfo.name = filterInfo.goodsName;
                    if (carInfo != null) {
                        filterCloudGoodsInfo.carItem = new CarItem();
                        filterCloudGoodsInfo.carItem.carId = carInfo.carId;
                        filterCloudGoodsInfo.carItem.carNumber = carInfo.carNumber;
                    }
                    ActivityNavigator.openAddCloudGoodsList(activity,filterCloudGoodsInfo,false, 0,searchEditText.getEditText().getText().toString());
                }
            }
            break;
            // The no-data panel works as a retry button: a tap restarts the list from page 0.
            case R.id.ll_no_data:{
                init();
            }
            break;
        }
    }

    /**查询价格矫正的信息 */
    private void queryLastBuyerPrice(final GoodsBillDetail goodsBillDetail,final String type, final String memberPrice, final float discount, final String currentPrice, final float currentNum){
        // Asks for the last buyer price of one goods, with item type "0" and the screen's carId,
        // and always ends by opening the price dialog. On success with an item, the fetched price
        // is stored on the goods and passed along. On success without an item, the last price is
        // empty but the member price and discount are kept. On a null or failed result, the last
        // price and member price are empty and the discount is 0. The row's current price and
        // count are passed unchanged in every case.
        QueryLastBuyerPriceRequest request = new QueryLastBuyerPriceRequest();
        request.itemId = goodsBillDetail.goodsId;
        request.itemType = "0";
        request.carId = carId;
        LastBuyerPriceTask task = new LastBuyerPriceTask(activity, new TaskListener<ResponseResult<QueryLastBuyerPriceResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<QueryLastBuyerPriceResult> result) {
                dismissProgressDialog();
                activity.getString(R.string.request_failed2);
                boolean success = false;
                if(result != null) {
                    success = result.success;
                    if(success){
                        QueryLastBuyerPriceResult queryLastBuyerPriceResult = result.resultObject;
                        if(queryLastBuyerPriceResult != null && queryLastBuyerPriceResult.item != null ){
                            goodsBillDetail.lastBuyerPrice = queryLastBuyerPriceResult.item.lastBuyerPrice;
                            showPriceDialog(goodsBillDetail.goodsId,goodsBillDetail.cloudGoodsId,goodsBillDetail.cloudTagId,type,goodsBillDetail.lastBuyerPrice,memberPrice,discount,currentPrice,currentNum);
                        }else{
                            showPriceDialog(goodsBillDetail.goodsId,goodsBillDetail.cloudGoodsId, goodsBillDetail.cloudTagId,type,"",memberPrice,discount,currentPrice,currentNum);
                        }
                    }
                }
                // Covers both a null result and success == false, so the user can still edit price
                // and count without the reference values.
                if(!success){
                    showPriceDialog(goodsBillDetail.goodsId,goodsBillDetail.cloudGoodsId,goodsBillDetail.cloudTagId,type,"","",0,currentPrice,currentNum);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**构建请求的实体类 */
    private InventoryRequest buildRequest(){
        // The live search box text is the goods name query for this request.
        String goodsName = searchEditText.getEditText().getText().toString();
        InventoryRequest request = new InventoryRequest();
        // Asks the server to mark matches. The binding later turns names and codes containing
        // "</font>" into highlighted text.
        request.needHighlight = true;
        // The page size is fixed at 10. For example, pageIndex 3 gives start 30 and max 10.
        request.start = pageIndex * 10;
        request.max =  10;
        // cardId is sent only when the intent supplied a non-empty one.
        if(!TextUtils.isEmpty(cardId)){
            request.cardId = cardId;
        }
        if(filterInfo != null){
            // Writing the search text back into filterInfo keeps the cloud search button and the
            // filter screen in step with what was last queried.
            filterInfo.goodsName = goodsName;
            request.goodsName = goodsName;
            request.goodsCode = filterInfo.goodsCode;
            request.matchCarType = filterInfo.matchCarType;
            request.categoryId = filterInfo.categoryId;
            request.inventoryFilterType = filterInfo.inventoryFilterType;
            request.isMatchThisModel = filterInfo.isMatchThisModel;
            // The car id is attached only when matching the model is on and uniqueId is non-empty.
            // The presence of carId itself is not checked.
            if(filterInfo.isMatchThisModel && !TextUtils.isEmpty(uniqueId)){
                request.carId = carId;
            }
        }
        return  request;
    }

    private void loadInventoryList(){
        // Builds a new task for every page, so inventoryTask always refers to the latest request.
        inventoryTask = new InventoryGoodsListTask(activity, new TaskListener<ResponseResult<CommonRowsResult<InventoryGoodsItem>>>() {
            @Override
            public void onPreExecute() {
                // The full-screen loading panel appears only for the first page. Later pages keep
                // the list visible while the pull indicator spins.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                noDataLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<InventoryGoodsItem>> result) {
                // Whatever the outcome, this hides the loading panel, ends the pull gesture and
                // clears the loading flag, so the next pull is accepted.
                loadingLayout.setVisibility(View.GONE);
                refreshListView.onRefreshComplete();
                loading = false;
                // Falls back to the generic request-failed string, which is shown only when the
                // result is null. Otherwise the server's msg is used.
                String msg = activity.getString(R.string.request_failed2);
                boolean success = false;
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    if(success) {
                        // Advances on any successful response, even an empty page. For example,
                        // page 0 with 10 rows makes pageIndex 1, so the next pull requests start
                        // 10.
                        pageIndex++;
                        String total = "0";
                        if (result.resultObject!= null) {
                            total = result.resultObject.total;
                        }
                        if(result.resultObject != null && result.resultObject.rows.size() > 0){
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            totalKindsText.setText("共" + result.resultObject.total+ "种");
                            // Appends these rows, or builds the adapter when resetState has
                            // dropped it.
                            updateList(result.resultObject.rows);
                        }else{
                             // An empty page is treated as the end when the list already holds
                             // rows, and as no data otherwise.
                             if(adapter != null && adapter.getCount() > 0){
                                 Toast.makeText(activity,"没有更多了",Toast.LENGTH_SHORT).show();
                             }else{
                                 contentLayout.setVisibility(View.GONE);
                                 noDataLayout.setVisibility(View.VISIBLE);
                             }
                        }
                    }
                }
                // A failed first page switches to the no-data panel, whose tap retries. A failed
                // later page keeps the rows already shown. Either way the message is toasted.
                if(!success){
                    if(pageIndex == 0){
                        noDataLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Server endpoint for the inventory list, which includes cloud goods.
        inventoryTask.setPath("/goods/listGoodsInventoryWithCloudData");
        inventoryTask.setRequest(buildRequest());
        inventoryTask.execute();
    }

    /**
     * Public so the host can force a reload. Every reload in this class goes through here, so the
     * list always restarts from offset 0.
     */
    public void init(){
        resetState();
        loadInventoryList();
    }

    private void resetState() {
        // Dropping the adapter makes the next updateList build a new adapter and set it on the
        // list, which replaces the old rows. The three selection maps are left untouched, so picks
        // survive a new search and show as selected when those goods appear again.
        pageIndex = 0;
        adapter = null;
        totalKindsText.setText("共0种");
        loadingLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    private void onSearchTextChanged() {
        // Both branches reload from page 0, so an empty query and a non-empty one are handled the
        // same way.
        if (TextUtils.isEmpty(searchEditText.getSearchText())) {
            init();
        } else {
            init();
        }
    }

    /**数量加一 */
    private void increaseNum(String goodsId, String cloudGoodsId, String cloudTagId, TextView countText) {
        // Reads the count back from the row's text, which holds either a formatted float or a "" +
        // float string. Both parse with Float.parseFloat. For example, "2.0" becomes 3.0.
        float count = Float.parseFloat(countText.getText().toString()) + 1;
        // Rejects going past maxCount. For example, 10000 shown would give 10001, which is refused
        // with a toast and no change.
        if (count > maxCount) {
            Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
            return;
        }
        countText.setText("" + count);
        // Writes the new count into the matching selected goods, then refreshes and posts the
        // total event.
        updateNum(goodsId, cloudGoodsId, cloudTagId, count);
    }

    /**数量减一，减到下限时移除该商品 */
    private void decreaseNum(String goodsId, String cloudGoodsId, String cloudTagId, TextView countText) {
        // A result equal to minCount (0) means the last unit was removed. For example, "1" becomes
        // 0, so the goods leaves its map and no 0 count is ever stored.
        float count = Float.parseFloat(countText.getText().toString()) - 1;
        if (count == minCount) {
            // In reception mode, removing the goods also clears the static pending slot, so
            // another goods can then be added.
            if (type == 11 && !TextUtils.isEmpty(ReceptionAddGoodsAct.pendingTagKey)) {
                ReceptionAddGoodsAct.pendingTagKey = "";
                ReceptionAddGoodsAct.pendingGoodsKey = "";
            }
            // Removes from the map chosen by the first non-empty id, in the same order the add
            // handler used when storing it.
            if (!TextUtils.isEmpty(goodsId)) {
                cardGoodsMap.remove(goodsId);
            } else if (!TextUtils.isEmpty(cloudGoodsId)) {
                cloudGoodsMap.remove(cloudGoodsId);
            } else if (!TextUtils.isEmpty(cloudTagId)) {
                cloudTagMap.remove(cloudTagId);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            postTotalEvent();
            return;
        }
        // Reached only when the shown count is below minCount + 1. For example, "0.5" gives -0.5,
        // which is refused with a toast.
        if (count < minCount) {
            Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show();
            return;
        }
        countText.setText("" + count);
        updateNum(goodsId, cloudGoodsId, cloudTagId, count);
    }

    /**
     * 显示数量对话框
     */
    private void showDiscountDialog(final String goodsId, final String cloudGoodsId, final String cloudTagId, float count) {
        // A new dialog is built on each tap and kept in a field so its callbacks can dismiss it.
        // The confirmed count goes to updateNum as given: this path does not compare it against
        // minCount or maxCount.
        discountDialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback() {
            @Override
            public void onConfirm(float count) {
                updateNum(goodsId, cloudGoodsId, cloudTagId,count);
                discountDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                discountDialog.dismiss();
            }
        });
        discountDialog.setCount(count);
        discountDialog.show();
    }

    /**显示价格修改弹框 */
    private void showPriceDialog(final String goodsId, final String cloudGoodsId, final String cloudTagId, String type, String lastBuyerPrice, String memberPrice, float discount, String currentPrice, float currentNum) {
        // Like the quantity dialog, this is rebuilt on each call. Confirming writes both the price
        // and the count through updatePriceAndNum.
        priceDialog = new PriceCountDialog(activity, new PriceCountDialog.PriceCountCallback() {
            @Override
            public void onConfirm(String price,float num) {
                updatePriceAndNum(goodsId,cloudGoodsId,cloudTagId,price,num);
                priceDialog.dismiss();
            }
            @Override
            public void onCancelClick() {
                priceDialog.dismiss();
            }
        });
        priceDialog.setLimitVisible(true);
        // Seeds the dialog with the row's current price and count, the goods' price type, the last
        // buyer price, the member price and the discount from queryLastBuyerPrice.
        priceDialog.setDetail(currentPrice,type,lastBuyerPrice,memberPrice,discount,"",currentNum);
        priceDialog.show();
    }

    /**更新价格和数量 */
    private void updatePriceAndNum(String goodsId, String cloudGoodsId, String cloudTagId, String price,float num){
        // Unlike updateNum, this checks all three maps independently and writes to each one that
        // holds its key, instead of picking one by id order.
        if(cardGoodsMap != null && cardGoodsMap.containsKey(goodsId)){
            cardGoodsMap.get(goodsId).price = price;
            cardGoodsMap.get(goodsId).num = num;
        }
        if(cloudGoodsMap != null && cloudGoodsMap.containsKey(cloudGoodsId)){
            cloudGoodsMap.get(cloudGoodsId).price = price;
            cloudGoodsMap.get(cloudGoodsId).num = num;
        }
        if(cloudTagMap != null && cloudTagMap.containsKey(cloudTagId)){
            cloudTagMap.get(cloudTagId).price = price;
            cloudTagMap.get(cloudTagId).num = num;
        }
        // Rebinding redraws the row from the map entry, so the new price and count appear. The
        // event then asks listeners to recompute totals.
        adapter.notifyDataSetChanged();
        postTotalEvent();
    }

    /**更新数量 */
    private void updateNum(String goodsId, String cloudGoodsId, String cloudTagId, float count) {
        // The first non-empty id picks the map, matching the add order. An id not found in its map
        // changes nothing, but the list is still refreshed and the event still posted.
        if(!TextUtils.isEmpty(goodsId)){
            if(cardGoodsMap != null && cardGoodsMap.containsKey(goodsId)){
                cardGoodsMap.get(goodsId).num = count;
            }
        }else if(!TextUtils.isEmpty(cloudGoodsId)){
            if(cloudGoodsMap != null && cloudGoodsMap.containsKey(cloudGoodsId)){
                cloudGoodsMap.get(cloudGoodsId).num = count;
            }
        }else if(!TextUtils.isEmpty(cloudTagId)){
            if(cloudTagMap != null && cloudTagMap.containsKey(cloudTagId)){
                cloudTagMap.get(cloudTagId).num = count;
            }
        }
        adapter.notifyDataSetChanged();
        postTotalEvent();
    }


    /**
     * 通知重新计算合计
     */
    private void postTotalEvent(){
        // Every change to a selected goods' count or price, and every add or removal, ends here.
        // Subscribers on the default EventBus match on this action string.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setAction("member_add_item_cal_total_action");
        EventBus.getDefault().post(eventMessage);
    }

    /**
     * The first page after a reset creates the adapter from these rows and attaches it. Later
     * pages are appended through addItems.
     */
    private void updateList(List<InventoryGoodsItem> goodsItems){
        if(adapter != null){
            adapter.addItems(goodsItems);
        }else{
            adapter = new ViewHolderAdapter<InventoryGoodsItem>(activity, goodsItems, R.layout.item_inventory_goods_item) {
                @Override
                public void convert(ViewHolder holder,final InventoryGoodsItem item,final int position) {
                    // Views are recycled, so every branch below sets visibility, text and
                    // listeners explicitly instead of relying on earlier values.
                    LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.ll_item);
                    ImageView memberTagView = (ImageView) holder.findView(R.id.iv_member_price_tag);
                    ImageView newGoodsImage = (ImageView) holder.findView(R.id.iv_goods_new);
                    TextView goodsTypeText = (TextView) holder.findView(R.id.tv_goods_type);
                    TextView goodsNameText = (TextView) holder.findView(R.id.tv_goods_name);
                    TextView goodsCodeText = (TextView) holder.findView(R.id.tv_goods_code);
                    TextView referencePriceText = (TextView) holder.findView(R.id.tv_current_reference_price);
                    TextView modelText = (TextView) holder.findView(R.id.tv_model);
                    TextView totalCountText = (TextView) holder.findView(R.id.tv_current_total_count);
                    final ImageView discountView = (ImageView) holder.findView(R.id.iv_discount);
                    final ImageView addImageView = (ImageView) holder.findView(R.id.iv_add);
                    LinearLayout countChooseLayout = (LinearLayout) holder.findView(R.id.ll_count_choose);
                    final ImageView reduceView = (ImageView) holder.findView(R.id.iv_reduce_view);
                    final TextView countText = (TextView) holder.findView(R.id.tv_count);
                    final ImageView increaseView = (ImageView) holder.findView(R.id.iv_increase_view);
                    final TextView priceText = (TextView) holder.findView(R.id.tv_price);
                    TextView currentPriceText = (TextView) holder.findView(R.id.tv_current_price);
                    LinearLayout bgLayout = (LinearLayout) holder.findView(R.id.ll_move_bg);
                    // A row without goods shows blank name, code and model.
                    if(item == null || item.goods == null){
                        newGoodsImage.setVisibility(View.GONE);
                        goodsNameText.setText("");
                        goodsCodeText.setText("");
                        modelText.setText("");
                    }else {
                        // The "new" badge marks goods that come from cloud data, meaning they have
                        // a cloud goods id or a cloud tag id.
                        if(!TextUtils.isEmpty(item.goods.cloudGoodsId) || !TextUtils.isEmpty(item.goods.cloudTagId)){
                            newGoodsImage.setVisibility(View.VISIBLE);
                        }else{
                            newGoodsImage.setVisibility(View.GONE);
                        }
                        // The markup comes from the needHighlight request. Plain names without
                        // "</font>" are set as they are.
                        if(!TextUtils.isEmpty(item.goods.goodsName) && item.goods.goodsName.contains("</font>")) {
                            SpannableString highlightGoodsName = TextFormatUtils.highlightRedText(item.goods.goodsName);
                            if (highlightGoodsName != null) {
                                goodsNameText.setText(highlightGoodsName);
                            }
                        }else{
                            goodsNameText.setText(item.goods.goodsName);
                        }
                        if(!TextUtils.isEmpty(item.goods.goodsCode) && item.goods.goodsCode.contains("</font>")) {
                            SpannableString highlightGoodsCode = TextFormatUtils.highlightRedText(item.goods.goodsCode);
                            if (highlightGoodsCode != null) {
                                goodsCodeText.setText(highlightGoodsCode);
                            }
                        }else{
                            goodsCodeText.setText(item.goods.goodsCode);
                        }
                        // The goods type label is shown only for goods that carry a cloud type
                        // option, and it displays that option's description.
                        if (item.goods.cloudGoodsTypeOption != null) {
                            goodsTypeText.setVisibility(View.VISIBLE);
                            goodsTypeText.setText(item.goods.cloudGoodsTypeOption.getDesc());
                        } else {
                            goodsTypeText.setVisibility(View.GONE);
                            goodsTypeText.setText("");
                        }
                        modelText.setText(item.goods.matchCarType);
                    }
                    totalCountText.setText(DecimalUtils.formatFloat(item.inventoryTotalNum));
                    //会员价标识
                    if(item.memberPriceInfo != null){
                        // The member price badge appears only for price types "1" and "2". Any
                        // other type, or no member price info, hides it.
                        if("1".equals(item.memberPriceInfo.type) || "2".equals(item.memberPriceInfo.type)){
                            memberTagView.setVisibility(View.VISIBLE);
                        }else{
                            memberTagView.setVisibility(View.GONE);
                        }
                    }else{
                        memberTagView.setVisibility(View.GONE);
                    }
                   // In mode 4, rows are tapped rather than counted. The add button is hidden, and
                   // a tap on the row posts the goods on the EventBus under its own action for the
                   // host to handle.
                   if(type == 4) {
                       if (!TextUtils.isEmpty(item.goods.price)) {
                           priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(item.goods.price)));
                       } else {
                           priceText.setText("0");
                       }
                       addImageView.setVisibility(View.GONE);
                       itemLayout.setBackgroundResource(R.drawable.shape_solid_white_5dp_stroke_white);
                       itemLayout.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               EventMessage eventMessage = new EventMessage();
                               eventMessage.setAction("card_sort_add_item_action");
                               eventMessage.putObject("GoodsBillDetail",item.goods);
                               EventBus.getDefault().post(eventMessage);
                           }
                       });
                    }else {
                       // The background is reset and the row click cleared, because a recycled
                       // view may have been bound in mode 4 before.
                       itemLayout.setBackgroundResource(android.R.color.transparent);
                       itemLayout.setOnClickListener(null);
                       // Selected goods are drawn from the stored map entry rather than from
                       // item.goods. After a reload brings a new item object for the same id, the
                       // user's edited count and price are still shown.
                       if(cardGoodsMap != null && cardGoodsMap.containsKey(item.goods.goodsId)){
                           addImageView.setVisibility(View.GONE);
                           //只有显示盘点数量才显示成本价修改
                           if(showEdit) {
                               discountView.setVisibility(View.VISIBLE);
                               discountView.setEnabled(true);
                           }
                           countChooseLayout.setVisibility(View.VISIBLE);
                           GoodsBillDetail goodsBillDetail = cardGoodsMap.get(item.goods.goodsId);
                           countText.setText(DecimalUtils.formatFloat(goodsBillDetail.num));
                           if (!TextUtils.isEmpty(goodsBillDetail.referencePrice)) {
                               referencePriceText.setText("¥" + DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goodsBillDetail.referencePrice)));
                           } else {
                               referencePriceText.setText("¥" + "0");
                           }
                           if (!TextUtils.isEmpty(goodsBillDetail.price)) {
                               priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goodsBillDetail.price)));
                           } else {
                               priceText.setText("0");
                           }
                       }else  if(cloudGoodsMap != null && cloudGoodsMap.containsKey(item.goods.cloudGoodsId)){
                           addImageView.setVisibility(View.GONE);
                           //只有显示盘点数量才显示成本价修改
                           if(showEdit) {
                               discountView.setVisibility(View.VISIBLE);
                               discountView.setEnabled(true);
                           }
                           countChooseLayout.setVisibility(View.VISIBLE);
                           GoodsBillDetail goodsBillDetail = cloudGoodsMap.get(item.goods.cloudGoodsId);
                           countText.setText(DecimalUtils.formatFloat(goodsBillDetail.num));
                           if (!TextUtils.isEmpty(goodsBillDetail.referencePrice)) {
                               referencePriceText.setText("¥" + DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goodsBillDetail.referencePrice)));
                           } else {
                               referencePriceText.setText("¥" + "0");
                           }
                           if (!TextUtils.isEmpty(goodsBillDetail.price)) {
                               priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goodsBillDetail.price)));
                           } else {
                               priceText.setText("0");
                           }
                       }else  if(cloudTagMap != null && cloudTagMap.containsKey(item.goods.cloudTagId)){
                           addImageView.setVisibility(View.GONE);
                           //只有显示盘点数量才显示成本价修改
                           if(showEdit) {
                               discountView.setVisibility(View.VISIBLE);
                               discountView.setEnabled(true);
                           }
                           countChooseLayout.setVisibility(View.VISIBLE);
                           GoodsBillDetail goodsBillDetail = cloudTagMap.get(item.goods.cloudTagId);
                           countText.setText(DecimalUtils.formatFloat(goodsBillDetail.num));
                           if (!TextUtils.isEmpty(goodsBillDetail.referencePrice)) {
                               referencePriceText.setText("¥" + DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goodsBillDetail.referencePrice)));
                           } else {
                               referencePriceText.setText("¥" + "0");
                           }
                           if (!TextUtils.isEmpty(goodsBillDetail.price)) {
                               priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(goodsBillDetail.price)));
                           } else {
                               priceText.setText("0");
                           }
                       }else{
                           // Unselected goods show the add button and hide the count controls.
                           // Setting countText to "1" matters: the add handler parses it, so a new
                           // pick starts at quantity 1.
                           addImageView.setVisibility(View.VISIBLE);
                           discountView.setVisibility(View.INVISIBLE);
                           discountView.setEnabled(false);
                           countChooseLayout.setVisibility(View.GONE);
                           countText.setText("1");
                           if (!TextUtils.isEmpty(item.goods.referencePrice)) {
                               referencePriceText.setText("¥" + DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(item.goods.referencePrice)));
                           } else {
                               referencePriceText.setText("¥" + "0");
                           }
                           if (!TextUtils.isEmpty(item.goods.price)) {
                               priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(item.goods.price)));
                           } else {
                               priceText.setText("0");
                           }
                       }
                    }
                    final TextView finalCountText = countText;
                    // Hides the keyboard, reads the row's displayed price and count, and fetches
                    // the last buyer price before opening the price dialog. The goods' own type,
                    // member price and discount, copied in by the add handler, are passed along.
                    discountView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoftKeyboardUtils.hideKeyboard(searchEditText.getEditText(),activity);
                            String currentPrice = priceText.getText().toString();
                            float currentNum = Float.parseFloat(finalCountText.getText().toString());
                            queryLastBuyerPrice(item.goods,item.goods.type,item.goods.memberPrice,item.goods.discount,currentPrice ,currentNum);
                        }
                    });
                    addImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean canAdd = true;
                            //首先做可加入的判断
                            if(type == 11){
                                if(TextUtils.isEmpty(ReceptionAddGoodsAct.pendingTagKey)){
                                    ReceptionAddGoodsAct.pendingTagKey = item.goods.goodsId;
                                    ReceptionAddGoodsAct.pendingGoodsKey = item.goods.goodsName;
                                    canAdd = true;
                                }else{
                                    //判断添加的这个id和当前的这个id相等
                                    if(!ReceptionAddGoodsAct.pendingTagKey.equals(item.goods.goodsId)){
                                        canAdd = false;
                                    }else{
                                        ReceptionAddGoodsAct.pendingTagKey = item.goods.goodsId;
                                        ReceptionAddGoodsAct.pendingGoodsKey = item.goods.goodsName;
                                        canAdd = true;
                                    }
                                }
                            }
                            if(canAdd){
                                // Reads the starting quantity from the row text, which is "1" for
                                // an unselected goods.
                                float count = Float.parseFloat(countText.getText().toString());
                                // Member price details are copied onto the goods, so the stored
                                // selection carries the card id, member price, discount and price
                                // type. The price dialog later reads these.
                                if(item.memberPriceInfo != null){
                                    item.goods.cardId = item.memberPriceInfo.cardId;
                                    item.goods.memberPrice = item.memberPriceInfo.price;
                                    item.goods.discount = item.memberPriceInfo.discount;
                                    item.goods.type = item.memberPriceInfo.type;
                                }
                                item.goods.num = count;
                                item.goods.isNumCountless = false;
                                // Mode 7 gives added goods a time span from
                                // DateUtils.foreverTimeSpan, and mode 8 one from
                                // nonForeverTimeSpan. Other modes leave timeSpan as it was.
                                if(type == 7){
                                    item.goods.timeSpan = DateUtils.foreverTimeSpan();
                                }else if(type == 8){
                                    item.goods.timeSpan = DateUtils.nonForeverTimeSpan();
                                }
                                // The map is chosen by the first non-empty id. A goods with none
                                // of the three ids is not stored anywhere, but the list still
                                // refreshes.
                                if(!TextUtils.isEmpty(item.goods.goodsId)){
                                    cardGoodsMap.put(item.goods.goodsId,item.goods);
                                }else  if(!TextUtils.isEmpty(item.goods.cloudGoodsId)){
                                    cloudGoodsMap.put(item.goods.cloudGoodsId,item.goods);
                                }else  if(!TextUtils.isEmpty(item.goods.cloudTagId)){
                                    cloudTagMap.put(item.goods.cloudTagId,item.goods);
                                }
                                adapter.notifyDataSetChanged();
                                postTotalEvent();
                            }else{
                                //提示
                                String format = InventoryGoodsFragment.this.getResources().getString(R.string.reception_toast_msg);
                                // The pending goods' name is formatted into the
                                // reception_toast_msg resource text.
                                String toast = String.format(format,ReceptionAddGoodsAct.pendingGoodsKey);
                                ToastUtils.showSampleToast(activity, toast);
                            }
                        }
                    });
                    // The count controls pass all three ids, so the handlers can find the goods in
                    // whichever map holds it.
                    reduceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            decreaseNum(item.goods.goodsId,item.goods.cloudGoodsId,item.goods.cloudTagId,countText);
                        }
                    });
                    increaseView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            increaseNum(item.goods.goodsId,item.goods.cloudGoodsId,item.goods.cloudTagId,countText);
                        }
                    });
                    // Tapping the count opens the quantity dialog seeded with the displayed value,
                    // after hiding the keyboard so it does not cover the dialog.
                    countText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoftKeyboardUtils.hideKeyboard(searchEditText.getEditText(),activity);
                            float count = Float.parseFloat(countText.getText().toString());
                            showDiscountDialog(item.goods.goodsId,item.goods.cloudGoodsId,item.goods.cloudTagId,count);
                        }
                    });
                }
            };
            refreshListView.setAdapter(adapter);
        }
    }

    /**
     * Builds a new list on each call: local goods first, then cloud goods, then cloud tags. Order
     * within each group follows HashMap iteration and is not fixed. With nothing selected, the
     * result is an empty list.
     */
    public List<GoodsBillDetail> getSelectedGoods() {
        List<GoodsBillDetail> goodsBillDetails = new ArrayList<>();
        if (cardGoodsMap != null && cardGoodsMap.size() > 0) {
            for (Map.Entry<String, GoodsBillDetail> entry : cardGoodsMap.entrySet()) {
                goodsBillDetails.add(entry.getValue());
            }
        }
        if (cloudGoodsMap != null && cloudGoodsMap.size() > 0) {
            for (Map.Entry<String, GoodsBillDetail> entry : cloudGoodsMap.entrySet()) {
                goodsBillDetails.add(entry.getValue());
            }
        }
        if (cloudTagMap != null && cloudTagMap.size() > 0) {
            for (Map.Entry<String, GoodsBillDetail> entry : cloudTagMap.entrySet()) {
                goodsBillDetails.add(entry.getValue());
            }
        }
        return goodsBillDetails;
    }

    /**
     * Replaces the shared filter. When it is non-null, this puts its goods name into the search
     * box and moves the cursor to the end. A null filter leaves the box unchanged, and
     * buildRequest then sends only paging and cardId.
     */
    public void setFilterInfo(CommonFilterSelectGoodsInfo filterInfo){
        this.filterInfo = filterInfo;
        if(this.filterInfo != null){
            searchEditText.getEditText().setText(this.filterInfo.goodsName);
            searchEditText.getEditText().setSelection(this.filterInfo.goodsName.length());
        }
    }
}
