/*
 * Collects the goods and services picked in the tabs of CarBillGoodsTabsFragment, plus single
 * goods added by event, and passes them on through EventBus when the confirm button in the title
 * bar is tapped. A tap sorts the selections of the all-goods and frequent tabs into cloud and
 * local lists. Cloud items are first sent to DownloadGoodsTask, then their supplier counts are
 * fetched with OnSaleSupplierCountTask and merged, and only then is add_item_action posted and the
 * activity finished. Card-tab selections take a parallel path whose count query posts its own
 * add_item_action without finishing. The click handler and the task callbacks share the busy and
 * extrasPosted flags and the item lists, and the actions this class posts are not among those its
 * own event handler takes.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CarBillGoodsTabsFragment;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.CloudTagBean;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrService;
import com.jalvonex.supercarstore.model.DownloadToLocalGoodsOrServiceRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.QuerySaleSupplierCountResult;
import com.jalvonex.supercarstore.model.SaleSupplierCountRequest;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import app.task2.DownloadGoodsTask;
import app.task2.OnSaleSupplierCountTask;

import app.util3.CharSequenceUtils;
import app.util3.DateUtils;
import app.util3.DecimalUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 接车单 - 添加商品、服务等等
 */
public class ReceptionAddGoodsAct extends TitleWithLeftIconFragAct{

    /**
     * Set to this in initView and used as the Context for tasks, toasts and navigation, and as the
     * EventBus subscriber.
     */
    private Activity activity;
    /**
     * Read from the intent extra "type", defaulting to 0. Values 7 and 8 choose the timeSpan given
     * to downloaded goods, and 11 makes a confirm tap reset the pending keys.
     */
    private int type;
    /**
     * Intent extra that is attached to the download request only when it is non-empty.
     */
    private String carId;
    private String cardId;
    /**
     * Guards the confirm button against re-entry while the download and count tasks run. Only the
     * failure paths of the non-card flow reset it.
     */
    private boolean busy;
    /**
     * Set after the first tap, so addedGoods and card selections are posted once even when a later
     * tap retries the cloud download.
     */
    private boolean extrasPosted;

    /**
     * Static, so it holds the label of the most recently created instance. Event handling writes
     * to the instance's own label, and onDestroy clears this field if it still holds that label.
     */
    public static TextView totalLabel;
    /**
     * The confirm label of this instance; onDestroy compares it against the static totalLabel.
     */
    private TextView instanceTotalLabel;
    /**
     * Base text of the confirm button; the running total is appended in parentheses when it is
     * above zero.
     */
    private String confirmLabel = "完成";

    /**
     * Goods received through request_add_goods events, each with num forced to 1. Each one counts
     * as one toward the button total, and the list is posted on the first tap.
     */
    private ArrayList<GoodsBillDetail> addedGoods = new ArrayList<>();
    @Override
    protected String getPageTitle() {
        return "添加商品";
    }

    /**
     * Within this class both keys are only ever reset to empty strings, on a type 11 confirm tap
     * and in onDestroy.
     */
    public static String pendingTagKey;
    public static String pendingGoodsKey;
    /**
     * Replaced by a new result with its own goods list before every post, rather than reused.
     */
    private SelectGoodsOrServicesResult pendingResult = new SelectGoodsOrServicesResult();
    /**
     * These lists only accumulate. Apart from cloudGoods being replaced after download, only a
     * failed download or count query empties cloudGoods and localGoods, for the next tap.
     */
    private List<GoodsBillDetail> cloudGoods = new ArrayList<>();
    private List<GoodsBillDetail> localGoods = new ArrayList<>();
    /**
     * Card-tab items with no goodsId but a cloud goods or tag id. Their price is set to
     * referencePrice and their counts are queried before posting.
     */
    private List<GoodsBillDetail> pricedMemberGoods = new ArrayList<>();
    /**
     * Card-tab items that keep their own price and go out without a count query.
     */
    private List<GoodsBillDetail> unpricedMemberGoods = new ArrayList<>();

    @Override
    protected Fragment getContentFragment() {
        // The created fragment is kept in contentFragment, which the click handler,
        // onActivityResult and the event handler all dereference.
        Fragment fragment = new CarBillGoodsTabsFragment();
        this.contentFragment = (CarBillGoodsTabsFragment)fragment;
        return fragment;
    }

