/*
 * Shows a paged, searchable list of services and keeps the user's chosen services with their
 * quantities and prices while they pick. Each query is built from the search text, the category
 * filter and the page index, and asks for ten rows. A successful page either starts a new adapter
 * or is appended to the current one. Choices live in two maps: one keyed by serviceId, and one
 * keyed by cloudServiceItemId for items without a serviceId. Row buttons and dialogs change those
 * map entries, refresh the list, and post a total-changed event on EventBus. The "type" intent
 * extra switches rows between selection mode and posting a card-sort event.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.LastBuyerPriceTask;
import app.task2.ServiceQueryTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ReceptionAddServiceAct;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch.OnClearListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch.OnSearchTextChangedListener;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog.InventoryNumCallback;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog.PriceCountCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

@SuppressLint("ValidFragment")
public class AllGoodsFragment extends BaseProgressFragment implements OnClickListener {
    private final static String TAG = AllGoodsFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout rootLayout;
    private ClearEditTextForSearch searchEdit;
    private TextView countText;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private TextView addButton;
    private LinearLayout resultLayout;
    private LinearLayout scanLayout;
    private TextView filterText;
    private PullToRefreshListView listView;
    /**
     * From the "showEdit" extra, defaulting to true; when false, selected rows keep the edit
     * button hidden.
     */
    private boolean showEdit;
    private String cardId,carId;
    private ServiceQueryTask queryTask;
    private ViewHolderAdapter<ServiceBillDetail> adapter;
    private ServiceCategory category;
    private ServiceSubCategory subCategory;
    private OnClearListener clearListener = new OnClearListener() {

        @Override
        public void onClear() {
            // 清空文字时重新请求数据
            init();
        }
    };
    private OnSearchTextChangedListener searchTextListener = new OnSearchTextChangedListener() {

        @Override
        public void afterTextChanged(Editable s) {
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            onSearchChanged();
        }
    };
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (!loading) {
                queryServices();
            }
        }

    };
    private List<GoodsBillDetail> goodsDetails = new ArrayList<GoodsBillDetail>();
    /**
     * Number of successful page loads since the last reset; buildRequest turns it into the row
     * offset.
     */
    private int pageIndex = 0;
    /**
     * True from a query's onPreExecute until its onPostExecute; pull-to-refresh is ignored while
     * it is set, and init cancels the running task when it is set.
     */
    private boolean loading = false;
    /**
     * Read from the "type" extra with default 0. Value 4 turns rows into card-sort add buttons, 7
     * and 8 set a time span on added items, and 11 and 12 allow only one pending service at a
     * time.
     */
    private int type;//进入页面的类型
    private  QuantityInputDialog numberDialog;
    /**
     * Bounds for the +/- buttons. A decrement that reaches minNum removes the item, and an
     * increment past maxNum is refused.
     */
    private int minNum = 0;
    private int maxNum = 10000;
    private PriceCountDialog editDialog;
    /**
     * Selected items that have a serviceId, keyed by it. Each value is the same item object the
     * row was bound with, so edits to it also show in the list.
     */
    private Map<String,ServiceBillDetail> serviceMap = new HashMap<>();
    /**
     * Selected items that have no serviceId but do have a cloudServiceItemId, keyed by that id.
     */
    private Map<String,ServiceBillDetail> cloudServiceMap = new HashMap<>();
    @Override
    protected int getContentView() {
        return R.layout.all_goods_fragment;
    }

    @Override
    protected void initView(View view) {
        // The activity is cached first because readArguments and every task and dialog below use
        // it.
        activity = this.getActivity();
        // Views must be bound before setListener and readArguments touch them, and init runs last
        // so the first query sees the intent extras.
        bindViews(view);
        setListener();
        readArguments();
        init();
    }

    private void bindViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        searchEdit = (ClearEditTextForSearch) view.findViewById(R.id.cet_search);
        countText = (TextView) view.findViewById(R.id.tv_count);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        addButton = (TextView) view.findViewById(R.id.tv_add);
        resultLayout = (LinearLayout) view.findViewById(R.id.ll_result);
        scanLayout = (LinearLayout) view.findViewById(R.id.ll_scan);
        filterText = (TextView) view.findViewById(R.id.tv_filter);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_service);
    }

    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(searchTextListener);
        emptyLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        // Only pulling up from the bottom triggers refreshListener, which loads the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    private void readArguments() {
        showEdit = activity.getIntent().getBooleanExtra("showEdit", true);
        cardId = activity.getIntent().getStringExtra("cardId");
        carId = activity.getIntent().getStringExtra("carId");
        type = activity.getIntent().getIntExtra("type",0);
        // Starts with no serviceId-keyed selections each time the view is set up.
        serviceMap.clear();
        searchEdit.getEditText().setHint("搜索服务名称/编码/拼音首字母");
    }

    public List<ServiceBillDetail> getSelectedItems() {
        // serviceMap entries come first, then cloud entries; within each group the order is
        // HashMap order, not the order items were added.
        List<ServiceBillDetail> selectedItems = new ArrayList<>();
        for (Map.Entry<String, ServiceBillDetail> entry : serviceMap.entrySet()){
                selectedItems.add(entry.getValue());
        }
        for (Map.Entry<String, ServiceBillDetail> entry : cloudServiceMap.entrySet()){
            selectedItems.add(entry.getValue());
        }
        return selectedItems;
    }

    private GoodsServiceRequest buildRequest() {
        GoodsServiceRequest request = new GoodsServiceRequest();
        // The raw search text is sent as typed, including an empty string when the box is cleared.
        request.key = searchEdit.getEditText().getText().toString();
        if (category != null) {
            request.categoryId = category.categoryId;
        }
        // When both filters are set, the subcategory id overwrites the category id, so the
        // narrower filter wins.
        if (subCategory != null) {
            request.categoryId = subCategory.categoryId;
        }
        request.brandId = "";
        // Ten rows per page: pageIndex 2 gives start 20 and max 10, which asks for rows 20 to 29.
        request.start = pageIndex * 10;
        request.max = 10;
        request.cardId = cardId;
        return request;
    }

    public void setFilter(ServiceCategory category, ServiceSubCategory subCategory) {
        this.category = category;
        this.subCategory = subCategory;
        // Builds the filter label, e.g. category "A" with subcategory "B" gives "A-B", subcategory
        // alone gives "-B", and no filter restores the default label.
        if (category != null || subCategory != null) {
            StringBuilder builder = new StringBuilder();
            if (category != null) {
                builder.append(category.name);
            }
            if (subCategory != null) {
                builder.append("-");
                builder.append(subCategory.name);
            }
            filterText.setText(builder.toString());
        } else {
            filterText.setText("筛选");
        }
        // A filter change always restarts paging from the first page.
        init();
    }

    public void init() {
        // Cancels an in-flight query so its page cannot mix with the fresh results, then clears
        // the flag so the new query is not blocked.
        if (loading) {
            queryTask.cancel(true);
            loading = false;
        }
        resetResults();
        queryServices();
    }

    private void resetResults() {
        pageIndex = 0;
        // Dropping the adapter makes the next successful page build a new adapter and attach it to
        // the list, replacing the old rows rather than appending to them.
        adapter = null;
        countText.setText("共0种");
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }
    private void queryServices() {
        queryTask = new ServiceQueryTask(activity, new TaskListener<ResponseResult<ServiceQueryResult>>() {

            @Override
            public void onPreExecute() {
                // The full-screen loading layout is shown only for the first page; later pages
                // rely on the pull-to-refresh footer.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... text) {
            }

            @Override
            public void onPostExecute(ResponseResult<ServiceQueryResult> result) {
                loadingLayout.setVisibility(View.GONE);
                loading = false;
                // Ends the pull-to-refresh animation whatever the outcome, so the list can be
                // pulled again.
                listView.onRefreshComplete();
                String msg = activity.getString(R.string.network_error);
                boolean isSuccess = false;
                if (result != null) {
                    msg = result.msg;
                    isSuccess = result.success;
                    if (isSuccess) {
                        // Any successful response advances the page index, including one with no
                        // rows, so a later pull-up asks for the page after it.
                        pageIndex++;
                        if (result.resultObject != null && result.resultObject.rows.size() > 0) {
                            resultLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            // The count shows the server's total, not the number of rows loaded so
                            // far.
                            countText.setText("共" + result.resultObject.total + "种");
                            showAdapterItems(result.resultObject.rows);
                        } else {
                            // An empty page counts as the end of the list when rows are
                            // already shown, and they stay; otherwise,
                            // including the first page with no rows, the empty layout is shown
                            // instead.
                            if (adapter != null && adapter.getCount() > 0){
                                Toast.makeText(activity,"没有更多了",Toast.LENGTH_SHORT).show();
                            }else{
                                emptyLayout.setVisibility(View.VISIBLE);
                                resultLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                if (!isSuccess) {
                    // A failed first page shows the empty layout, whose tap handler retries via
                    // init. A failed later page keeps the rows already shown and only shows the
                    // toast.
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                    }
                    // msg is the network-error string when no result came back, otherwise the
                    // server's message.
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queryTask.setRequest(buildRequest());
        queryTask.setApiPath("/service/queryV7_1_0");
        queryTask.execute();
    }

    private void showAdapterItems(List<ServiceBillDetail> rows) {
        // Later pages are appended to the existing adapter; only the first page after a reset
        // creates one.
        if (adapter != null) {
            adapter.addItems(rows);
        } else {
            adapter = new ViewHolderAdapter<ServiceBillDetail>(activity, rows, R.layout.all_service_item_layout) {

                @Override
                public void convert(ViewHolder viewHolder, final ServiceBillDetail item, int position) {
                    LinearLayout addLayout = (LinearLayout)viewHolder.findView(R.id.ll_add_layout);
                    TextView nameText = (TextView) viewHolder.findView(R.id.tv_name);
                    ImageView iconImg = (ImageView) viewHolder.findView(R.id.iv_goods_icon);
                    ImageView labelImg = (ImageView) viewHolder.findView(R.id.iv_label);
                    TextView descText = (TextView) viewHolder.findView(com.jalvonex.supercarstore.R.id.desc_text);
                    TextView codeText = (TextView) viewHolder.findView(R.id.tv_code);
                    ImageView addImg = (ImageView) viewHolder.findView(R.id.iv_add);
                    ImageView editNumImg = (ImageView) viewHolder.findView(R.id.iv_edit_num);
                    ImageView increaseImg = (ImageView) viewHolder.findView(com.jalvonex.supercarstore.R.id.increase_img);
                    LinearLayout operateLayout= (LinearLayout)viewHolder.findView(R.id.ll_operate_layout);
                    TextView numText = (TextView) viewHolder.findView(R.id.tv_num);
                    ImageView reduceImg = (ImageView) viewHolder.findView(R.id.iv_reduce);
                    TextView priceText = (TextView) viewHolder.findView(R.id.tv_price);
                    LinearLayout stockLayout = (LinearLayout)viewHolder.findView(R.id.ll_stock_layout);
                    LinearLayout stockInfoLayout = (LinearLayout)viewHolder.findView(com.jalvonex.supercarstore.R.id.stock_info_layout);
                    TextView stockText = (TextView) viewHolder.findView(R.id.tv_stock);

                    // 名称或编码中含有 </font> 时高亮显示
                    if (item != null) {
                        // The icon marks items that come from the cloud service list, i.e. those
                        // with a cloudServiceItemId.
                        if (!TextUtils.isEmpty(item.cloudServiceItemId)){
                            iconImg.setVisibility(View.VISIBLE);
                        }else{
                            iconImg.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(item.name)&&item.name.contains("</font>")){
                            // The helper turns font-tagged markup from the search match into a
                            // red-highlighted span; if it returns null the text is not set on this
                            // bind.
                            SpannableString string  = TextFormatUtils.highlightRedText(item.name);
                            if (string != null) {
                                nameText.setText(string);
                            }
                        }else{
                            nameText.setText(item.name);
                        }
                        if (!TextUtils.isEmpty(item.serviceItemCode)&&item.serviceItemCode.contains("</font>")){
                            SpannableString string  = TextFormatUtils.highlightRedText(item.serviceItemCode);
                            if (string != null) {
                                codeText.setText(string);
                            }
                        }else{
                            codeText.setText(item.serviceItemCode);
                        }
                    }else{
                        iconImg.setVisibility(View.GONE);
                        nameText.setText("");
                        codeText.setText("");
                    }
                    codeText.setVisibility(View.VISIBLE);
                    stockLayout.setVisibility(View.GONE);
                    // The label image shows only for item.type "1" or "2".
                    if (!TextUtils.isEmpty(item.type) && ("1".equals(item.type) || "2".equals(item.type))){
                        labelImg.setVisibility(View.VISIBLE);
                    }else{
                        labelImg.setVisibility(View.GONE);
                    }
                    // In card-sort mode the row shows the item's own price and the whole add area
                    // acts as one button.
                    if (type == 4) {
                        if (!TextUtils.isEmpty(item.price)) {
                            priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(item.price)));
                        }else{
                            priceText.setText("0");
                        }
                        addImg.setVisibility(View.GONE);
                        addLayout.setBackgroundResource(R.drawable.checkbox_border_increase_icon);

                        addLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The item goes out on EventBus under "card_sort_add_item_action"
                                // instead of entering either selection map.
                                EventMessage msg = new EventMessage();
                                msg.setAction("card_sort_add_item_action");
                                msg.putObject("ServiceBillDetail", item);
                                EventBus.getDefault().post(msg);
                            }
                        });
                    } else if (serviceMap != null && serviceMap.containsKey(item.serviceId)) {
                        addImg.setVisibility(View.GONE);
                        if (showEdit) {
                            editNumImg.setVisibility(View.VISIBLE);
                            editNumImg.setEnabled(true);
                        }
                        operateLayout.setVisibility(View.VISIBLE);
                        // A selected row shows the stored entry's num and price, which the dialogs
                        // and +/- buttons may have changed from the item's list values.
                        ServiceBillDetail detail = serviceMap.get(item.serviceId);
                        numText.setText(DecimalUtils.formatFloat(detail.num));
                        if (!TextUtils.isEmpty(detail.price)) {
                            priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(detail.price)));
                        }else{
                            priceText.setText("0");
                        }
                    }else if (cloudServiceMap != null && cloudServiceMap.containsKey(item.cloudServiceItemId)) {
                        addImg.setVisibility(View.GONE);
                        if (showEdit) {
                            editNumImg.setVisibility(View.VISIBLE);
                            editNumImg.setEnabled(true);
                        }
                        operateLayout.setVisibility(View.VISIBLE);
                        ServiceBillDetail detail = cloudServiceMap.get(item.cloudServiceItemId);
                        numText.setText(DecimalUtils.formatFloat(detail.num));
                        if (!TextUtils.isEmpty(detail.price)) {
                            priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(detail.price)));
                        }else{
                            priceText.setText("0");
                        }
                    }else{
                        addImg.setVisibility(View.VISIBLE);
                        editNumImg.setVisibility(View.INVISIBLE);
                        editNumImg.setEnabled(false);
                        operateLayout.setVisibility(View.GONE);
                        // Unselected rows show 1, which the add button later reads back as the
                        // starting quantity.
                        numText.setText("1");
                        if (!TextUtils.isEmpty(item.price)) {
                            priceText.setText(DecimalUtils.formatTwoDecimalsFloat(Float.parseFloat(item.price)));
                        }else{
                            priceText.setText("0");
                        }

                    }
                    //编辑价格和数量
                    editNumImg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoftKeyboardUtils.hideKeyboard(searchEdit.getEditText(),activity);
                            // The dialog starts from the price and quantity shown in the row, so a
                            // price already edited stays as the starting point.
                            String editPirce = priceText.getText().toString();
                            float editNum = Float.parseFloat(numText.getText().toString());
                            queryLastBuyerPrice(item,item.type,item.memberPrice,item.discount,editPirce,editNum);

                        }
                    });
                    // 增加购物项
                    addImg.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            boolean  canAdd = true;
                            // Types 11 and 12 allow one pending service through the static
                            // pendingAction on ReceptionAddServiceAct. The first add claims it,
                            // re-adding the same serviceId is allowed, and a different service is
                            // refused.
                            if (type == 11 || type == 12){
                                if (TextUtils.isEmpty(ReceptionAddServiceAct.pendingAction)){
                                    canAdd = true;
                                    ReceptionAddServiceAct.pendingAction = item.serviceId;
                                    ReceptionAddServiceAct.pendingCategory = item.name;
                                }else{
                                    if (ReceptionAddServiceAct.pendingAction.equals(item.serviceId)){
                                        ReceptionAddServiceAct.pendingAction = item.serviceId;
                                        ReceptionAddServiceAct.pendingCategory = item.name;
                                        canAdd = true;
                                    }else{
                                        canAdd = false;
                                    }
                                }
                            }
                            if (canAdd){
                                // The quantity comes from numText, which is "1" in the unselected
                                // state, so a fresh add starts at 1.
                                float inputNum = Float.parseFloat(numText.getText().toString());
                                item.num = inputNum;
                                item.isNumCountless = false;
                                // Type 7 gives the item DateUtils' forever time span, and type 8
                                // its non-forever span.
                                if (type == 7) {
                                    item.timeSpan = DateUtils.foreverTimeSpan();
                                }
                                if (type == 8){
                                    item.timeSpan = DateUtils.nonForeverTimeSpan();
                                }
                                // An item is stored by serviceId when it has one, else by
                                // cloudServiceItemId. An item with neither is not stored, but the
                                // list is still refreshed and the total event posted.
                                if (!TextUtils.isEmpty(item.serviceId)){
                                    serviceMap.put(item.serviceId,item);
                                }else if (!TextUtils.isEmpty(item.cloudServiceItemId)){
                                    cloudServiceMap.put(item.cloudServiceItemId,item);
                                }
                                // Rebinding moves the row into its selected state, and
                                // notifyTotalChanged tells listeners the selection changed.
                                adapter.notifyDataSetChanged();
                                notifyTotalChanged();


                            }else{
                                //不能重复添加
                                String msg = String.format(getResources().getString(R.string.reserve_hint_can_not_add_again),ReceptionAddServiceAct.pendingCategory);
                                // The refusal message names the service that already holds the
                                // pending slot.
                                ToastUtils.showSampleToast(activity,msg);
                            }





                        }
                    });
                    // 减少次数
                    reduceImg.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Both ids are passed so the helper can find the entry in whichever
                            // map holds it.
                            decreaseNum(item.serviceId, item.cloudServiceItemId,numText);
                        }
                    });
                    //增加次数
                    increaseImg.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            increaseNum(item.serviceId, item.cloudServiceItemId,numText);
                        }
                    });
                    numText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoftKeyboardUtils.hideKeyboard(searchEdit.getEditText(),activity);
                            // The number dialog starts from the quantity shown, and on confirm
                            // writes the new value through applyNum.
                            float editNum = Float.parseFloat(numText.getText().toString());
                            showNumberDialog(item.serviceId,item.cloudServiceItemId,editNum);
                        }
                    });
                }
            };
            // The adapter is attached only when it is created; appended pages reach the list
            // through the adapter itself.
            listView.setAdapter(adapter);
        }
    }

    /**
     * The dialog opens only after this lookup. A null result shows a message and opens it as a
     * failure does, and any other outcome opens it with whatever price data came back.
     */
    private void queryLastBuyerPrice(final ServiceBillDetail serviceBillDetail, final String type, final String memberPrice, final float discount, final String costPrice, final float num) {

        // Here the type parameter is the item's own type string, not the page's int type field.
        QueryLastBuyerPriceRequest request = new QueryLastBuyerPriceRequest();
        request.itemId = serviceBillDetail.serviceId;
        // The item type is fixed at "0" and the lookup is scoped to this car, using the serviceId
        // as the item id.
        request.itemType = "0";
        request.carId = carId;
        LastBuyerPriceTask task = new LastBuyerPriceTask(activity, new TaskListener<ResponseResult<QueryLastBuyerPriceResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }
            @Override
            public void onProgressUpdate(String... text) {
            }

            @Override
            public void onPostExecute(ResponseResult<QueryLastBuyerPriceResult> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.network_error);
                if (result == null) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    // Without a result there is no last price, no member price and a zero
                    // discount, but the row's price and quantity still seed the dialog.
                    showEditDialog(serviceBillDetail.serviceId, serviceBillDetail.cloudServiceItemId,type, "", "", 0.0f, costPrice, num);
                }
                if (result != null) {
                    boolean isSuccess = result.success;
                    if (isSuccess) {
                        if (result.resultObject != null){
                            if (result.resultObject.item != null) {
                                // The fetched last price is also stored on the item, so it stays
                                // on the object held by the list and the selection map.
                                serviceBillDetail.lastBuyerPrice = result.resultObject.item.lastBuyerPrice;
                                showEditDialog(serviceBillDetail.serviceId,serviceBillDetail.cloudServiceItemId, type, serviceBillDetail.lastBuyerPrice, memberPrice, discount, costPrice, num);
                            } else {
                                showEditDialog(serviceBillDetail.serviceId, serviceBillDetail.cloudServiceItemId, type, "", memberPrice, discount, costPrice, num);
                            }
                        }else{
                            showEditDialog(serviceBillDetail.serviceId, serviceBillDetail.cloudServiceItemId, type, "", memberPrice, discount, costPrice, num);
                        }
                    }
                    if (!isSuccess) {
                        // A failed lookup opens the dialog as the null case does, without member
                        // price or discount, and shows no toast.
                        showEditDialog(serviceBillDetail.serviceId, serviceBillDetail.cloudServiceItemId,type, "", "", 0.0f, costPrice, num);
                    }
                }
            }

        });
        task.setRequest(request);
        task.execute();
    }
    private void onSearchChanged() {
        // Both branches call init, so any text change, including clearing the box, reloads from
        // the first page.
        if (TextUtils.isEmpty(searchEdit.getSearchText())) {
            init();
        } else {
            init();
        }
    }

    private void increaseNum(String serviceId,String cloudServiceId, TextView numText) {
        // The shown text is parsed and raised by one; e.g. "3.0" gives 4.0 and the text becomes
        // "4.0". From 10000 the result 10001 exceeds maxNum, so a toast shows and nothing changes.
        float num = Float.parseFloat(numText.getText().toString()) + 1;
        if (num > maxNum) {
            Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
            return;
        } else {
            numText.setText("" + num);
        }
        applyNum(serviceId,cloudServiceId,num);
    }

    private void decreaseNum(String serviceId,String cloudServiceId, TextView numText) {
        float num = Float.parseFloat(numText.getText().toString()) - 1;
        // With minNum 0, a decrement from "1.0" reaches 0. That frees a pending type 11 or 12
        // slot, removes the entry from its map and rebinds the row into the add state, without
        // writing 0 into numText.
        if (num == minNum){
            if (type == 11) {
                if (!TextUtils.isEmpty(ReceptionAddServiceAct.pendingAction)) {
                    ReceptionAddServiceAct.pendingAction = "";
                    ReceptionAddServiceAct.pendingCategory = "";
                }
            }else if(type == 12){
                if (!TextUtils.isEmpty(ReceptionAddServiceAct.pendingAction)) {
                    ReceptionAddServiceAct.pendingAction = "";
                    ReceptionAddServiceAct.pendingCategory = "";
                }
            }
            if (!TextUtils.isEmpty(serviceId)) {
                serviceMap.remove(serviceId);
            }else if (!TextUtils.isEmpty(cloudServiceId)){
                cloudServiceMap.remove(cloudServiceId);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            notifyTotalChanged();
            return;
        }else  if (num < minNum) {
            Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show();
            return;
        } else {
            numText.setText("" + num);
        }
        // Any other result, e.g. "3.0" down to 2.0, is shown and written into the map entry.
        applyNum(serviceId,cloudServiceId,num);
    }

    private void applyNum(String serviceId,String cloudServiceId, float num){
        // serviceId takes precedence when it is non-empty, the same rule used when the item was
        // added, so the lookup hits the map that holds the entry.
        if (!TextUtils.isEmpty(serviceId)) {
            if (serviceMap != null && serviceMap.containsKey(serviceId)) {
                ServiceBillDetail serviceBillDetail = serviceMap.get(serviceId);
                serviceBillDetail.num = num;
            }
        }else if (!TextUtils.isEmpty(cloudServiceId)){
            if (cloudServiceMap != null && cloudServiceMap.containsKey(cloudServiceId)) {
                ServiceBillDetail serviceBillDetail = cloudServiceMap.get(cloudServiceId);
                serviceBillDetail.num = num;
            }
        }
        // The refresh and total event run even when neither map held the id.
        adapter.notifyDataSetChanged();
        notifyTotalChanged();
    }

    private void showNumberDialog(final String serviceId,final String cloudServiceId ,final  float priceNum) {
        // The callback value is the quantity typed into the dialog, written as-is through
        // applyNum.
        numberDialog = new QuantityInputDialog(activity, new InventoryNumCallback() {
            @Override
            public void onConfirm(float inventoryNumStr) {
                applyNum(serviceId,cloudServiceId,inventoryNumStr);
                numberDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                numberDialog.dismiss();
            }
        });
        // The dialog opens pre-filled with the row's current quantity.
        numberDialog.setCount(priceNum);
        numberDialog.show();
    }
    private void showEditDialog(final String serviceId,final String cloudServiceId ,final  String itemType,final String lastBuyerPrice,final  String memberPrice,final  float discount,String priceStr,float numStr) {
        editDialog = new PriceCountDialog(activity, new PriceCountCallback() {
            @Override
            public void onConfirm(String price, float num) {
                updateEditedItem(serviceId, cloudServiceId, price,  num);
                editDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                editDialog.dismiss();
            }

        });
        // The dialog gets the current price and quantity plus the last, member and discount price
        // data, and on confirm updateEditedItem stores both values.
        editDialog.setLimitVisible(true);
        editDialog.setDetail(priceStr,itemType,lastBuyerPrice,memberPrice, discount, "",numStr);

        editDialog.show();
    }
    /**
     * Writes price and num together into the matching map entry, using the same id precedence as
     * applyNum, then refreshes the rows and posts the total event.
     */
    private void updateEditedItem(String serviceId,String cloudServiceId, String price, float num) {
        if (!TextUtils.isEmpty(serviceId)) {
            if (serviceMap != null && serviceMap.containsKey(serviceId)) {
                serviceMap.get(serviceId).price = price;
                serviceMap.get(serviceId).num = num;
            }
        }else if (!TextUtils.isEmpty(cloudServiceId)){
            if (cloudServiceMap != null && cloudServiceMap.containsKey(cloudServiceId)) {
                cloudServiceMap.get(cloudServiceId).price = price;
                cloudServiceMap.get(cloudServiceId).num = num;
            }
        }

        adapter.notifyDataSetChanged();
        notifyTotalChanged();
    }

    private void notifyTotalChanged() {
        EventMessage msg = new EventMessage();
        // The event carries only its action name; it holds no item or amount.
        msg.setAction("member_add_item_cal_total_action");
        EventBus.getDefault().post(msg);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_scan:
                // The scan area opens the default service-category selection screen.
                ActivityNavigator.openSelectServiceCategoryDefault(activity);
                break;
            case R.id.ll_empty:
                // Tapping the empty layout retries the whole query from the first page.
                init();
                break;
            case R.id.tv_add:
                // The add button passes the current search text to the cloud service list screen.
                String name = searchEdit.getEditText().getText().toString();
                ActivityNavigator.openAddCloudServiceList(activity,name);
                break;
            default:
                break;
        }
    }

}
