/*
 * Shows a paged, searchable list of services and lets the user pick some. Each pick's quantity,
 * price, unlimited flag and validity span are kept in two maps, one keyed by service id and one by
 * cloud item id. initView binds views, wires listeners, reads the Intent extras and calls init,
 * which resets paging and sends the first query; pulling up at the end fetches the next page of 10
 * and appends it. The Intent's type decides how a row acts: posting the row as an event, opening a
 * validity, count or price dialog, or allowing one service at a time through static fields of
 * ReceptionAddServiceAct. Each change to the picks refreshes the list and posts a total-changed
 * event, and buildResult and getTotalNum read the picks back out.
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
import com.jalvonex.supercarstore.activity.ReceptionAddServiceAct;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceResult;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.TimeSpan;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.dialog.InventoryNumDialog;
import com.jalvonex.supercarstore.view.dialog.QuantityInputDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;
import com.jalvonex.supercarstore.view.dialog.ValidityItemDialog;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import de.greenrobot.event.EventBus;
import app.task2.LastBuyerPriceTask;
import app.task2.ServiceQueryTask;
import app.util3.DateUtils;
import app.util3.HtmlTextUtils;
import app.util3.SoftKeyboardUtils;
import app.util3.MoneyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

public class ReceptionServiceSelectFragment extends BaseProgressFragment implements View.OnClickListener {
    /**
     * Handles the three views wired in setListener: the search button opens the cloud service list
     * with the current keyword, the empty layout retries the first page, and the add layout opens
     * service category selection.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                ActivityNavigator.openAddCloudServiceListByPosition(activity, false, 0, getSearchKeyword());
                break;
            case R.id.ll_empty:
                init();
                break;
            case R.id.ll_add:
                ActivityNavigator.openSelectServiceCategoryDefault(activity);
                break;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_service_select3;
    }

    private static final String TAG = ReceptionServiceSelectFragment.class
            .getSimpleName();
    private LinearLayout rootLayout;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout emptyLayout;
    private TextView searchButton;
    private LinearLayout loadingLayout;
    private LinearLayout resultLayout;
    private PullToRefreshListView listView;
    /**
     * Created by refreshAdapter on the first page after each reset and set back to null by
     * resetState, so a null adapter means no rows are bound yet.
     */
    private ViewHolderAdapter<ServiceBillDetail> adapter;

    /**
     * The code below checks 4, 5, 7, 8, 11 and 12; any other value, including the default 0, gets
     * the plain add button and the last-price dialog on edit.
     */
    private int type;// Intent 传入的 type，决定列表项的操作方式
    private Activity activity;
    /**
     * Read from the Intent with a default of true; it only decides whether picked rows show an
     * enabled edit icon.
     */
    private boolean showEdit;// 服务添加窗口服务项目是否可以修改价格和数量
    private String cardId;//卡id
    /**
     * Holds the latest query so a keyword change or init can cancel it while loading is true.
     */
    private ServiceQueryTask queryTask;

    /**
     * Clearing the search box restarts the list from page 0 with the now-empty keyword.
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {

        @Override
        public void onClear() {
            ReceptionServiceSelectFragment.this.init();
        }
    };

    /**
     * Each edit of the keyword drops the query in flight and asks for a new first page for the new
     * keyword.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener textWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {

        @Override
        public void onSearchTextChanged(Editable s) {
            // Clearing loading here means init, reached through onSearchChanged, does not cancel
            // the same task a second time.
            if (loading) {
                queryTask.cancel(true);
                loading = false;
            }
            onSearchChanged();
        }
    };

    /**
     * Fired by pulling up at the end of the list; it asks for the next page using the current page
     * counter.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // Ignoring pulls while a query runs keeps two requests from asking for the same page,
            // since page only advances in onPostExecute.
            if (loading) {
                return;
            }
            queryServices();
        }
    };

    /**
     * Copied into the result by buildResult when it holds anything.
     */
    private List<GoodsBillDetail> goods = new ArrayList<GoodsBillDetail>();
    /**
     * Number of pages loaded since the last reset and so the index of the next page;
     * buildQueryRequest turns it into an offset of page times 10, and resetState puts it back to
     * 0.
     */
    private int page = 0;
    private String carId;//查询上次售价时需要
    private PriceCountDialog numberDialog;
    private QuantityInputDialog quantityDialog;

    /**
     * True from onPreExecute of a service query until its onPostExecute, or until a cancel clears
     * it.
     */
    private boolean loading = false;
    /**
     * Bounds for the row quantity buttons: decreasing to exactly minNum removes the pick, going
     * below it is refused, and increasing past maxNum is refused.
     */
    private int minNum=0;
    private int maxNum=10000;
    private LinearLayout addButton;
    private TextView categoryText;
    private TextView countText;
    private ServiceCategory category;
    private ServiceSubCategory subCategory;

    /**
     * Adds 1 to the quantity shown in the row and stores it. The text is parsed as a float, so a
     * quantity of 10000 becomes 10001 and is refused with a toast, while 9999 becomes 10000 and is
     * kept.
     */
    private void increaseNum(String serviceId, String cloudServiceItemId, TextView view) {
        float num = Float.parseFloat(view.getText().toString()) + 1;
        if(num > maxNum){
            Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
            return;
        }
        // The text becomes the float's string form, for example 3.0, until the adapter refresh in
        // updateNum rebinds it through MoneyUtils.formatFloat.
        view.setText("" + num);
        // Only picks already in one of the maps are changed; updateNum then refreshes the list and
        // posts the total event.
        updateNum(serviceId, cloudServiceItemId, num);
    }

    /**
     * Appends a loaded page to the existing adapter, or on the first page after a reset builds a
     * new adapter and binds it to the list, which replaces any earlier rows.
     */
    private void refreshAdapter(List<ServiceBillDetail> services) {
        if (adapter != null) {
            adapter.addItems(services);
        } else {
            adapter = new ViewHolderAdapter<ServiceBillDetail>(activity,
                    services, R.layout.item_select_service3) {

                // Binds one row. Text and icons come from the row item, while count, price and
                // buttons depend on type and on whether the item is already picked in serviceMap
                // or cloudItemMap; the stored pick's num and price win over the row's own.
                @Override
                public void convert(ViewHolder helper, final ServiceBillDetail item,
                                    int position) {

                    LinearLayout layout = (LinearLayout) helper.findView(R.id.ll_item);
                    TextView name = (TextView) helper.findView(R.id.tv_name);
                    ImageView isFromCloud = (ImageView) helper.findView(R.id.iv_is_cloud);
                    ImageView typeIcon = (ImageView) helper.findView(R.id.iv_type);
                    TextView isCloudOpen=(TextView) helper.findView(R.id.tv_is_cloud_open);
                    TextView code = (TextView) helper.findView(R.id.tv_code);
                    ImageView edit = (ImageView) helper.findView(R.id.iv_edit);
                    ImageView add = (ImageView) helper.findView(R.id.iv_add);
                    LinearLayout countLayout = (LinearLayout) helper.findView(R.id.ll_count);
                    ImageView sub = (ImageView) helper.findView(R.id.iv_sub);
                    TextView quantity = (TextView) helper.findView(R.id.tv_quantity);
                    ImageView plus = (ImageView) helper.findView(R.id.iv_plus);
                    TextView price = (TextView) helper.findView(R.id.tv_price);
                    TextView disount = (TextView) helper.findView(R.id.tv_discount);
                    LinearLayout doctorLayout = (LinearLayout) helper.findView(R.id.ll_discount);
                    LinearLayout saleLayout = (LinearLayout) helper.findView(R.id.ll_service_sale);

                    if (item != null) {
                        // The cloud icon shows for items that carry a cloud service item id.
                        if (!TextUtils.isEmpty(item.cloudServiceItemId)) {
                            isFromCloud.setVisibility(View.VISIBLE);
                        } else {
                            isFromCloud.setVisibility(View.GONE);
                        }

                        // Names and codes containing a closing font tag hold search highlighting
                        // and are turned into styled text by HtmlTextUtils; if that returns null
                        // the TextView is left as it was.
                        if (!TextUtils.isEmpty(item.name)
                                && item.name.contains("</font>")) {
                            SpannableString colorTxt = HtmlTextUtils
                                    .highlightRedText(item.name);
                            if (colorTxt != null) {
                                name.setText(colorTxt);
                            }
                        } else {
                            name.setText(item.name);
                        }
                        if (!TextUtils.isEmpty(item.serviceItemCode)
                                && item.serviceItemCode.contains("</font>")) {
                            SpannableString colorTxt = HtmlTextUtils
                                    .highlightRedText(item.serviceItemCode);
                            if (colorTxt != null) {
                                code.setText(colorTxt);
                            }
                        } else {
                            code.setText(item.serviceItemCode);
                        }
                    } else {
                        isFromCloud.setVisibility(View.GONE);
                        name.setText("");
                        code.setText("");
                    }
                    // The code line is always shown and the discount block always hidden in this
                    // list.
                    code.setVisibility(View.VISIBLE);
                    doctorLayout.setVisibility(View.GONE);

                    // The type icon shows only when the item's own type is "1" or "2".
                    if (!TextUtils.isEmpty(item.type)
                            && ("1".equals(item.type) || "2".equals(item.type))) {
                        typeIcon.setVisibility(View.VISIBLE);
                    } else {
                        typeIcon.setVisibility(View.GONE);
                    }

                    // In type 4 the row is never stored as a pick here: the price is the item's
                    // own, the add button is hidden and tapping the row hands the item to event
                    // subscribers.
                    if (type == 4) {// 点击整项通过事件加入
                        if (!TextUtils.isEmpty(item.price)) {
                            price.setText(MoneyUtils.formatTwoDecimalsFloat(Float.parseFloat(item.price)));
                        } else {
                            price.setText("0");
                        }
                        add.setVisibility(View.GONE);
                        layout.setBackgroundResource(R.drawable.selector_rect_white);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The action string and the "ServiceBillDetail" key are what
                                // subscribers must match to receive the item.
                                EventMessage eventMessage = new EventMessage();
                                eventMessage.setAction("card_sort_add_item_action");
                                eventMessage.putObject("ServiceBillDetail", item);
                                EventBus.getDefault().post(eventMessage);
                            }
                        });
                    } else if (serviceMap != null && serviceMap.containsKey(item.serviceId)) {
                        // Picked by service id: the row shows the count controls and takes
                        // quantity and price from the stored pick, which may have been edited
                        // since it was added.
                        add.setVisibility(View.GONE);
                        if (showEdit) {
                            edit.setVisibility(View.VISIBLE);
                            edit.setEnabled(true);
                        }
                        countLayout.setVisibility(View.VISIBLE);
                        ServiceBillDetail detail = serviceMap.get(item.serviceId);
                        quantity.setText(MoneyUtils.formatFloat(detail.num));
                        if (!TextUtils.isEmpty(detail.price)) {
                            price.setText(MoneyUtils.formatTwoDecimalsFloat(Float.parseFloat(detail.price)));
                        } else {
                            price.setText("0");
                        }
                    } else if (cloudItemMap != null && cloudItemMap.containsKey(item.cloudServiceItemId)) {
                        // Same as above for items picked by cloud service item id, reached only
                        // when serviceMap has no entry for the row's service id.
                        add.setVisibility(View.GONE);
                        if (showEdit) {
                            edit.setVisibility(View.VISIBLE);
                            edit.setEnabled(true);
                        }
                        countLayout.setVisibility(View.VISIBLE);
                        ServiceBillDetail detail = cloudItemMap.get(item.cloudServiceItemId);
                        quantity.setText(MoneyUtils.formatFloat(detail.num));
                        if (!TextUtils.isEmpty(detail.price)) {
                            price.setText(MoneyUtils.formatTwoDecimalsFloat(Float.parseFloat(detail.price)));
                        } else {
                            price.setText("0");
                        }
                    } else {
                        // Not picked: only the add button shows, the edit icon is hidden but keeps
                        // its space, and the hidden quantity is reset to 1 so that add reads 1 as
                        // the starting count.
                        add.setVisibility(View.VISIBLE);
                        edit.setVisibility(View.INVISIBLE);
                        edit.setEnabled(false);
                        countLayout.setVisibility(View.GONE);
                        quantity.setText("1");
                        if (!TextUtils.isEmpty(item.price)) {
                            price.setText(MoneyUtils.formatTwoDecimalsFloat(Float.parseFloat(item.price)));
                        } else {
                            price.setText("0");
                        }
                    }

                    // Edit opens a dialog chosen by type; each dialog's confirm writes into the
                    // stored pick, refreshes the list and posts the total event.
                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoftKeyboardUtils.hideKeyboard(searchEdit.getEditText(), activity);
                            if ((type == 7) || (type == 8)) {// 数量与有效期一起编辑
                                showServiceEditDialog(item);
                            }
                            else if(type == 5){
                                showNumCountDialog(item);
                            }
                            else {
                                // The price dialog starts from the shown price and quantity; the
                                // price text is already formatted to two decimals, and the last
                                // sale price query runs before the dialog opens.
                                String price1 = price.getText().toString();
                                float num1 = Float.parseFloat(quantity.getText().toString());
                                queryLastBuyerPrice(item, item.type, item.memberPrice, item.discount, price1, num1);
                            }
                        }
                    });

                    add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // canAdd stays true for all types except 11 and 12, where adding a
                            // service other than the pending one is refused.
                            boolean canAdd = true;
                            // 这两种模式下只能选择同一个服务项目
                            if ((type == 11) || (type == 12)) {
                                // pendingAction and pendingCategory are static fields of
                                // ReceptionAddServiceAct; an empty pendingAction means nothing is
                                // pending, so this item becomes the pending one.
                                if (TextUtils.isEmpty(ReceptionAddServiceAct.pendingAction)) {
                                    ReceptionAddServiceAct.pendingAction = item.serviceId;
                                    ReceptionAddServiceAct.pendingCategory = item.name;
                                    canAdd = true;
                                } else {
                                    // Adding the pending service again is allowed; for example
                                    // with pending id A, adding A passes and adding B is refused.
                                    if (ReceptionAddServiceAct.pendingAction.equals(item.serviceId)) {
                                        ReceptionAddServiceAct.pendingAction = item.serviceId;
                                        ReceptionAddServiceAct.pendingCategory = item.name;
                                        canAdd = true;
                                    } else {
                                        canAdd = false;
                                    }
                                }
                            }
                            if (canAdd) {
                                // The starting count is read from the hidden quantity text, which
                                // the unpicked branch set to 1.
                                float num = Float.parseFloat(quantity.getText().toString());
                                // The row item itself is stored as the pick, so later edits to the
                                // stored pick change the same object the row was bound from.
                                item.num = num;
                                item.isNumCountless = false;
                                // Type 7 picks start with a forever validity span and type 8 picks
                                // with a non-forever span; other types leave timeSpan as it is.
                                if (type == 7) {//默认永久有效
                                    item.timeSpan = DateUtils.foreverTimeSpan();
                                } else if (type == 8) {
                                    item.timeSpan = DateUtils.nonForeverTimeSpan();
                                }
                                // Service id takes precedence over cloud id; an item with neither
                                // id is not stored, though the list is still refreshed and the
                                // total event still posted.
                                if (!TextUtils.isEmpty(item.serviceId)) {
                                    serviceMap.put(item.serviceId, item);
                                } else if (!TextUtils.isEmpty(item.cloudServiceItemId)) {
                                    cloudItemMap.put(item.cloudServiceItemId, item);
                                }
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                postTotalChanged();
                            } else {
                                // Refused in type 11 or 12: the toast names the pending service,
                                // with any highlight markup reduced to its plain text.
                                String category1 = "";
                                if (!TextUtils.isEmpty(ReceptionAddServiceAct.pendingCategory) && ReceptionAddServiceAct.pendingCategory.contains("</font>")) {
                                    SpannableString colorTxt = HtmlTextUtils.highlightRedText(ReceptionAddServiceAct.pendingCategory);
                                    if (colorTxt != null) {
                                        category1 = colorTxt.toString();
                                    }
                                } else {
                                    category1 = ReceptionAddServiceAct.pendingCategory;
                                }
                                // The string resource is used as a format whose placeholder is
                                // filled with the pending name.
                                String pendingCategory1 = getResources().getString(R.string.text_change_server_to_category1);
                                pendingCategory1 = String.format(pendingCategory1, category1);
                                ToastUtils.showSampleToast(activity, pendingCategory1);
                            }
                        }
                    });

                    // The minus and plus buttons change the quantity by 1 within minNum and
                    // maxNum.
                    sub.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            decreaseNum(item.serviceId, item.cloudServiceItemId, quantity);
                        }
                    });
                    plus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            increaseNum(item.serviceId, item.cloudServiceItemId, quantity);
                        }
                    });
                    // Tapping the quantity opens a dialog for typing it directly, starting from
                    // the shown value.
                    quantity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoftKeyboardUtils.hideKeyboard(searchEdit.getEditText(), activity);
                            showQuantityDialog(item.serviceId, item.cloudServiceItemId, Float.parseFloat(quantity.getText().toString()));
                        }
                    });
                }
            };
            // The adapter is set on the list only when it is created; later pages reach the list
            // through addItems.
            listView.setAdapter(adapter);
        }
    }

    /**
     * Subtracts 1 from the shown quantity. From 1 the result equals minNum 0 and the pick is
     * removed; from 0.5 the result is -0.5, below minNum, and is refused; from 2.5 the result 1.5
     * is stored.
     */
    private void decreaseNum(String serviceId, String cloudServiceItemId, TextView view) {
        float num = Float.parseFloat(view.getText().toString()) - 1;
        if (num == minNum) {
            // 减到下限时移出已选列表
            if(type == 11){
                // In types 11 and 12 removing a pick clears the pending service, so a different
                // one may be added next.
                if(!TextUtils.isEmpty(ReceptionAddServiceAct.pendingAction)){
                    ReceptionAddServiceAct.pendingAction = "";
                    ReceptionAddServiceAct.pendingCategory = "";
                }
            }
            else if(type == 12){
                if(!TextUtils.isEmpty(ReceptionAddServiceAct.pendingAction)){
                    ReceptionAddServiceAct.pendingAction = "";
                    ReceptionAddServiceAct.pendingCategory = "";
                }
            }

            // Removal follows the same precedence as add: service id first, cloud id only when the
            // service id is empty.
            if (!TextUtils.isEmpty(serviceId)) {
                serviceMap.remove(serviceId);
            } else if (!TextUtils.isEmpty(cloudServiceItemId)) {
                cloudItemMap.remove(cloudServiceItemId);
            }
            // The refresh rebinds the row as unpicked, with the add button back and the count
            // controls hidden.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            postTotalChanged();
        } else if (num < minNum) {
            Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show();
        } else {
            // Same path as increaseNum: show the new value, then store it and post the total.
            view.setText("" + num);
            updateNum(serviceId, cloudServiceItemId, num);
        }
    }

    /**
     * Looks up the last sale price of this service for carId, then opens the price dialog. Success
     * with an item fills in the last price. Success without one leaves it empty. Failure also
     * drops the member price and passes a discount of 0. A null result also shows a message.
     */
    private void queryLastBuyerPrice(final ServiceBillDetail item,
                                     final String commodityType, final String memberPrice,
                                     final float discount, final String price, final float num) {

        // The item is identified to the server by its service id alone.
        QueryLastBuyerPriceRequest request = new QueryLastBuyerPriceRequest();
        request.itemId = item.serviceId;
        request.itemType = "0";// 服务
        // carId comes from the Intent in readArguments and is null when that extra was not given.
        request.carId = carId;
        LastBuyerPriceTask lastBuyerPriceTask = new LastBuyerPriceTask(activity, new TaskListener<ResponseResult<QueryLastBuyerPriceResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... paramVarArgs) {
            }

            @Override
            public void onPostExecute(ResponseResult<QueryLastBuyerPriceResult> result) {
                // The progress dialog opened in onPreExecute is closed before any branch runs.
                dismissProgressDialog();
                String msg = activity.getString(R.string.msg_net_request_fail);
                if (result == null) {
                    ToastUtils.showSampleToast(activity, msg);
                    showPriceDialog(item.serviceId, item.cloudServiceItemId, commodityType, "", "", 0, price, num);
                }
                if (result != null) {
                    boolean success = result.success;

                    if (success) {
                        if (result.resultObject != null) {
                            QueryLastBuyerPriceResult lastBuyerPriceResult = result.resultObject;
                            if (lastBuyerPriceResult != null) {
                                GoodServiceItem goodItem = lastBuyerPriceResult.item;
                                // The last sale price is saved on the row item before being passed
                                // to the dialog.
                                if (goodItem != null) {
                                    item.lastBuyerPrice = goodItem.lastBuyerPrice;
                                    showPriceDialog(item.serviceId, item.cloudServiceItemId, commodityType, item.lastBuyerPrice, memberPrice, discount, price, num);
                                } else {
                                    showPriceDialog(item.serviceId, item.cloudServiceItemId, commodityType, "", memberPrice, discount, price, num);
                                }
                            }
                        }
                    }
                    if (!success) {
                        showPriceDialog(item.serviceId, item.cloudServiceItemId, commodityType, "", "", 0, price, num);
                    }
                }
            }
        });

        lastBuyerPriceTask.setRequest(request);
        lastBuyerPriceTask.execute();
    }

    /**
     * Finds the views; it must run before setListener and readArguments, which use them.
     * categoryText is looked up with the app's own R, while the rest use the imported uikit R.
     */
    private void bindViews(View view) {
        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        searchEdit = (ClearEditTextForSearch) view.findViewById(R.id.et_service_key);
        countText = (TextView) view.findViewById(R.id.tv_count);
        loadingLayout = (LinearLayout) view.findViewById(R.id.ll_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        searchButton = (TextView) view.findViewById(R.id.tv_search);
        resultLayout = (LinearLayout) view.findViewById(R.id.ll_result);
        addButton = (LinearLayout) view.findViewById(R.id.ll_add);
        categoryText = (TextView) view.findViewById(com.jalvonex.supercarstore.R.id.category_text_2);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_service);
    }

    /**
     * Starts one page query with the current keyword, filter, card and page. onPostExecute
     * advances page on success, appends non-empty rows and switches between the result and empty
     * layouts.
     */
    private void queryServices() {
        queryTask = new ServiceQueryTask(activity, new TaskListener<ResponseResult<ServiceQueryResult>>() {

            @Override
            public void onPreExecute() {
                // The full-screen loading layout is shown only for the first page; later pages
                // show only the list's own refresh state.
                if (page == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.GONE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... paramVarArgs) {
            }

            @Override
            public void onPostExecute(ResponseResult<ServiceQueryResult> result) {
                // Loading is cleared and the pull indicator stopped before the result is checked,
                // so a later pull can start another query.
                loadingLayout.setVisibility(View.GONE);
                loading = false;
                listView.onRefreshComplete();
                // success starts true and error starts as the network failure text; a non-null
                // result replaces both with the server's values.
                boolean success = true;
                String error = activity
                        .getString(R.string.msg_net_request_fail);
                if (result != null) {
                    error = result.msg;
                    success = result.success;
                    if (success) {
                        // page advances on every successful reply, even one with no rows.
                        page++;
                        // Non-empty rows are appended and the count text shows the server's total,
                        // for example 共37种 when 37 services match in all.
                        if ((result.resultObject != null)
                                && (result.resultObject.rows.size() > 0)) {
                            resultLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            countText.setText("共" + result.resultObject.total + "种");
                            refreshAdapter(result.resultObject.rows);
                        } else {
                            // An empty page while rows are already shown is the end of the list.
                            // Otherwise the list is hidden behind the empty layout.
                            if (adapter != null) {
                                if (adapter.getCount() > 0) {
                                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    resultLayout.setVisibility(View.GONE);
                                }
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                resultLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // On failure the empty layout replaces the list only when no page has been loaded
                // yet; in both cases the error text is shown in a toast.
                if (!success) {
                    if (page == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // The request is built when the query starts, so it reflects the keyword and filter at
        // that moment.
        queryTask.setRequest(buildQueryRequest());
        queryTask
                .setApiPath("/service/queryV7_1_0");
        queryTask.execute();
    }

    /**
     * The sub category's id, when present, overrides the category's id; start is page times 10, so
     * page 2 asks for rows 20 to 29.
     */
    private GoodsServiceRequest buildQueryRequest() {
        GoodsServiceRequest request = new GoodsServiceRequest();
        request.key = searchEdit.getEditText().getText().toString();
        if (category != null) {
            request.categoryId = category.categoryId;
        }
        if (subCategory != null) {
            request.categoryId = subCategory.categoryId;
        }
        request.brandId = "";
        request.start = page * 10;
        request.max = 10;
        request.cardId = cardId;
        return request;
    }

    /**
     * The list only refreshes from its end, which is how further pages are requested.
     */
    private void setListener() {
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(textWatcher);
        searchButton.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);

        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * Picks keyed by service id, and picks without a service id keyed by cloud service item id.
     * Each holds the row item objects themselves, and both survive init, so reloaded rows show as
     * picked again.
     */
    private Map<String, ServiceBillDetail> serviceMap = new HashMap<String, ServiceBillDetail>();
    private Map<String, ServiceBillDetail> cloudItemMap = new HashMap<String, ServiceBillDetail>();

    /**
     * Reads the Intent extras: showEdit defaults to true and type to 0, while cardId and carId are
     * null when absent. Only serviceMap is cleared here.
     */
    private void readArguments() {
        showEdit = activity.getIntent().getBooleanExtra("showEdit", true);
        cardId = activity.getIntent().getStringExtra("cardId");
        carId = activity.getIntent().getStringExtra("carId");
        type = activity.getIntent().getIntExtra("type", 0);
        serviceMap.clear();
        searchEdit.getEditText().setHint("搜索服务和编码");
    }

    /**
     * Returns the raw search text, or an empty string if the inner edit text is null.
     */
    public String getSearchKeyword() {
        if (searchEdit.getEditText() != null) {
            return searchEdit.getEditText().getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Builds the selection to return: all service-id picks, then all cloud picks, each in HashMap
     * order. services and goods are set only when there is something to put in them.
     */
    public SelectGoodsOrServicesResult buildResult() {
        SelectGoodsOrServicesResult result = new SelectGoodsOrServicesResult();
        List<ServiceBillDetail> services = new ArrayList<ServiceBillDetail>();
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Map.Entry<String, ServiceBillDetail> entry : serviceMap.entrySet()) {
                services.add(entry.getValue());
            }
        }
        if (cloudItemMap != null && cloudItemMap.size() > 0) {
            for (Map.Entry<String, ServiceBillDetail> entry : cloudItemMap.entrySet()) {
                services.add(entry.getValue());
            }
        }
        if (services.size() > 0) {
            result.services = new ArrayList<ServiceBillDetail>();
            result.services.addAll(services);
        }
        if (goods != null && goods.size() > 0) {
            result.goods = new ArrayList<GoodsBillDetail>();
            result.goods.addAll(goods);
        }
        return result;
    }

    /**
     * Sums the quantities of all picks as decimal strings through MoneyUtils.add2, starting from
     * "0"; for example picks of 2.0 and 1.5 add up to a value of 3.5. Returns "0" when nothing is
     * picked.
     */
    public String getTotalNum() {
        String num = "0";
        if (!serviceMap.isEmpty()) {
            for (Iterator<Map.Entry<String, ServiceBillDetail>> it = serviceMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, ServiceBillDetail> item = it.next();
                ServiceBillDetail itemDetail = item.getValue();
                num = MoneyUtils.add2(num, itemDetail.num + "");
            }
        }
        if (!cloudItemMap.isEmpty()) {
            for (Iterator<Map.Entry<String, ServiceBillDetail>> it = cloudItemMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, ServiceBillDetail> item = it.next();
                ServiceBillDetail itemDetail = item.getValue();
                num = MoneyUtils.add2(num, itemDetail.num + "");
            }
        }
        return num;
    }

    /**
     * Kept in a field so its own listener can dismiss it.
     */
    private ValidityItemDialog serviceEditDialog;

    /**
     * Opens the quantity-and-validity dialog for types 7 and 8. The stored pick, if any, fills its
     * name, count, unlimited flag and time span; otherwise only the row's name is set.
     */
    private void showServiceEditDialog(final ServiceBillDetail item) {
        ServiceBillDetail billDetail = null;
        if (!TextUtils.isEmpty(item.serviceId)) {
            if ((serviceMap != null) && serviceMap.containsKey(item.serviceId)) {
                billDetail = serviceMap.get(item.serviceId);
            }
        } else if (!TextUtils.isEmpty(item.cloudServiceItemId)) {
            if ((cloudItemMap != null) && cloudItemMap.containsKey(item.cloudServiceItemId))
                billDetail = cloudItemMap.get(item.cloudServiceItemId);
        }

        // Confirm writes count, unlimited flag and span into the stored pick through
        // updateNumAndTimeSpan.
        serviceEditDialog = new ValidityItemDialog(activity, type, new ValidityItemDialog.ItemDialogListener() {

            @Override
            public void onConfirm(ValidityItemDialog.ItemResult itemResult) {
                updateNumAndTimeSpan(item.serviceId, item.cloudServiceItemId, itemResult.count, itemResult.countUnlimited, itemResult.timeSpan);
                serviceEditDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                serviceEditDialog.dismiss();
            }
        });

        if (billDetail != null) {
            serviceEditDialog.setNote(billDetail.name);
            serviceEditDialog.setCount(billDetail.num);
            serviceEditDialog.setCountUnlimited(billDetail.isNumCountless);
            serviceEditDialog.bindTimeSpan(billDetail.timeSpan);
        } else {
            serviceEditDialog.setNote(item.name);
        }
        serviceEditDialog.show();
    }

    /**
     * Opens the count dialog for type 5, which also offers an unlimited count. A stored pick fills
     * its count and flag; otherwise the dialog starts at 1 with the row's own flag.
     */
    private void showNumCountDialog(final ServiceBillDetail item) {
        ServiceBillDetail billDetail = null;
        if (!TextUtils.isEmpty(item.serviceId)) {
            if ((serviceMap != null) && serviceMap.containsKey(item.serviceId)) {
                billDetail = serviceMap.get(item.serviceId);
            }
        } else if (!TextUtils.isEmpty(item.cloudServiceItemId)) {
            if ((cloudItemMap != null) && cloudItemMap.containsKey(item.cloudServiceItemId))
                billDetail = cloudItemMap.get(item.cloudServiceItemId);
        }

        InventoryNumDialog dialog=new InventoryNumDialog(activity);

        if (billDetail != null) {
            dialog.setRemain(billDetail.num,billDetail.isNumCountless);
        } else {
            dialog.setRemain(1,item.isNumCountless);
        }

        // Confirm stores the count and unlimited flag through updateNumAndCountless.
        dialog.setListener2(new InventoryNumDialog.OnInventoryNumListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(float num, boolean isUnlimited) {
                updateNumAndCountless(item.serviceId, item.cloudServiceItemId, num,isUnlimited);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens a dialog to type a quantity; confirm passes it to updateNum, which changes nothing in
     * the maps if the item is not picked.
     */
    private void showQuantityDialog(final String serviceId, final String cloudServiceItemId, final float itemNum) {
        quantityDialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback() {

            @Override
            public void onConfirm(float num) {
                updateNum(serviceId, cloudServiceItemId, num);
                quantityDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                quantityDialog.dismiss();
            }
        });
        quantityDialog.setCount(itemNum);
        quantityDialog.show();
    }

    /**
     * Opens the price and count dialog with the shown price, last sale price, member price,
     * discount and quantity; confirm stores both through updatePriceAndNum.
     */
    private void showPriceDialog(final String serviceId, final String cloudServiceItemId, String commodityType,
                                 String lastBuyerPrice, String memberPrice, float discount, String price, float num) {
        numberDialog = new PriceCountDialog(activity, new PriceCountDialog.PriceCountCallback() {

            @Override
            public void onConfirm(String price, float num) {
                updatePriceAndNum(serviceId, cloudServiceItemId, price, num);
                numberDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                numberDialog.dismiss();
            }
        });
        numberDialog.setLimitVisible(true);
        numberDialog.setDetail(price, commodityType, lastBuyerPrice, memberPrice, discount, "", num);
        numberDialog.show();
    }

    /**
     * Sets price and quantity on the stored pick. As in the other update methods, the service id
     * is used when non-empty and the cloud id otherwise, and an id not in its map changes nothing;
     * the list refresh and total event happen in every case.
     */
    private void updatePriceAndNum(String serviceId, String cloudServiceItemId, String price, float num) {
        if (!TextUtils.isEmpty(serviceId)) {
            if ((serviceMap != null) && (serviceMap.containsKey(serviceId))) {
                serviceMap.get(serviceId).price = price;
                serviceMap.get(serviceId).num = num;
            }
        } else if (!TextUtils.isEmpty(cloudServiceItemId)) {
            if ((cloudItemMap != null) && (cloudItemMap.containsKey(cloudServiceItemId))) {
                cloudItemMap.get(cloudServiceItemId).price = price;
                cloudItemMap.get(cloudServiceItemId).num = num;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        postTotalChanged();
    }

    /**
     * Sets only the quantity, with the same id rules as updatePriceAndNum.
     */
    private void updateNum(String serviceId, String cloudServiceItemId, float num) {
        if (!TextUtils.isEmpty(serviceId)) {
            if ((serviceMap != null) && (serviceMap.containsKey(serviceId))) {
                serviceMap.get(serviceId).num = num;
            }
        } else if (!TextUtils.isEmpty(cloudServiceItemId)) {
            if ((cloudItemMap != null) && (cloudItemMap.containsKey(cloudServiceItemId))) {
                cloudItemMap.get(cloudServiceItemId).num = num;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        postTotalChanged();
    }

    /**
     * Sets quantity, unlimited flag and validity span from the validity dialog, with the same id
     * rules.
     */
    private void updateNumAndTimeSpan(String serviceId, String cloudServiceItemId, float num, boolean isNumCountless, TimeSpan timeSpan) {
        if (!TextUtils.isEmpty(serviceId)) {
            if ((serviceMap != null) && (serviceMap.containsKey(serviceId))) {
                serviceMap.get(serviceId).num = num;
                serviceMap.get(serviceId).isNumCountless = isNumCountless;
                serviceMap.get(serviceId).timeSpan = timeSpan;
            }
        } else if (!TextUtils.isEmpty(cloudServiceItemId)) {
            if ((cloudItemMap != null) && (cloudItemMap.containsKey(cloudServiceItemId))) {
                cloudItemMap.get(cloudServiceItemId).num = num;
                cloudItemMap.get(cloudServiceItemId).isNumCountless = isNumCountless;
                cloudItemMap.get(cloudServiceItemId).timeSpan = timeSpan;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        postTotalChanged();
    }

    /**
     * Sets quantity and unlimited flag from the count dialog, with the same id rules.
     */
    private void updateNumAndCountless(String serviceId, String cloudServiceItemId, float num, boolean isNumCountless) {
        if (!TextUtils.isEmpty(serviceId)) {
            if ((serviceMap != null) && (serviceMap.containsKey(serviceId))) {
                serviceMap.get(serviceId).num = num;
                serviceMap.get(serviceId).isNumCountless = isNumCountless;
            }
        } else if (!TextUtils.isEmpty(cloudServiceItemId)) {
            if ((cloudItemMap != null) && (cloudItemMap.containsKey(cloudServiceItemId))) {
                cloudItemMap.get(cloudServiceItemId).num = num;
                cloudItemMap.get(cloudServiceItemId).isNumCountless = isNumCountless;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        postTotalChanged();
    }

    /**
     * Tells subscribers on the default EventBus that the picks changed; the event carries only its
     * action string, no data.
     */
    private void postTotalChanged() {
        EventMessage message2 = new EventMessage();
        message2.setAction("reception_add_item_cal_total_action");
        EventBus.getDefault().post(message2);
    }

    /**
     * Prepares for a fresh first page: dropping the adapter makes refreshAdapter build and bind a
     * new one, so old rows are replaced rather than appended. The picks are left alone.
     */
    private void resetState() {
        page = 0;
        adapter = null;
        countText.setText("共0种");
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    /**
     * Both branches call init, so any keyword change, including clearing it, reloads from page 0.
     */
    private void onSearchChanged() {
        if (TextUtils.isEmpty(searchEdit.getKeyword())) {
            init();
        } else {
            init();
        }
    }

    /**
     * Sets the filter used by buildQueryRequest and reloads. The label reads 筛选 with no filter,
     * the category name alone, or names joined by a dash such as A-B; with only a sub category it
     * starts with the dash.
     */
    public void setCategory(ServiceCategory category, ServiceSubCategory subCategory) {
        this.category = category;
        this.subCategory = subCategory;
        if (category == null && subCategory == null) {
            categoryText.setText("筛选");
        } else {
            StringBuilder sb = new StringBuilder();
            if (category != null) {
                sb.append(category.name);
            }
            if (subCategory != null) {
                sb.append("-");
                sb.append(subCategory.name);
            }
            categoryText.setText(sb.toString());
        }
        init();
    }

    /**
     * Restarts from the first page with the current keyword and filter, cancelling a query still
     * running. Selections are kept.
     */
    public void init() {
        // The stored task is cancelled only while loading is true, which is set only after
        // queryServices has created it.
        if (loading) {
            queryTask.cancel(true);
            loading = false;
        }
        resetState();
        queryServices();
    }

    /**
     * Order matters: views must be bound before listeners are set and before readArguments sets
     * the search hint, and the Intent values must be read before init sends the first query with
     * cardId.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        setListener();
        readArguments();
        init();
    }
}
