/*
 * Shows goods and services from the server ten rows at a time for the text in the search box, and
 * lets the user pick rows and change their counts, prices and time spans. Picks live in
 * selectedItems, keyed by "GOODS" or "SERVICE" plus the item id, and every change redraws the list
 * and calls the selection callback. initView reads the intent extras and then init, which resets
 * paging and calls fetchItems. Each successful page goes through assignItemIds into
 * setAdapterItems: the first page builds the adapter and seeds the selection from the intent, and
 * later pages are appended. The intent's "type" value picks the row mode: 9 returns the tapped row
 * as the activity result, 7 and 8 use the validity dialog, 5 the inventory dialog, and any other
 * value the price dialog after a last-price lookup.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.AddItemSearchAct;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.ListAllGoodServiceRequest;
import com.jalvonex.supercarstore.model.ListAllGoodServiceResult;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceResult;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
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
import app.task2.LastBuyerPriceTask;
import app.task2.ListAllGoodServiceTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 添加商品或服务的搜索页，带搜索框
 */
@SuppressLint("ValidFragment")
public class ItemSearchFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = ItemSearchFragment.class.getSimpleName();

    /**
     * Keyed by a type prefix plus the server item id, so a good and a service with the same
     * numeric id stay apart. convert checks this map to decide which rows show the count picker
     * and which show the pick button. Being public, the map can also be read and changed from
     * outside the fragment.
     */
    public Map<String, GoodServiceItem> selectedItems = new HashMap<>();
    /**
     * Called through notifyCallback after every change to selectedItems. It may be null, in which
     * case changes are made without notice.
     */
    private AddItemSearchAct.SelectionListener callback;

    private ClearEditTextForSearch searchBox;
    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private RelativeLayout footerLayout;
    private TextView addGoodsButton;
    private TextView addServiceButton;

    private Activity activity;
    private String numText;
    /**
     * Mode taken from the intent extra "type", defaulting to 0. Only the values 5, 7, 8 and 9 are
     * tested; any other value gives the default price-editing behaviour.
     */
    private int itemType;
    /**
     * Used only in mode 9, where it is sent back unchanged in the result intent next to the tapped
     * item.
     */
    private int quickAddPos;
    private ViewHolderAdapter<GoodServiceItem> adapter;

    private String cardId;
    private String carId;

    /**
     * Prior selection passed in by the intent. It may be null, and setAdapterItems consumes it
     * after the first page.
     */
    private SelectGoodsOrServicesResult selectedResult;

    //listView上拉加载更多
    private int pageIndex = 0;
    /**
     * Pulling up at the end of the list asks for the next page. Pulls made while a request is
     * still running are ignored, because pageIndex has not advanced yet and the same page would be
     * fetched twice.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading) return;
            fetchItems();
        }
    };

    //获取商品Task
    private ListAllGoodServiceTask listTask;
    /**
     * Set in onPreExecute of each list task and cleared in its onPostExecute, or by the search
     * listeners when they cancel the task.
     */
    private boolean loading = false;

    /**
     * Stores the listener that hears about selection changes. A null listener is allowed, and then
     * changes are made without notice.
     */
    @SuppressLint("ValidFragment")
    public ItemSearchFragment(AddItemSearchAct.SelectionListener callback) {
        this.callback = callback;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_search;
    }

    @Override
    protected void initView(View rootView) {
        // activity must be set first, because readIntentExtras and every later step read it.
        activity = getActivity();

        // Views are looked up before the listeners are set and before readIntentExtras sets the
        // search hint. init comes last because fetchItems reads the search text and cardId.
        this.findViews(rootView);
        this.setListener();

        this.readIntentExtras();
        this.init();
    }

    /**
     * 查找界面元素
     *
     * @param rootView
     */
    private void findViews(View rootView) {
        searchBox = (ClearEditTextForSearch) rootView.findViewById(R.id.search_box);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.layout_empty);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.layout_loading);
        footerLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);

        addGoodsButton = (TextView) rootView.findViewById(R.id.add_goods);
        addServiceButton = (TextView) rootView.findViewById(R.id.add_service);
    }

    /**
     * Goes back to page 0 and drops the adapter, so the next successful page builds a new adapter
     * instead of appending to the old rows. The old adapter stays on the list view until that
     * happens. Used for the first load, for every search text change and for clearing the box.
     */
    private void init() {
        pageIndex = 0;
        adapter = null;
        this.fetchItems();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        searchBox.setOnClearListener(searchClearListener);
        searchBox.setOnSearchTextChangedListener(searchTextWatcher);

        // Only a pull at the bottom of the list loads more rows; there is no pull-down refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);

        addGoodsButton.setOnClickListener(this);
        addServiceButton.setOnClickListener(this);
    }

    /**
     * 读取传入的参数
     */
    private void readIntentExtras() {
        // If cardId is non-empty it is added to the list request, and it is always passed on to
        // the add-goods and add-service screens.
        cardId = activity.getIntent().getStringExtra("cardId");
        carId = activity.getIntent().getStringExtra("carId");
        quickAddPos = activity.getIntent().getIntExtra("quickAddItemPos", 0);
        numText = activity.getIntent().getStringExtra("num");
        itemType = activity.getIntent().getIntExtra("type", 0);
        selectedResult = (SelectGoodsOrServicesResult) activity.getIntent().getSerializableExtra("SelectGoodsOrServicesResult");
        // Empties the map before seeding. The seeding itself waits until setAdapterItems handles
        // the first page.
        selectedItems.clear();
        searchBox.getEditText().setHint("搜索商品、服务");
    }

    /**
     * 初始化添加商品服务界面之前已经选择好的商品服务
     */
    private void initSelectedItems() {
        // Turns each stored bill detail into a GoodServiceItem and uses the same id scheme as
        // assignItemIds, so server rows match their stored picks. For example, goodsId 42 gives
        // the key "GOODS42". An entry with the same key is overwritten.
        List<GoodsBillDetail> goods = selectedResult.goods;
        if (goods != null && goods.size() > 0) {
            for (GoodsBillDetail itemDetail : selectedResult.goods) {
                GoodServiceItem goodServiceItem = new GoodServiceItem();
                // "0" marks a good. convert then shows the inventory fields for the row.
                goodServiceItem.itemType = "0";
                String itemId = "GOODS" + itemDetail.goodsId;
                goodServiceItem.id = itemId;
                goodServiceItem.num = itemDetail.num;
                goodServiceItem.discount = itemDetail.discount;
                goodServiceItem.thumbnail = itemDetail.thumbnail;
                goodServiceItem.alias = itemDetail.alias;
                goodServiceItem.cardId = itemDetail.cardId;
                goodServiceItem.inventoryNum = itemDetail.inventoryNum;
                goodServiceItem.itemCode = itemDetail.goodsCode;
                goodServiceItem.itemId = itemDetail.goodsId;
                goodServiceItem.itemFormat = itemDetail.goodsFormat;
                goodServiceItem.lastBuyerPrice = itemDetail.lastBuyerPrice;
                goodServiceItem.price = itemDetail.price;
                goodServiceItem.memberPrice = itemDetail.memberPrice;
                goodServiceItem.itemName = itemDetail.goodsName;
                goodServiceItem.remark = itemDetail.remark;
                goodServiceItem.timeSpan = itemDetail.timeSpan;
                selectedItems.put(itemId, goodServiceItem);
            }
        }

        List<ServiceBillDetail> services = selectedResult.services;
        if (services != null && services.size() > 0) {
            for (ServiceBillDetail itemDetail : selectedResult.services) {
                GoodServiceItem goodServiceItem = new GoodServiceItem();
                // "1" marks a service. Services carry no alias, inventory, code or format, so
                // those fields are not set.
                goodServiceItem.itemType = "1";
                String itemId = "SERVICE" + itemDetail.serviceId;
                goodServiceItem.id = itemId;
                goodServiceItem.num = itemDetail.num;
                goodServiceItem.discount = itemDetail.discount;
                goodServiceItem.thumbnail = itemDetail.thumbnail;
                goodServiceItem.cardId = itemDetail.cardId;
                goodServiceItem.itemId = itemDetail.serviceId;
                goodServiceItem.lastBuyerPrice = itemDetail.lastBuyerPrice;
                goodServiceItem.price = itemDetail.price;
                goodServiceItem.memberPrice = itemDetail.memberPrice;
                goodServiceItem.itemName = itemDetail.name;
                goodServiceItem.remark = itemDetail.remark;
                goodServiceItem.timeSpan = itemDetail.timeSpan;
                selectedItems.put(itemId, goodServiceItem);
            }
        }
        // The only caller runs after the adapter exists, so this redraws the first page with the
        // seeded counts and prices.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void increaseItemNum(final String itemId, final TextView countView) {
        // The current count is read from the row's TextView, not from the map. The text is either
        // set by convert or set here, so it parses as a number.
        float wantCount = Float.parseFloat(countView.getText().toString()) + 1;
        // maxNum is 10000. A count of 9999 can rise to 10000, but a count of 10000 shows a toast
        // and stays unchanged.
        if (wantCount > maxNum) {
            Toast.makeText(activity, "不能再添加了", Toast.LENGTH_SHORT).show();
            return;
        }
        // The row text is updated right away. applyNum then stores the count if the item is
        // selected, redraws the list and notifies the callback.
        countView.setText(DecimalUtils.formatFloat(wantCount));
        applyNum(itemId, wantCount);
    }


    private void decreaseItemNum(final String itemId, final TextView countView) {
        float count = Float.parseFloat(countView.getText().toString());
        float wantCount = count - 1;
        // minNum is 0 and this is an exact float comparison. A count of 1 drops to 0, and the item
        // is removed so its row goes back to the pick button. A count of 0.5 gives -0.5, which
        // falls to the toast branch and changes nothing.
        if (wantCount == minNum) {
            selectedItems.remove(itemId);
            if (adapter != null) {
                //减到最小值，移除该item
                adapter.notifyDataSetChanged();
            }
            // The row is removed without going through applyNum, so the callback is called here
            // directly.
            notifyCallback();
            return;
        } else if (wantCount < minNum) {
            Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show();
            return;
        }
        countView.setText(DecimalUtils.formatFloat(wantCount));
        applyNum(itemId, wantCount);
    }


    //编辑价格和数量的弹框
    private PriceCountDialog priceEditDialog;

    /**
     * 设置界面列表
     *
     * @param items
     */
    private void setAdapterItems(final List<GoodServiceItem> items) {
        // Later pages are appended to the existing adapter. The first page after init builds a new
        // adapter and attaches it to the list.
        if (adapter != null) {
            adapter.addItems(items);
        } else {
            adapter = new ViewHolderAdapter<GoodServiceItem>(activity, items, R.layout.listitem_search_goods_service) {
                @Override
                public void convert(ViewHolder helper, final GoodServiceItem item, final int pos) {
                    LinearLayout layout = (LinearLayout) helper.findView(R.id.layout);
                    TextView inventoryUnitText = (TextView) helper.findView(R.id.inventory_unit_text);
                    ImageView discountTagImage = (ImageView) helper.findView(R.id.discount_tag_image);
                    TextView nameText = (TextView) helper.findView(R.id.name_text);
                    TextView numberText = (TextView) helper.findView(R.id.number_text);
                    ImageView resolveButton = (ImageView) helper.findView(R.id.resolve_button);
                    ImageView pickButton = (ImageView) helper.findView(R.id.pick_button);
                    LinearLayout countPickerWrapper = (LinearLayout) helper.findView(R.id.count_picker_wrapper);
                    ImageView countDecreaseImage = (ImageView) helper.findView(R.id.count_decrease_image);
                    final TextView countTextView = (TextView) helper.findView(R.id.count_text);
                    ImageView countIncreaseImage = (ImageView) helper.findView(R.id.count_increase_image);
                    final TextView priceText = (TextView) helper.findView(R.id.price_text);
                    TextView inventoryLabelText = (TextView) helper.findView(R.id.inventory_label_text);
                    LinearLayout inventoryNumRelativeLayout = (LinearLayout) helper.findView(R.id.inventory_num_relative_layout);
                    LinearLayout inventoryWrapper = (LinearLayout) helper.findView(R.id.inventory_wrapper);
                    TextView inventoryNumText = (TextView) helper.findView(R.id.inventory_num_text);
                    View topDivider = helper.findView(R.id.top_divider);
                    View divider = helper.findView(R.id.divider);

                    // A row shows the bottom divider only when its position equals the last index
                    // of the list this adapter was built with. Every other row shows the top
                    // divider.
                    if (pos == (items.size() - 1)) {
                        topDivider.setVisibility(View.GONE);
                        divider.setVisibility(View.VISIBLE);
                    } else {
                        topDivider.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.GONE);
                    }

                    //设置折扣标识
                    if (item.discount > 0 || !TextUtils.isEmpty(item.memberPrice)) {
                        // The tag is shown when the item has a positive discount or a non-empty
                        // member price.
                        discountTagImage.setVisibility(View.VISIBLE);
                    } else {
                        discountTagImage.setVisibility(View.GONE);
                    }
                    //提取正确色值的名称、编号
                    if (!TextUtils.isEmpty(item.itemName) && item.itemName.contains("</font>")) {
                        // The server marks matched text with font tags, which are turned into a
                        // highlighted span. If highlightRedText returns null, the text is left as
                        // it was.
                        SpannableString s = TextFormatUtils.highlightRedText(item.itemName);
                        if (s != null) {
                            nameText.setText(s);
                        }
                    } else {
                        nameText.setText(item.itemName);
                    }
                    if (!TextUtils.isEmpty(item.itemCode) && item.itemCode.contains("</font>")) {
                        SpannableString s = TextFormatUtils.highlightRedText(item.itemCode);
                        if (s != null) {
                            numberText.setText(s);
                        }
                    } else {
                        numberText.setText(item.itemCode);
                    }

                    // Item type "0" (goods) shows the stock count. Type "1" (services) hides it.
                    // Any other type leaves the visibility as it was.
                    if ("0".equals(item.itemType)) {
                        inventoryWrapper.setVisibility(View.VISIBLE);
                        inventoryNumText.setText(DecimalUtils.formatFloat(item.inventoryNum));
                        inventoryUnitText.setVisibility(View.VISIBLE);
                    } else if ("1".equals(item.itemType)) {
                        //服务没有库存量，隐藏库存字段
                        inventoryWrapper.setVisibility(View.INVISIBLE);
                        inventoryUnitText.setVisibility(View.GONE);
                    }
                    //快速添加时点击直接返回选中项
                    if (itemType == 9) {
                        // In quick-add mode the whole row is clickable and the pick button is
                        // hidden.
                        pickButton.setVisibility(View.GONE);
                        layout.setBackgroundResource(R.drawable.selector);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The tapped item and quickAddPos go back as RESULT_OK, and the
                                // activity closes at once.
                                Intent data = new Intent();

                                data.putExtra("GoodServiceItem", item);
                                data.putExtra("quickAddItemPos", quickAddPos);
                                activity.setResult(Activity.RESULT_OK, data);
                                activity.finish();
                            }
                        });
                        priceText.setText(item.price);
                    } else if (selectedItems != null && selectedItems.containsKey(item.id)) {
                        pickButton.setVisibility(View.GONE);
                        resolveButton.setVisibility(View.VISIBLE);
                        resolveButton.setEnabled(true);
                        countPickerWrapper.setVisibility(View.VISIBLE);
                        // For selected rows, the count and price come from the stored entry and
                        // not from the server row, so edits survive paging and new searches. A num
                        // of 2 is shown as "2.0" because of the string concatenation.
                        GoodServiceItem it = selectedItems.get(item.id);
                        countTextView.setText(it.num + "");
                        priceText.setText(it.price);
                    } else {
                        pickButton.setVisibility(View.VISIBLE);
                        resolveButton.setVisibility(View.INVISIBLE);
                        resolveButton.setEnabled(false);
                        countPickerWrapper.setVisibility(View.GONE);
                        // Unselected rows always start at a count of "1", so picking a row selects
                        // one unit.
                        countTextView.setText("1");
                        priceText.setText(item.price);
                    }

                    //弹窗编辑金额数量
                    resolveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The keyboard is hidden before any dialog opens.
                            SoftKeyboardUtils.hideKeyboard(searchBox.getEditText(), activity);
                            // Modes 7 and 8 open the validity dialog, mode 5 the inventory dialog.
                            // Any other mode first fetches the last buyer price and then opens the
                            // price and count dialog.
                            if (itemType == 7 || itemType == 8) {
                                showCountDialog(item);
                            } else if (itemType == 5) {
                                showNumDialog(item);
                            } else {
                                // The price and count are read from the row views, which for a
                                // selected row show its stored values.
                                String priceString = priceText.getText().toString();
                                float total = Float.parseFloat(countTextView.getText().toString());
                                // The item's own type field is passed here, not the fragment's
                                // mode value.
                                fetchLastBuyerPrice(item, item.type, item.memberPrice, item.discount, priceString, total);
                            }
                        }
                    });
                    //添加按钮
                    pickButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the count shown in the row, normally "1". Picking always
                            // clears the unlimited flag. In modes 7 and 8 it also sets a default
                            // time span: forever for 7 and non-forever for 8.
                            float selectNum = Float.parseFloat(countTextView.getText().toString());
                            item.num = selectNum;
                            item.isNumCountless = false;
                            if (itemType == 7) {
                                item.timeSpan = DateUtils.foreverTimeSpan();
                            } else if (itemType == 8) {
                                item.timeSpan = DateUtils.nonForeverTimeSpan();
                            }
                            // The row's own object is put in the map, so the list row and the
                            // selection share one instance. An earlier entry with the same id is
                            // replaced.
                            selectedItems.put(item.id, item);
                            adapter.notifyDataSetChanged();
                            notifyCallback();
                        }
                    });
                    //减按钮
                    countDecreaseImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            decreaseItemNum(item.id, countTextView);
                        }
                    });
                    //加按钮
                    countIncreaseImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            increaseItemNum(item.id, countTextView);
                        }
                    });
                    //点数量
                    countTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoftKeyboardUtils.hideKeyboard(searchBox.getEditText(), activity);
                            // Opens the quantity dialog preset to the count now shown in the row.
                            float total = Float.parseFloat(countTextView.getText().toString());
                            showDiscountDialog(item.id, total);
                        }
                    });
                }
            };
            // Attached only once per init. Later pages reach the list through addItems.
            listView.setAdapter(adapter);
        }
        // Seeds selectedItems from the intent's result once, after the first page is set. The
        // result is then dropped, so later pages and searches keep the current selection.
        if (selectedResult != null) {
            this.initSelectedItems();
            selectedResult = null;
        }
    }

    /**
     * 列表项增加id
     *
     * @param items
     * @return
     */
    public List<GoodServiceItem> assignItemIds(List<GoodServiceItem> items) {
        // Changes the items in place and returns the same list. For example, itemType "1" with
        // itemId 7 gets the id "SERVICE7". Items of any other type keep their current id.
        for (GoodServiceItem item : items) {
            if ("0".equals(item.itemType)) {
                item.id = "GOODS" + item.itemId;
            } else if ("1".equals(item.itemType)) {
                item.id = "SERVICE" + item.itemId;
            }
        }
        return items;
    }

    /**
     * 从服务器获取商品
     */
    private void fetchItems() {
        // The search key is the current text, possibly empty. The page size is 10, so start is
        // pageIndex × 10; for example, pageIndex 2 asks for rows 20 to 29.
        ListAllGoodServiceRequest request = new ListAllGoodServiceRequest();
        request.key = searchBox.getEditText().getText().toString();
        request.start = pageIndex * 10;
        request.max = 10;
        if (!TextUtils.isEmpty(cardId)) {
            request.cardId = cardId;
        }
        // Kept in a field so the search listeners can cancel it.
        listTask = new ListAllGoodServiceTask(activity, new TaskListener<ResponseResult<ListAllGoodServiceResult>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                // The full loading layout appears only for the first page; later pages rely on the
                // pull indicator.
                if (pageIndex == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                loading = true;
            }

            @Override
            public void onPostExecute(ResponseResult<ListAllGoodServiceResult> result) {
                // The loading indicators and the flag are cleared before the result is looked at,
                // whatever it is.
                loadingLayout.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                // The default message is the network-error string, which is shown when no result
                // comes back at all.
                String message = activity.getString(R.string.wangluoyichang);
                boolean success = false;
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        success = true;
                        // The page advances only on success, so a failed pull retries the same
                        // page.
                        pageIndex++;
                        List<GoodServiceItem> items = result.resultObject.rows;

                        if (items != null && items.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                            footerLayout.setVisibility(View.GONE);

                            items = assignItemIds(items);
                            setAdapterItems(items);
                        } else {
                            // An empty page counts as the end of the list when rows are already
                            // shown. Otherwise the empty layout and the add-buttons footer replace
                            // the list.
                            if (adapter != null && adapter.getCount() > 0) {
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                footerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // A failure on the first page shows the empty layout and the add buttons. On later
                // pages the rows already loaded stay, and only the toast appears.
                if (!success) {
                    if (pageIndex == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        footerLayout.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        listTask.setRequest(request);
        listTask.execute();
    }

    /**
     * 服务器搜索商品
     */
    private void searchItems() {
        // Empty text and non-empty text both restart the search at page 0 through init.
        if (TextUtils.isEmpty(searchBox.getText().toString())) {
            this.init();
        } else {
            this.init();
        }
    }

    private ValidityItemDialog countDialog;

    //时间、次数弹框
    private void showCountDialog(final GoodServiceItem item) {
        // Prefills the dialog from the stored selection only when its id is selected. Otherwise only
        // the name is shown, and the dialog keeps its own defaults.
        GoodServiceItem selectedItem = null;
        if (null != selectedItems && selectedItems.containsKey(item.id)) {
            selectedItem = selectedItems.get(item.id);
        }
        // The dialog gets the fragment mode, 7 or 8, so it knows which kind of validity to edit.
        countDialog = new ValidityItemDialog(activity, itemType, new ValidityItemDialog.ItemDialogListener() {
            @Override
            public void onConfirm(ValidityItemDialog.ItemResult result) {
                // Confirming writes the count, the unlimited flag and the time span to the stored
                // entry, if one exists. The list is redrawn and the callback is called either way.
                applyNumAndTimeSpan(item.id, result.count, result.countUnlimited, result.timeSpan);
                countDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                countDialog.dismiss();
            }
        });
        if (selectedItem != null) {
            countDialog.setNote(selectedItem.itemName);
            countDialog.setCount(selectedItem.num);
            countDialog.setCountUnlimited(selectedItem.isNumCountless);
            countDialog.bindTimeSpan(selectedItem.timeSpan);
        } else {
            countDialog.setNote(item.itemName);
        }
        countDialog.show();
    }

    //商品库存量弹框
    private void showNumDialog(final GoodServiceItem item) {
        // A selected row opens with its stored count and unlimited flag. An unselected row opens
        // with a count of 1 and the row item's own flag.
        GoodServiceItem selectedItem = null;
        if (null != selectedItems && selectedItems.containsKey(item.id)) {
            selectedItem = selectedItems.get(item.id);
        }
        final InventoryNumDialog dialog = new InventoryNumDialog(activity);
        if (selectedItem != null) {
            dialog.setRemain(selectedItem.num, selectedItem.isNumCountless);
        } else {
            dialog.setRemain(1, item.isNumCountless);
        }
        dialog.setListener2(new InventoryNumDialog.OnInventoryNumListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(float inventoryNum, boolean isNumCountless) {
                // Confirming writes the count and the unlimited flag to the entry, if the id is
                // selected.
                applyNumCountless(item.id, inventoryNum, isNumCountless);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private QuantityInputDialog discountDialog;
    //数量计算器
    private void showDiscountDialog(final String itemId, float oldCount) {
        // Changes only the count. It is reached by tapping the count text, which is visible only
        // on selected rows.
        discountDialog = new QuantityInputDialog(activity, new QuantityInputDialog.InventoryNumCallback() {

            @Override
            public void onCancelClick() {
                discountDialog.dismiss();
            }

            @Override
            public void onConfirm(float count) {
                applyNum(itemId, count);
                discountDialog.dismiss();
            }
        });
        // Preset to the count shown in the row when it was tapped.
        discountDialog.setCount(oldCount);
        discountDialog.show();
    }

    /**
     * This method and the three after it change the stored entry only when the id is selected.
     * They always redraw the list and notify the callback. They read adapter without a null check,
     * and their callers are row listeners, which exist only once the adapter does.
     */
    private void applyPriceAndNum(final String itemId, String price, float num) {
        if (null != selectedItems && selectedItems.containsKey(itemId)) {
            selectedItems.get(itemId).price = price;
            selectedItems.get(itemId).num = num;
        }
        adapter.notifyDataSetChanged();
        this.notifyCallback();
    }

    /**
     * Shared by the plus and minus buttons and by the quantity dialog. The new count is not
     * checked against minNum or maxNum here.
     */
    private void applyNum(final String itemId, float num) {
        if (null != selectedItems && selectedItems.containsKey(itemId)) {
            selectedItems.get(itemId).num = num;
        }
        adapter.notifyDataSetChanged();
        this.notifyCallback();
    }

    /**
     * Used by the validity dialog in modes 7 and 8.
     */
    private void applyNumAndTimeSpan(final String itemId, float num, boolean isNumCountless, TimeSpan timeSpan) {
        if (null != selectedItems && selectedItems.containsKey(itemId)) {
            selectedItems.get(itemId).num = num;
            selectedItems.get(itemId).isNumCountless = isNumCountless;
            selectedItems.get(itemId).timeSpan = timeSpan;
        }
        adapter.notifyDataSetChanged();
        this.notifyCallback();
    }

    /**
     * Used by the inventory dialog in mode 5.
     */
    private void applyNumCountless(final String itemId, float inventoryNum, boolean isNumCountless) {
        if (null != selectedItems && selectedItems.containsKey(itemId)) {
            selectedItems.get(itemId).num = inventoryNum;
            selectedItems.get(itemId).isNumCountless = isNumCountless;
        }
        adapter.notifyDataSetChanged();
        this.notifyCallback();

    }

    /**
     * The only place the selection callback is called.
     */
    private void notifyCallback() {
        if (callback != null) {
            callback.onSelectionChanged();
        }
    }

    /**
     * 搜索框内容变化监听
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener searchTextWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        // Any running list request is cancelled and the loading flag cleared before restarting at
        // page 0 with the new text. listTask is non-null whenever loading is true, because the
        // flag is set from that task's own onPreExecute.
        @Override
        public void onTextChanged(Editable s) {
            if (loading) {
                listTask.cancel(true);
                loading = false;
            }
            searchItems();
        }
    };

    private ClearEditTextForSearch.OnClearListener searchClearListener = new ClearEditTextForSearch.OnClearListener() {
        // Works like the text watcher, but calls init directly to reload the unfiltered list.
        @Override
        public void onClear() {
            if (loading) {
                listTask.cancel(true);
                loading = false;
            }
            init();
        }
    };
    /**
     * minNum is the count at which the minus button removes a row from the selection, and maxNum
     * is the cap for the plus button. Only those two buttons check these bounds.
     */
    private int minNum = 0;
    private int maxNum = 10000;

    /**
     * Builds the price and count dialog for one row. Confirming writes the edited price and count
     * through applyPriceAndNum. lastBuyerPriceValue is empty when the lookup found nothing or
     * failed.
     */
    private void showPriceEditDialog(final String itemId, final String itemType, final String lastBuyerPriceValue,
                                     String memberPriceValue, float discount, String oldPrice, float count) {
        priceEditDialog = new PriceCountDialog(activity, new PriceCountDialog.PriceCountCallback() {

            @Override
            public void onCancelClick() {
                priceEditDialog.dismiss();
            }

            @Override
            public void onConfirm(String oldPrice, float count) {
                applyPriceAndNum(itemId, oldPrice, count);
                priceEditDialog.dismiss();
            }
        });
        priceEditDialog.setLimitVisible(true);
        priceEditDialog.setDetail(oldPrice, itemType, lastBuyerPriceValue, memberPriceValue, discount, "", count);
        priceEditDialog.show();
    }

    //获得货品的上次价格
    private void fetchLastBuyerPrice(final GoodServiceItem item, final String itemType, final String memberPriceValue,
                                     final float discount, final String oldPrice, final float count) {
        // Looks up the last price for this item, its type and the carId from the intent, showing a
        // progress dialog meanwhile. When a result comes back, the price dialog always opens, with
        // the found price or an empty one. When no result comes back, no dialog opens.
        QueryLastBuyerPriceRequest request = new QueryLastBuyerPriceRequest();
        request.itemId = item.itemId;
        request.itemType = item.itemType;
        request.carId = carId;
        LastBuyerPriceTask task = new LastBuyerPriceTask(activity, new TaskListener<ResponseResult<QueryLastBuyerPriceResult>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<QueryLastBuyerPriceResult> result) {
                dismissProgressDialog();
                activity.getString(R.string.wangluoyichang);
                if (result != null) {
                    boolean success = false;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            QueryLastBuyerPriceResult object = result.resultObject;
                            if (object != null) {
                                GoodServiceItem lastBuyerPriceResult = object.item;
                                if (lastBuyerPriceResult != null) {
                                    // The fetched price is also stored on the row's item object,
                                    // which is the same object as the stored entry once the row is
                                    // picked.
                                    item.lastBuyerPrice = lastBuyerPriceResult.lastBuyerPrice;
                                    showPriceEditDialog(item.id, itemType, lastBuyerPriceResult.lastBuyerPrice,
                                            memberPriceValue, discount, oldPrice, count);
                                } else {
                                    showPriceEditDialog(item.id, itemType, "", memberPriceValue, discount, oldPrice, count);
                                }
                            }
                        }
                    }
                    if (!success) {
                        showPriceEditDialog(item.id, itemType, "", memberPriceValue, discount, oldPrice, count);
                    }
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Adds a goods detail to the selection under the same "GOODS" key scheme as the list rows,
     * replacing any entry with that key. The list is not redrawn here; only the callback is
     * called.
     */
    public void addGoodsDetail(GoodsBillDetail itemDetail) {
        GoodServiceItem goodServiceItem = new GoodServiceItem();
        goodServiceItem.itemType = "0";
        String itemId = "GOODS" + itemDetail.goodsId;
        goodServiceItem.id = itemId;
        goodServiceItem.num = itemDetail.num;
        goodServiceItem.discount = itemDetail.discount;
        goodServiceItem.thumbnail = itemDetail.thumbnail;
        goodServiceItem.alias = itemDetail.alias;
        goodServiceItem.cardId = itemDetail.cardId;
        goodServiceItem.inventoryNum = itemDetail.inventoryNum;
        goodServiceItem.itemCode = itemDetail.goodsCode;
        goodServiceItem.itemId = itemDetail.goodsId;
        goodServiceItem.itemFormat = itemDetail.goodsFormat;
        goodServiceItem.lastBuyerPrice = itemDetail.lastBuyerPrice;
        goodServiceItem.price = itemDetail.price;
        goodServiceItem.memberPrice = itemDetail.memberPrice;
        goodServiceItem.itemName = itemDetail.goodsName;
        goodServiceItem.remark = itemDetail.remark;
        selectedItems.put(itemId, goodServiceItem);
        notifyCallback();
    }

    /**
     * The service version of addGoodsDetail, keyed with "SERVICE" plus the service id. It notifies
     * the callback without redrawing the list.
     */
    public void addServiceDetail(ServiceBillDetail itemDetail) {
        GoodServiceItem goodServiceItem = new GoodServiceItem();
        goodServiceItem.itemType = "1";
        String itemId = "SERVICE" + itemDetail.serviceId;
        goodServiceItem.id = itemId;
        goodServiceItem.num = itemDetail.num;
        goodServiceItem.discount = itemDetail.discount;
        goodServiceItem.thumbnail = itemDetail.thumbnail;
        goodServiceItem.cardId = itemDetail.cardId;
        goodServiceItem.itemId = itemDetail.serviceId;
        goodServiceItem.lastBuyerPrice = itemDetail.lastBuyerPrice;
        goodServiceItem.price = itemDetail.price;
        goodServiceItem.memberPrice = itemDetail.memberPrice;
        goodServiceItem.itemName = itemDetail.name;
        goodServiceItem.remark = itemDetail.remark;
        selectedItems.put(itemId, goodServiceItem);
        notifyCallback();
    }

    /**
     * Hides the soft keyboard shown for the search box.
     */
    public void hideKeyboard() {
        SoftKeyboardUtils.hideKeyboard(searchBox.getEditText(), activity);
    }

    @Override
    public void onClick(View v) {
        // Both add buttons open an edit screen prefilled with the current search text and cardId.
        // The add-service screen also gets the fragment mode.
        switch (v.getId()) {
            case R.id.add_goods:
                ActivityNavigator.openGoodsEditWithDetail(activity, null, null, null, searchBox.getEditText().getText().toString(), true, cardId, null);
                break;
            case R.id.add_service:
                ActivityNavigator.openServiceEdit(activity, itemType, searchBox.getEditText().getText().toString(), cardId);
                break;
            case R.id.back_btn:
                activity.finish();
                break;
            default:
                break;
        }

    }

    /**
     * Returns the live text of the search box, which is also the key used by the last list
     * request.
     */
    public String getSearchText() {
        return searchBox.getEditText().getText().toString();
    }

}