    private void addTitleIconButton(){
        ImageButton btn = (ImageButton) LayoutInflater.from(this).inflate(R.layout.title_button,null);
        btn.setImageResource(R.mipmap.ic_filter_blank);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cloud goods list and carries over the search text currently typed in
                // the all-goods tab.
                ActivityNavigator.openAddCloudGoodsList(
                        activity,null,false,0,contentFragment.allFragment.getSearchText());
            }
        });
        setSlotView(btn, 0, true);
    }

    private CarBillGoodsTabsFragment contentFragment;
    private void addConfirmButton(){
        // Builds the confirm button in slot 1. The static totalLabel is pointed at this instance's
        // label, so the most recently created instance owns it.
        LinearLayout btnLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.good_orders_account,null);
        instanceTotalLabel = (TextView) btnLayout.findViewById(R.id.totalLabel);
        totalLabel = instanceTotalLabel;
        totalLabel.setText(confirmLabel);
        btnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // busy stays set while a tap is being handled; a failed download or count query
                // clears it so the user can tap again. The goods and member items posted on their
                // own events go out on the first tap only.
                if(busy){
                    return;
                }

                busy = true;
                // addedGoods go out as their own reception_new_added_goods_action, separate from
                // the tab selections.
                if(!extrasPosted && addedGoods != null && addedGoods.size() > 0){
                    SelectGoodsOrServicesResult result = new SelectGoodsOrServicesResult();
                    result.goods = addedGoods;
                    //发送事件
                    EventMessage msg = new EventMessage();
                    msg.setAction("reception_new_added_goods_action");
                    msg.putObject("SelectGoodsOrServicesResult", result);
                    EventBus.getDefault().post(msg);
                }

                // Card-tab items are split into priced and unpriced lists. postMemberAddItems
                // either posts the unpriced ones at once or starts a count query whose callback
                // posts later.
                if (!extrasPosted && contentFragment.cardGoodsFragment != null){

                    SelectGoodsOrServicesResult result = contentFragment.cardGoodsFragment.getSelectedResult();
                    splitMemberGoods(result);
                    postMemberAddItems();
                }
                // Set even when neither block above posted anything, so a retry after a failed
                // download skips both.
                extrasPosted = true;

                // The all-goods and frequent tabs feed the same cloudGoods and localGoods lists,
                // so their items go out together in one add_item_action.
                if (contentFragment.allFragment != null){
                    SelectGoodsOrServicesResult result = contentFragment.allFragment.getSelectedResult();
                    splitCloudGoods(result);
                }

                if (contentFragment.frequentFragment != null){ // 常用快捷点货商品
                    SelectGoodsOrServicesResult result = contentFragment.frequentFragment.getSelectedResult();
                    splitCloudGoods(result);
                }
                // With no cloud items this posts and finishes at once. Otherwise it returns after
                // starting the download, and finish happens in the count callback.
                postAddItemsAndFinish();

            // This runs right after postAddItemsAndFinish returns, so when cloud goods exist the
            // keys are reset before the download has completed.
            if (type == 11) { // 清掉保存的标识
                ReceptionAddGoodsAct.pendingTagKey = "";
                ReceptionAddGoodsAct.pendingGoodsKey = "";
            }
            }
        });

        setSlotView(btnLayout, 1, true);
    }
    /**
     * 拆分 - 云端商品与本地商品
     */
    private void splitCloudGoods(SelectGoodsOrServicesResult result){
        if (result == null || result.goods == null){
            return
                    ;
        }

        for (GoodsBillDetail item : result.goods) {
            // Because && binds tighter than ||, an item counts as cloud when it has a cloudTagId,
            // or when it has a cloudGoodsId and no goodsId. Example: cloudGoodsId "c1" with
            // goodsId "g1" and no tag goes to localGoods, while the same item without goodsId goes
            // to cloudGoods.
            if (!TextUtils.isEmpty(item.cloudGoodsId) && TextUtils.isEmpty(item.goodsId) || !TextUtils.isEmpty(item.cloudTagId)) {
                cloudGoods.add(item);
            } else {
                localGoods.add(item);
            }
        }
    }

    private void postAddItemsAndFinish(){
        if (cloudGoods.size() > 0){
            // 云端商品先下载到本地
            downloadCloudGoods();
        } else { // 没有云端商品 直接结束
            // When nothing was selected, an empty goods list is still posted before the activity
            // finishes.
            pendingResult = new SelectGoodsOrServicesResult();
            pendingResult.goods = new ArrayList<>();
            if (localGoods.size() > 0){
                pendingResult.goods.addAll(localGoods);
            }

            //发送事件
            EventMessage msg = new EventMessage();
            msg.setAction("add_item_action");
            msg.putObject("SelectGoodsOrServicesResult", pendingResult);
            EventBus.getDefault().post(msg);

            finish();
        }
    }

    /**
     * 拆分 - 套餐商品
     */
    private void splitMemberGoods(SelectGoodsOrServicesResult result){
        if (result == null || result.goods == null){
            return;
        }

        for (GoodsBillDetail item : result.goods) {
            // An item is unpriced when it has a goodsId, or when it has neither cloud id. Example:
            // empty goodsId and cloudTagId "t1" sends the item to pricedMemberGoods, with price
            // replaced by referencePrice.
            if (TextUtils.isEmpty(item.cloudGoodsId) && TextUtils.isEmpty(item.cloudTagId) || !TextUtils.isEmpty(item.goodsId)) {

                unpricedMemberGoods.add(item);
            } else { // 云端商品先使用参考价
                item.price = item.referencePrice;
                pricedMemberGoods.add(item);
            }
        }
    }

    /**
     * 会员卡套餐商品添加
     */
    private void postMemberAddItems(){

        // A single priced item sends the whole card selection, priced and unpriced, through the
        // count query. The query callback then posts add_item_action instead of the action below.
        if (pricedMemberGoods.size() > 0){ // 有一个云端元素或标签 查询
            querySaleCounts(true);
        } else {

            // Posted even when the unpriced list is empty.
            pendingResult = new SelectGoodsOrServicesResult();
            pendingResult.goods = new ArrayList<>();
            if (unpricedMemberGoods.size() > 0){
                pendingResult.goods.addAll(unpricedMemberGoods);
            }

            //发送事件
            EventMessage msg = new EventMessage();
            msg.setAction("reception_add_member_item_action");
            msg.putObject("SelectGoodsOrServicesResult", pendingResult);
            EventBus.getDefault().post(msg);
        }
    }

    /**
     * 合并查询到的供货数量，然后发送添加事件
     */
    private void mergeSaleCounts(List<GoodsBillDetail> cloudGoodsList,  List<GoodsBillDetail> cloudTagList, boolean isFromSinglePriced){

        // Each query result is matched against every list item with the same cloudGoodsId, then in
        // a second pass with the same cloudTagId, and its saleSupplierCount and both ids are
        // copied onto each match. Items with no match keep their fields.
        if (isFromSinglePriced){ // 会员卡套餐商品
            if (cloudGoodsList != null && cloudGoodsList.size() > 0){
                for (GoodsBillDetail item1 : cloudGoodsList){
                    for (GoodsBillDetail item2 : pricedMemberGoods){
                        if (item1.cloudGoodsId.equals(item2.cloudGoodsId)){
                            item2.saleSupplierCount = item1.saleSupplierCount;
                            item2.cloudGoodsId = item1.cloudGoodsId;
                            item2.cloudTagId = item1.cloudTagId;
                        }
                    }
                }
            }

            if (cloudTagList != null && cloudTagList.size() > 0){
                for (GoodsBillDetail item1 : cloudTagList){
                    for (GoodsBillDetail item2 : pricedMemberGoods){
                        if (item1.cloudTagId.equals(item2.cloudTagId)){
                            item2.saleSupplierCount = item1.saleSupplierCount;
                            item2.cloudGoodsId = item1.cloudGoodsId;
                            item2.cloudTagId = item1.cloudTagId;
                        }
                    }
                }
            }

            // Priced items come first, then unpriced ones. This path posts but does not finish the
            // activity; finishing is left to the non-card flow.
            pendingResult = new SelectGoodsOrServicesResult();
            pendingResult.goods = new ArrayList<>();
            pendingResult.goods.addAll(pricedMemberGoods);

            if (unpricedMemberGoods.size() > 0){
                pendingResult.goods.addAll(unpricedMemberGoods);
            }

            //发送事件
            EventMessage msg = new EventMessage();
            msg.setAction("add_item_action");
            msg.putObject("SelectGoodsOrServicesResult", pendingResult);
            EventBus.getDefault().post(msg);
        } else { // 下载后的云端商品
            // Same two matching passes, but over cloudGoods, which by now holds the downloaded
            // items.
            if (cloudGoodsList != null && cloudGoodsList.size() > 0){
                for (GoodsBillDetail item1 : cloudGoodsList){
                    for (GoodsBillDetail item2 : cloudGoods){
                        if (item1.cloudGoodsId.equals(item2.cloudGoodsId)){
                            item2.saleSupplierCount = item1.saleSupplierCount;
                            item2.cloudGoodsId = item1.cloudGoodsId;
                            item2.cloudTagId = item1.cloudTagId;
                        }
                    }
                }
            }

            if (cloudTagList != null && cloudTagList.size() > 0){
                for (GoodsBillDetail item1 : cloudTagList){
                    for (GoodsBillDetail item2 : cloudGoods){
                        if (item1.cloudTagId.equals(item2.cloudTagId)){
                            item2.saleSupplierCount = item1.saleSupplierCount;
                            item2.cloudGoodsId = item1.cloudGoodsId;
                            item2.cloudTagId = item1.cloudTagId;
                        }
                    }
                }
            }

            for (int i = 0; i < cloudGoods.size(); i++){
            }

                for (int i = 0; i < localGoods.size(); i++){
                }

                // Downloaded cloud items come before local ones in the posted list, and finish
                // ends the activity once this whole chain has posted.
                pendingResult = new SelectGoodsOrServicesResult();
                pendingResult.goods = new ArrayList<>();
                pendingResult.goods.addAll(cloudGoods);

                if (localGoods.size() > 0){
                    pendingResult.goods.addAll(localGoods);
                }
                //发送事件
                EventMessage msg = new EventMessage();
                msg.setAction("add_item_action");
                msg.putObject("SelectGoodsOrServicesResult", pendingResult);
                EventBus.getDefault().post(msg);
                finish();
        }

    }

    /**
     * 下载点货
     */
    private void downloadCloudGoods() {

        // 下载云端商品信息
        DownloadGoodsTask downloadTask = new DownloadGoodsTask(activity, new TaskListener<ResponseResult<List<GoodsBillDetail>>>() {
            @Override
            public void onProgressUpdate(String... params) {
            }

            @Override
            public void onPreExecute() {
                // This dialog stays up after a successful download; the count query's
                // onPostExecute dismisses it.
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<List<GoodsBillDetail>> result) {
                boolean isSuccess = false;
                // Fallback message for a null result. A non-null result replaces it with
                // result.msg, whatever its value.
                String msg = activity.getString(R.string.pull_to_refresh_from_network_label);

                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        // A successful response with no items is treated as a failure below.
                        if (result.resultObject != null && result.resultObject.size() > 0){
                            List<GoodsBillDetail> downloadedCloudGoods = result.resultObject;

                            for (GoodsBillDetail newItem : downloadedCloudGoods){
                                for (GoodsBillDetail existItem : cloudGoods){
                                    // isContentEqual on any one of the three non-empty ids links a
                                    // downloaded item to a selected one. The loop does not stop at
                                    // the first match, so a later matching selected item
                                    // overwrites price, num and timeSpan.
                                    if((!TextUtils.isEmpty(newItem.cloudTagId) && CharSequenceUtils.isContentEqual(newItem.cloudTagId, existItem.cloudTagId)) || (!TextUtils.isEmpty(newItem.goodsId) && CharSequenceUtils.isContentEqual(newItem.goodsId, existItem.goodsId)) || (!TextUtils.isEmpty(newItem.cloudGoodsId) && CharSequenceUtils.isContentEqual(newItem.cloudGoodsId, existItem.cloudGoodsId))){
                                        // Copies the user's price and quantity onto the downloaded
                                        // item, because the downloaded list replaces the selected
                                        // items below. Type 7 and type 8 each set their own
                                        // timeSpan; other types keep the downloaded one.
                                        newItem.price = existItem.price;
                                        newItem.isNumCountless = false;
                                        newItem.num = existItem.num;
                                        if(type == 7){
                                            newItem.timeSpan = DateUtils.foreverTimeSpan();
                                        } else if(type == 8) {
                                            newItem.timeSpan = DateUtils.nonForeverTimeSpan();
                                        }
                                    } else if(!TextUtils.isEmpty(existItem.cloudGoodsId) && existItem.cloudGoodsId.equals(newItem.cloudGoodsId)){
                                        newItem.isNumCountless = false;
                                        newItem.num = existItem.num;
                                        if(type == 7){
                                            newItem.timeSpan = DateUtils.foreverTimeSpan();
                                        } else if(type == 8) {
                                            newItem.timeSpan = DateUtils.nonForeverTimeSpan();
                                        }
                                    }
                                }
                            }

                            //添加下载的云端商品-保留已添加商品的价格
                            cloudGoods.clear();
                            // From here on cloudGoods holds the downloaded items, which the count
                            // request and the merge then use.
                            cloudGoods.addAll(downloadedCloudGoods);
                            /**
                            * 下载结束，进行数量查询
                            */
                            querySaleCounts(false);
                            isSuccess = true;
                        }
                    }
                }
                // On failure the lists are emptied and busy is cleared, so the next tap rebuilds
                // the lists from the tabs while extrasPosted stays set.
                if (!isSuccess) {
                    dismissProgressDialog(); // 下载失败
                    busy = false;
                    cloudGoods.clear();
                    localGoods.clear();
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });

        DownloadToLocalGoodsOrServiceRequest downloadRequest = buildDownloadRequest();
        downloadTask.setDownloadRequest(downloadRequest);
        downloadTask.execute(new String[0]);
    }

    private DownloadToLocalGoodsOrServiceRequest buildDownloadRequest(){

        // Holds one entry per cloudGoods item, each copying that item's three ids in list order.
        DownloadToLocalGoodsOrServiceRequest request = new DownloadToLocalGoodsOrServiceRequest();
        request.cloudDatas = new ArrayList<>();
        for (GoodsBillDetail item : cloudGoods){
            DownloadToLocalGoodsOrService singleObj = new DownloadToLocalGoodsOrService();
            singleObj.cloudGoodsId = item.cloudGoodsId;
            singleObj.cloudTagId = item.cloudTagId;
            singleObj.goodsId = item.goodsId;

            request.cloudDatas.add(singleObj);
        }

        if (!TextUtils.isEmpty(carId)){
            request.carId = carId;
        }

        return request;
    }

    private void querySaleCounts(boolean isFromSinglePriced){

        SaleSupplierCountRequest request = new SaleSupplierCountRequest();
        if (isFromSinglePriced){ // 会员卡套餐商品
            if (pricedMemberGoods != null && pricedMemberGoods.size() > 0){
                List<String> cloudGoodsIds = new ArrayList<>();
                List<String> cloudTagIds = new ArrayList<>();
                for (GoodsBillDetail item : pricedMemberGoods){
                    // Only items with exactly one of cloudGoodsId and cloudTagId are queried; an
                    // item with both or neither adds no id. Example: cloudGoodsId "c1" with no tag
                    // goes into cloudGoodsIds.
                    if (!TextUtils.isEmpty(item.cloudGoodsId) && TextUtils.isEmpty(item.cloudTagId)){
                        cloudGoodsIds.add(item.cloudGoodsId);
                    } else if (!TextUtils.isEmpty(item.cloudTagId) && TextUtils.isEmpty(item.cloudGoodsId)){
                        cloudTagIds.add(item.cloudTagId);
                    }
                }

                 // An empty id list leaves its request field unset rather than sending an empty
                 // list.
                 if (cloudGoodsIds.size() > 0) {
                     request.cloudGoodsIds = cloudGoodsIds;
                 }
                if (cloudTagIds.size() > 0) {
                    request.cloudTagIds = cloudTagIds;
                }
            }
        } else {
            // Same split as above, applied to the downloaded items in cloudGoods.
            if (cloudGoods != null && cloudGoods.size() > 0){
                List<String> cloudGoodsIds = new ArrayList<>();
                List<String> cloudTagIds = new ArrayList<>();
                for (GoodsBillDetail item : cloudGoods){
                    if (!TextUtils.isEmpty(item.cloudGoodsId) && TextUtils.isEmpty(item.cloudTagId)){
                        cloudGoodsIds.add(item.cloudGoodsId);
                    } else if (!TextUtils.isEmpty(item.cloudTagId) && TextUtils.isEmpty(item.cloudGoodsId)){
                        cloudTagIds.add(item.cloudTagId);
                    }
                }

                if (cloudGoodsIds.size() > 0) {
                    request.cloudGoodsIds = cloudGoodsIds;
                }
                if (cloudTagIds.size() > 0) {
                    request.cloudTagIds = cloudTagIds;
                }
            }
        }

        OnSaleSupplierCountTask task = new OnSaleSupplierCountTask(activity, new TaskListener<ResponseResult<QuerySaleSupplierCountResult>>() {
            @Override
            public void onProgressUpdate(String... params) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<QuerySaleSupplierCountResult> result) {
                // On the non-card path, this closes the dialog that the download task opened.
                dismissProgressDialog();

                boolean isSuccess = false;
                String msg = activity.getString(R.string.pull_to_refresh_from_network_label);

                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        // A success without a resultObject is still counted as success, but it
                        // merges and posts nothing and busy stays set.
                        isSuccess = true;
                        if (result.resultObject != null) {
                            List<GoodsBillDetail> cloudGoodsList = result.resultObject.cloudGoodsList;
                            List<GoodsBillDetail> cloudTagList = result.resultObject.cloudTagList;

                            mergeSaleCounts(cloudGoodsList, cloudTagList,isFromSinglePriced);
                        }
                    }
                }
                if (!isSuccess) {
                    // Only the download path resets its state. A failed card query just shows the
                    // message, and its items are not posted.
                    if (!isFromSinglePriced) {
                        busy = false;
                        cloudGoods.clear();
                        localGoods.clear();
                    }
                    ToastUtils.showSampleToast(activity, msg);
                }
            }

        });
        task.setRequest(request);
        task.execute(new String[0]);
    }

    private void updateTitle() {
        // Reads type, cardId and carId from the launching intent before the buttons are built,
        // which needs activity already assigned.
        this.type = this.activity.getIntent().getIntExtra("type", 0);
        this.cardId = this.activity.getIntent().getStringExtra("cardId");
        this.carId = this.activity.getIntent().getStringExtra("carId");

        addConfirmButton();
        addTitleIconButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (Activity.RESULT_OK != resultCode)
            return;

        if (requestCode == AddGoodsItemSearchAct.ADD_ITEM_REQUEST_CODE) {
            if (data == null){
                return;
            }
            // The picked item is inserted into the frequent tab at quickAddItemPos, which is 0
            // when the extra is missing.
            GoodServiceItem item = (GoodServiceItem)data.getSerializableExtra("GoodServiceItem");
            int pos = data.getIntExtra("quickAddItemPos", 0);

            //常用快捷点货
            if (contentFragment.frequentFragment != null){
                contentFragment.frequentFragment.addQuickItem(item, pos);
            }
        } else if (requestCode == 1111) {

            if (data == null){
                return;
            }
            // Request code 1111 carries a filter selection for the all-goods tab.
            CommonFilterSelectGoodsInfo filterSelectedInfo = (CommonFilterSelectGoodsInfo) data.getSerializableExtra("CommonFilterSelectGoodsInfo");

            if (filterSelectedInfo != null && contentFragment.allFragment != null){
                contentFragment.allFragment.setFilterInfo(filterSelectedInfo);
            }
        } else if (requestCode == 1) { // 标签

            // Request code 1 carries a cloud tag for the all-goods tab.
            CloudTagBean tag = (CloudTagBean)data.getSerializableExtra("param_tag_bean");

            contentFragment.allFragment.setCloudTag(tag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for EventMessage delivery to onEventMainThread; onDestroy unregisters the same
        // object.
        EventBus.getDefault().register(this.activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this.activity);
        // Clears the static label only when no newer instance has replaced it.
        if (totalLabel == instanceTotalLabel) {
            totalLabel = null;
        }
        // Both keys are reset unconditionally, whatever the type of this instance.
        pendingTagKey = "";
        pendingGoodsKey = "";
    }

    /**
     * EventBus 传递参数，由该函数接收消息
     * @param event 消息
     */
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }

        String action = event.getAction();

        if("request_add_goods".equals(action)){
            GoodsBillDetail goodsItem = (GoodsBillDetail) event.getObject("GoodsBillDetail");
            if (goodsItem != null){

                // Each added item starts at quantity 1 and is shown in the all-goods tab. It is
                // not posted until the confirm tap.
                goodsItem.num = 1.0f;
                addedGoods.add(goodsItem);
                contentFragment.allFragment.showSingleGoods(goodsItem); // 商品列表显示
            }
        } else if ("reception_add_item_cal_total_action".equals(action)){
            // The total starts from the number of entries in addedGoods, not their num values,
            // then adds each present tab's total through DecimalUtils.add2. Example: two added
            // goods and no tabs give "2", so the label reads 完成 followed by the formatted 2 in
            // parentheses.
            String totalNum = "0";

            if (addedGoods != null && addedGoods.size() > 0){
                totalNum = "" + addedGoods.size();
            }

            // 设置点击完成一共点了多少个
            if (contentFragment.cardGoodsFragment != null) {
                String cardNum = contentFragment.cardGoodsFragment.getTotalNum();
                totalNum = DecimalUtils.add2(totalNum, cardNum);
            }

            if (contentFragment.allFragment != null) {
                String cloudNum = contentFragment.allFragment.getTotalNum();
                totalNum = DecimalUtils.add2(totalNum, cloudNum);
            }

            if (contentFragment.frequentFragment != null) {
                String quickNum = contentFragment.frequentFragment.getTotalNum();
                totalNum = DecimalUtils.add2(totalNum, quickNum);
            }

            float total = Float.parseFloat(totalNum);

            if (total > 0) {
                // Writes this instance's own label rather than the static one, so each instance
                // updates only its own button.
                instanceTotalLabel.setText(confirmLabel + "(" + DecimalUtils.formatFloat(total) + ")");
            } else {
                instanceTotalLabel.setText(confirmLabel);
            }
        } else if ("refresh_client_info_action".equals(action)) {
            CarInfoDetailResult result = (CarInfoDetailResult) event.getObject("CarInfoDetailResult");
            if (result != null){

                // Passes the car's uniqueId to the all-goods tab.
                contentFragment.allFragment.setUniqueId(result.uniqueId);
            }
        } else if ("material_edit_add_goods".equals(action)) { // 商品/服务

            GoodsBillDetail goods = (GoodsBillDetail) event.getObject("GoodsBillDetail");
            // The position object must be present, because the Integer cast is unboxed into an
            // int.
            int pos = (Integer)event.getObject("position");

            if (goods != null){

                // The goods detail becomes a GoodServiceItem of itemType "0", so the frequent tab
                // takes it the same way as an item returned from search.
                GoodServiceItem obj = new GoodServiceItem();
                obj.itemId = goods.goodsId;
                obj.alias = goods.alias;
                obj.itemCode = goods.goodsCode;
                obj.itemName = goods.goodsName;
                obj.thumbnail = goods.thumbnail;
                obj.itemType = "0";
                obj.num = goods.num;
                obj.cloudGoodsId = goods.cloudGoodsId;
                obj.cloudTagId = goods.cloudTagId;
                obj.referencePrice = goods.referencePrice;
                obj.remark = goods.remark;
                obj.price = goods.price;

                //添加进快捷方式
                contentFragment.frequentFragment.addQuickItem(obj, pos);
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        super.initView();

        // Must be assigned before updateTitle, which reads the intent through activity.
        this.activity = this;

        findViews();
        bindListeners();

        updateTitle();

    }

    private void bindListeners() {
    }

    private void findViews() {
    }
}
