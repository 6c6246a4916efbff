/*
 * Shows a paged list of bill line items that still need purchasing, lets the user tick whole bills
 * or single materials, and flattens the ticks into a purchase result. loadBills asks
 * WaitPurchaseBillListTask for 10 rows at a time, filtered by the search text, the stock-state
 * popup and the purchase-scope popup. Each non-empty page is appended to billDetails and regrouped
 * into billGroups, and refreshBillList redraws the rows. Taps edit selectedBills.
 * rebuildSelectedMaterials then rebuilds selectedMaterials and posts an EventBus message, and
 * buildInventoryResult reads that list. init resets paging and reloads, and every filter change
 * goes through it.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.InventoryListWaitPurchaseBillAct;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillResult;
import com.jalvonex.supercarstore.model.ListWaitPurchaseBillRequest;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.WaitPurchaseBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.screen.ScreenUtils;

import permission.UserSession;
import app.task2.WaitPurchaseBillListTask;
import app.util3.DateUtils;
import app.util3.MoneyUtils;

/**
 * 待采购单据列表页面
 */
@SuppressLint("ValidFragment")
public class WaitPurchaseBillFragment extends BaseProgressFragment implements View.OnClickListener {

    public static final String TAG = WaitPurchaseBillFragment.class.getSimpleName();
    private Activity activity;
    /**
     * False asks the server only for goods still waiting to be purchased; true asks for all goods
     * not yet picked. The purchase popup sets it, and loadBills copies it into the request.
     */
    private boolean queryAllWaitPicking = false;


    private ClearEditTextForSearch searchEditText;
    /**
     * Clearing the search box cancels any running request and clears loading first, because init
     * starts no request while loading is true.
     */
    private ClearEditTextForSearch.OnClearListener clearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
            if (loading) {
                requestTask.cancel(true);
                loading = false;
            }
            init();
        }
    };

    /**
     * Same cancel-then-reload path as the clear listener, run on every edit of the search text, so
     * each keystroke restarts paging from the first page.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener searchWatcher = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable s) {
            if (loading) {
                requestTask.cancel(true);
                loading = false;
            }
            resetSearch();
        }
    };

    private LinearLayout stockFilterView;
    private LinearLayout purchaseFilterView;
    private TextView stockFilterLabel;
    private TextView purchaseFilterLabel;
    private PullToRefreshListView listView;
    private LinearLayout loadingView;
    private LinearLayout emptyView;
    /**
     * Number of detail rows across all selected bills, counted by rebuildSelectedMaterials and
     * reset by clearSelections.
     */
    private int selectedCount;
    /**
     * Pulling from the list end loads the next page; it is ignored while a request is running so
     * two pages cannot be fetched with the same start offset.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (loading)
                return;
            loadBills();
        }
    };

    private Set<String> selectedIds;

    /**
     * The chosen stock filter; its value is sent as inventoryFilterType. setDefaultStockState
     * gives it the same value and label as the first popup option.
     */
    private State stockState;
    /**
     * The request in flight; the search listeners cancel it through this field, so it is
     * reassigned on every loadBills call.
     */
    private WaitPurchaseBillListTask requestTask;
    /**
     * Set true in onPreExecute and false in onPostExecute or on cancel; it blocks init and
     * pull-to-refresh from starting a second request.
     */
    private boolean loading = false;

    /**
     * Zero-based count of pages loaded so far; it sets the request offset and is incremented only
     * after a successful response.
     */
    private int page = 0;
    private ViewHolderAdapter<WaitPurchaseBillDetail> billAdapter;
    /**
     * Backing list of billAdapter. It is only cleared and appended in place, so the adapter keeps
     * seeing it, but every change needs a notifyDataSetChanged.
     */
    private List<WaitPurchaseBillDetail> billDetails = new ArrayList<>();
    private ViewHolderAdapter<State> stockAdapter;
    private ViewHolderAdapter<String> purchaseAdapter;
    /**
     * Every loaded row grouped by billId, holding at most one row per materialGoodsId. A bill
     * counts as fully selected when its selectedBills list has the same size.
     */
    private HashMap<String, List<WaitPurchaseBillDetail>> billGroups = new HashMap<>();
    //单据id+待采购使用材料数组 key=billId;value=WaitPurchaseBillDetails
    private HashMap<String, List<WaitPurchaseBillDetail>> selectedBills = new HashMap<>();
    //整合后的待采购商品数组
    private List<MaterialGood> selectedMaterials = new ArrayList<>();
    /**
     * Called without a null check from refreshBillList and loadBills, so the constructor must
     * receive a non-null listener.
     */
    private PurchaseTabFragment.OnCarRefreshListener callback;

    /**
     * Told the row count of each loaded page, or 0 when the list is empty; it is called without a
     * null check.
     */
    private InventoryListWaitPurchaseBillAct.CountListener purchaseCallback;

    private String keyword;

    /**
     * Every loaded row converted to MaterialGood by copyToMaterialGoods; it is emptied by
     * resetList and before each non-empty page is added.
     */
    private List<MaterialGood> allMaterials=new ArrayList<MaterialGood>();
    /**
     * Opens a dropdown below the anchor with two purchase-scope options, and a pick reloads the
     * list from the first page.
     */
    private void showPurchaseFilterPopup(View anchorView) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(com.jalvonex.supercarstore.R.layout.table_state_list, null);

        // Popup width is 148 dp converted to pixels; the height wraps its content.
        int length = ScreenUtils.getInstance().dip2px(148);
        final PopupWindow popupWindow = new PopupWindow(popupView, length, LayoutParams.WRAP_CONTENT, true);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupView.measure(0, 0);
        popupView.getMeasuredHeight();

        int[] location = new int[2];
        popupWindow.setFocusable(true);
        // 设置PopupWindow可获得焦点
        popupView.setFocusableInTouchMode(true);

        // The content view takes focus in touch mode so it receives the Back key. Back closes the
        // popup and consumes the key only while it is showing; other keys pass on.
        popupView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // A touch that reaches the popup root dismisses it; returning false leaves the touch
        // unconsumed.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // The option order matters: the click handler treats index 0 as the narrow query and any
        // other index as the wide one.
        final List<String> list = new ArrayList<String>();
        list.add("仅查待采购商品");
        list.add("全部未领料商品");
        final ListView stockOptions = (ListView) popupView.findViewById(R.id.list);
        stockOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (purchaseAdapter == null) {
                    return;
                }
                // Example: tapping the second option (index 1) sets queryAllWaitPicking to true
                // and shows that option's text in the filter label.
                if (arg2 == 0) {
                    queryAllWaitPicking = false;
                } else {
                    queryAllWaitPicking = true;
                }
                purchaseFilterLabel.setText(list.get(arg2));
                // init resets the list and reloads; if a request is still running it only resets
                // the list and starts no new request.
                init();
                popupWindow.dismiss();
            }
        });
        // The adapter is created after the click listener is set but before the popup shows, so
        // the null guard in onItemClick passes for any click the user can make.
        purchaseAdapter = new ViewHolderAdapter<String>(activity, list, com.jalvonex.supercarstore.R.layout.ori_table_list_item) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                TextView label = (TextView) helper.findView(R.id.label);
                View divider = helper.findView(R.id.divider);
                label.setText(item);
                // Only the first option shows its divider; every later row hides it.
                if (position == 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        };
        stockOptions.setAdapter(purchaseAdapter);
        anchorView.getLocationOnScreen(location);
        popupWindow.showAsDropDown(anchorView, 0, 0);
    }


    /**
     * Same popup mechanics as the purchase filter, but the options are State objects whose value
     * goes into the request and whose description becomes the filter label.
     */
    private void showStockFilterPopup(View anchorView) {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(com.jalvonex.supercarstore.R.layout.table_state_list, null);
        int length = ScreenUtils.getInstance().dip2px(148);
        final PopupWindow popupWindow = new PopupWindow(popupView, length, LayoutParams.WRAP_CONTENT, true);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupView.measure(0, 0);
        popupView.getMeasuredHeight();

        int[] location = new int[2];
        popupWindow.setFocusable(true);
        // 设置PopupWindow可获得焦点
        popupView.setFocusableInTouchMode(true);

        popupView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // Each State pairs a request value with its label. Option order in the list decides popup
        // order, not the value, so "4" comes second.
        final List<State> list = new ArrayList<State>();
        State state0 = new State("0", "全部库存状态");
        State state1 = new State("4", "零库存");
        State state2 = new State("2", "库存小于等于预警值");
        State state3 = new State("5", "库存大于等于预警值");
        State state4 = new State("6", "库存小于车单需求数");
        list.add(state0);
        list.add(state1);
        list.add(state2);
        list.add(state3);
        list.add(state4);
        final ListView stockOptions = (ListView) popupView.findViewById(R.id.list);
        stockOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (stockAdapter == null) {
                    return;
                }
                // The picked State stays in stockState, and loadBills reads it on every later
                // page, so paging keeps the filter until another pick.
                stockState = stockAdapter.getItem(arg2);
                stockFilterLabel.setText(stockState.getDesc());
                init();
                popupWindow.dismiss();
            }
        });
        stockAdapter =new ViewHolderAdapter<State>(activity, list, com.jalvonex.supercarstore.R.layout.ori_table_list_item) {
            @Override
            public void convert(ViewHolder helper, State item, int position) {
                TextView label = (TextView) helper.findView(R.id.label);
                View divider = helper.findView(R.id.divider);
                label.setText(item.getDesc());
                if (position == 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        };
        stockOptions.setAdapter(stockAdapter);
        anchorView.getLocationOnScreen(location);
        popupWindow.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * The keyword only fills the search box in initView; the two listeners are stored and used by
     * loading and redraw code.
     */
    public WaitPurchaseBillFragment(PurchaseTabFragment.OnCarRefreshListener callback,InventoryListWaitPurchaseBillAct.CountListener purchaseCallback,String keyword) {
        this.callback = callback;
        this.purchaseCallback=purchaseCallback;
        this.keyword=keyword;
    }

    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.inventory_list_wait_purchase_bill_by_car_number_frag;
    }

    /**
     * Order matters: activity must be set before the popups and the task use it, views must be
     * found before listeners and labels touch them, and init must run last so the first request
     * sees the default stock state and any preset keyword.
     */
    @Override
    protected void initView(View contentView) {
        activity = getActivity();
        findViews(contentView);
        setListener();
        loadSavedSelections();
        setDefaultStockState();
        resetSearchText();
        init();
    }

    private void findViews(View parent) {
        searchEditText = (ClearEditTextForSearch) parent.findViewById(R.id.edit_text);
        stockFilterView = (LinearLayout) parent.findViewById(R.id.filter_stock);
        purchaseFilterView = (LinearLayout) parent.findViewById(R.id.filter_purchase);
        stockFilterLabel = (TextView) parent.findViewById(R.id.filter_stock_label);
        purchaseFilterLabel = (TextView) parent.findViewById(R.id.filter_purchase_label);
        loadingView = (LinearLayout) parent.findViewById(R.id.linear_load_more);
        emptyView = (LinearLayout) parent.findViewById(R.id.empty_wrapper);
        listView = (PullToRefreshListView) parent.findViewById(R.id.list);
    }

    private void setListener() {
        searchEditText.setOnClearListener(clearListener);
        searchEditText.setOnSearchTextChangedListener(searchWatcher);
        stockFilterView.setOnClickListener(this);
        purchaseFilterView.setOnClickListener(this);
        // Refresh is offered only by pulling from the end of the list, so the gesture loads the
        // next page rather than reloading the first.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    private void loadSavedSelections() {
        // Fills selectedIds from UserSession.getAclSet().
        selectedIds = UserSession.getAclSet();
    }

    /**
     * Matches the first stock option, so the first request and the label agree before the popup is
     * ever opened.
     */
    private void setDefaultStockState() {
        stockState = new State();
        stockState.value = "0";
        stockState.desc = "全部库存状态";
        stockFilterLabel.setText("全部库存状态");
    }

    /**
     * Rebuilds billGroups from every row in billDetails, so the caller clears billGroups first.
     * Example: rows (B1,M1), (B1,M2), (B1,M1), (B2,M3) give B1 → [M1, M2] and B2 → [M3].
     */
    private void groupBills() {

        for (WaitPurchaseBillDetail detail : billDetails) {

            String key = detail.billId;
            // Within one bill a second row with the same materialGoodsId is skipped, so group
            // sizes count distinct materials and can be smaller than the bill's row count.
            if (billGroups.containsKey(key)) {
                List<WaitPurchaseBillDetail> info = billGroups.get(key);

                boolean contained = false;
                for (WaitPurchaseBillDetail wpd : info) {
                    if (wpd.materialGoodsId.equals(detail.materialGoodsId)) {
                        contained = true;
                        break;
                    }
                }
                if (!contained)
                    info.add(detail);
                billGroups.put(key, info);
            } else {
                List<WaitPurchaseBillDetail> infos = new ArrayList<>();
                infos.add(detail);
                billGroups.put(key, infos);
            }
        }

    }

    /**
     * Builds the adapter once per list reset, and later calls only notify it. resetList sets
     * billAdapter to null so the next page creates and attaches a fresh adapter over the same
     * billDetails.
     */
    private void refreshBillList() {
        if (billAdapter != null) {
            billAdapter.notifyDataSetChanged();
        } else {
            // Each row draws a bill header (plate, bill code, entry date, bill checkbox) and one
            // material line (image, name, quantity, alarm value, stock, code, cloud mark, material
            // checkbox).
            billAdapter = new ViewHolderAdapter<WaitPurchaseBillDetail>(activity, billDetails, com.jalvonex.supercarstore.R.layout.inventory_list_wait_purchase_bill_by_car_number_item) {
                @Override
                public void convert(ViewHolder helper, final WaitPurchaseBillDetail item, final int position) {
                    LinearLayout dateView = (LinearLayout) helper.findView(R.id.linear_header);
                    TextView licenseFirst = (TextView) helper.findView(R.id.text_carlicense_first);
                    TextView billCode = (TextView) helper.findView(R.id.text_billcode);
                    TextView inStoreDate = (TextView) helper.findView(R.id.text_date);

                    ImageView checkStatusView = (ImageView) helper.findView(R.id.image_checkbox);

                    LinearLayout selectView = (LinearLayout) helper.findView(R.id.linear_select);
                    final LinearLayout materialRoot = (LinearLayout) helper.findView(R.id.ll_root);

                    RemoteImageView billImage = (RemoteImageView) helper.findView(R.id.image_stuff);
                    ImageView stuffImage = (RemoteImageView) helper.findView(R.id.image_thumbnail);
                    ImageView stuffCheck = (ImageView) helper.findView(R.id.image_checkbox_stuff);
                    ImageView cloudSign = (ImageView) helper.findView(R.id.image_cloud);
                    TextView stuffName = (TextView) helper.findView(R.id.text_name);
                    TextView stuffModal = (TextView) helper.findView(R.id.text_modal);
                    ImageView iconView = (ImageView) helper.findView(com.jalvonex.supercarstore.R.id.maintenance_bill_fragment_id);
                    TextView num = (TextView) helper.findView(R.id.text_num);
                    TextView warning = (TextView) helper.findView(R.id.text_warnning);
                    TextView storeNum = (TextView) helper.findView(R.id.text_store_num);
                    LinearLayout linearStoreNum = (LinearLayout) helper.findView(R.id.linear_store_num);
                    LinearLayout goodsNumLayout = (LinearLayout) helper.findView(R.id.layout_goods_num);
                    TextView scanningUnit = (TextView) helper.findView(R.id.text_goods_unit);

                    // With a thumbnail URL the remote image is shown and loaded; otherwise the
                    // placeholder image view is shown and the remote one hidden.
                    if (item.goods != null && !TextUtils.isEmpty(item.goods.thumbnail)) {
                        billImage.setVisibility(View.VISIBLE);
                        stuffImage.setVisibility(View.GONE);
                        billImage.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
                        billImage.loadUrl(item.goods.thumbnail);
                    } else {
                        stuffImage.setVisibility(View.VISIBLE);
                        billImage.setVisibility(View.GONE);
                        billImage.setImageResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
                    }

                    if (item.car != null) {
                        licenseFirst.setText(item.car.carNumber);
                    } else {
                        licenseFirst.setText("");
                    }

                    if (!TextUtils.isEmpty(item.billCode)) {
                        billCode.setText(item.billCode);
                    } else {
                        billCode.setText("");
                    }

                    if (!TextUtils.isEmpty(item.billDateCreated)) {
                        inStoreDate.setText(DateUtils.formatDotDateFromDateTime(item.billDateCreated) + "进店");
                    } else {
                        inStoreDate.setText("");
                    }

                    // The header shows on the first row and on any row whose billId differs from
                    // the row above. Example: billIds B1, B1, B2 show headers on rows 0 and 2
                    // only, so rows of one bill must arrive adjacent to share a header.
                    String date = "";
                    if (position != 0) {
                        date = billDetails.get(position - 1) != null ? billDetails.get(position - 1).billId : "";
                    }
                    if (position == 0) {
                        dateView.setVisibility(View.VISIBLE);
                    } else if (position != 0
                            && !date.equals(item.billId)) {
                        dateView.setVisibility(View.VISIBLE);
                    } else {
                        dateView.setVisibility(View.GONE);
                    }
                    // Tapping the header selects or clears the whole bill, then rebuilds the flat
                    // selection so counts and the posted event follow.
                    selectView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleBillSelection(item);
                            rebuildSelectedMaterials();
                        }
                    });
                    if (item.goods!=null){
                       billImage.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
                        billImage.loadUrl(item.goods.thumbnail);
                         stuffName.setText(item.goods.goodsName);
                        num.setText("×"+MoneyUtils.formatFloat(item.num));
                        goodsNumLayout.setVisibility(View.VISIBLE);
                        // Example: alarmNum "5" is shown after passing through Float.parseFloat
                        // and formatFloat, while a text that does not parse is shown unchanged; a
                        // null value shows "无".
                        if (item.goods.alarmNum != null) {
                            // alarmNum is shown as a float, or as it came when it does not parse.
                            try {
                                float numberIn =  Float.parseFloat(item.goods.alarmNum);
                                warning.setText(MoneyUtils.formatFloat(numberIn));
                            } catch (NumberFormatException e) {
                                warning.setText(item.goods.alarmNum);
                            }
                        } else {
                            warning.setText("无");
                        }
                        // Stock on hand comes from the detail row, not from goods, and is
                        // formatted like the other quantities.
                        float number = item.inventoryTotalNum;
                        storeNum.setText(MoneyUtils.formatFloat(number));
                                                if (!TextUtils.isEmpty(item.goods.goodsCode)) {
                                                    stuffModal.setText("编码：" + item.goods.goodsCode);
                                                } else {
                                                    stuffModal.setText("编码：");
                                                }
                                                // The cloud mark shows when either cloud id on the
                                                // goods is non-empty.
                                                if (!TextUtils.isEmpty(item.goods.cloudGoodsId) || !TextUtils.isEmpty(item.goods.cloudTagId)) {
                                                    cloudSign.setVisibility(View.VISIBLE);
                                                } else {
                                                    cloudSign.setVisibility(View.GONE);
                                                }
                    }
                    else{
                        billImage.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
                     stuffName.setText("");
                     num.setText("");
                     storeNum.setText("");
                     stuffModal.setText("编码：");
                        goodsNumLayout.setVisibility(View.GONE);
                        cloudSign.setVisibility(View.GONE);
                    }

                    String key = item.billId;
                    {
                        // The bill box is ticked only when the selected list and the grouped list
                        // for this bill have equal sizes. Example: a bill with 3 materials and 2
                        // ticked shows unticked.
                        if ((selectedBills.get(key) != null) && (billGroups.get(key) != null)){

                            // Sizes are compared, not contents, so this relies on selectedBills
                            // holding only rows of the same bill with no repeated material.
                            if (selectedBills.get(key).size() == billGroups.get(key).size())
                            {
                                checkStatusView.setImageResource(com.jalvonex.supercarstore.R.drawable.check_true);
                            }else {
                                checkStatusView.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
                            }
                        }
                        else{
                            checkStatusView.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
                        }

                    }
                    // Material ticks are looked up by billId plus materialGoodsId, so the same
                    // material under two bills is ticked separately.
                    String subKey = item.materialGoodsId;
                    boolean sub = isMaterialSelected(key, subKey);
                    if (sub) {
                        stuffCheck.setImageResource(com.jalvonex.supercarstore.R.drawable.check_true);
                    } else {
                        stuffCheck.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
                    }
                    // Tapping the material line toggles only this material, then rebuilds the flat
                    // selection.
                    materialRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            toggleMaterialSelection(item);
                            rebuildSelectedMaterials();

                        }
                    });

                }
            };
            listView.setAdapter(billAdapter);
        }
        // Runs on every refresh, including notify-only ones.
        callback.onRefresh();
    }

    /**
     * Shallow copy: a new list holding the same row objects, so adding to or removing from the
     * copy leaves the source list unchanged.
     */
    private List<WaitPurchaseBillDetail> copyBillDetails(List<WaitPurchaseBillDetail> billDetails) {

        List<WaitPurchaseBillDetail> newList = new ArrayList<>();
        for (WaitPurchaseBillDetail item : billDetails) {
            newList.add(item);
        }
        return newList;
    }

    /**
     * Adds the row to its bill's selection, or removes it if a row with the same materialGoodsId
     * is already there. The first tick for a bill creates its list.
     */
    private void toggleMaterialSelection(WaitPurchaseBillDetail item) {
        String key = item.billId;
        if (selectedBills.containsKey(key)) {

            List<WaitPurchaseBillDetail> purchaseBillDetails = selectedBills.get(key);
            boolean contained = false;
            for (WaitPurchaseBillDetail detail : purchaseBillDetails) {

                // Membership is decided by materialGoodsId, but removal below goes through
                // List.remove on the tapped object.
                if (item.materialGoodsId.equals(detail.materialGoodsId)) {
                    contained = true;
                    break;
                }
            }
            // When the last material is removed the bill keeps an empty list.
            // rebuildSelectedMaterials skips it, and the bill box stays unticked because the sizes
            // differ.
            if (!contained)
                purchaseBillDetails.add(item);
            else
                purchaseBillDetails.remove(item);

            selectedBills.put(key, purchaseBillDetails);

        } else {
            // This local list shadows the billDetails field; it holds only this bill's selection.
            List<WaitPurchaseBillDetail> billDetails = new ArrayList<>();
            billDetails.add(item);

            selectedBills.put(key, billDetails);
        }
        if (billAdapter != null) {
            billAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 单据的多选,选中单据下的所有商品使用材料
     */
    private void toggleBillSelection(WaitPurchaseBillDetail item) {
        // Bills absent from billGroups are ignored, so nothing is selected for a row that grouping
        // has not seen.
        String key = item.billId;
        if (billGroups.containsKey(key)) {

            // A copy is stored so later material toggles on this bill do not change the grouped
            // list that sizes are compared against.
            List<WaitPurchaseBillDetail> purchaseBillDetails = copyBillDetails(billGroups.get(key));
            if (selectedBills.containsKey(key)) {

                List<WaitPurchaseBillDetail> details = selectedBills.get(key);

                // Example: a bill with 3 grouped materials and 1 ticked gets all 3 on a tap; a
                // second tap finds 3 of 3 and removes the bill.
                if(details.size()==billGroups.get(key).size()){
                    selectedBills.remove(key);
                }
                else
                    selectedBills.put(key, purchaseBillDetails);

            } else {

                selectedBills.put(key, purchaseBillDetails);
            }
        }

        if (billAdapter != null) {
            billAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 判断单据下的使用材料是否已选中
     */
    private boolean isMaterialSelected(String key, String subKey) {
        // Returns true only if the bill has a non-empty selection containing the material id; a
        // missing bill or an empty list gives false.
        if (selectedBills.containsKey(key)) {
            List<WaitPurchaseBillDetail> details = selectedBills.get(key);
            if ((details != null) && details.size() > 0) {
                for (WaitPurchaseBillDetail detail : details) {
                    if (detail.materialGoodsId.equals(subKey)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Puts the constructor keyword into the search box with the cursor at its end; an empty or
     * null keyword leaves the box unchanged.
     */
    private void resetSearchText() {
        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.getEditText().setText(keyword);
            searchEditText.getEditText().setSelection(searchEditText.getEditText().length());
        }
    }

    /**
     * Resets paging and row data before a reload. selectedBills and billGroups are kept here and
     * are cleared only when the next non-empty page arrives.
     */
    private void resetList() {
        page = 0;
        billAdapter = null;
        billDetails.clear();
        allMaterials.clear();
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Appends one MaterialGood per row of billDetails, copying id, stock, suggestion, car,
     * quantity and goods. hasPurchase is not copied.
     */
    private void copyToMaterialGoods(){
        MaterialGood materialGoods=null;
        for(WaitPurchaseBillDetail detail:billDetails){
            materialGoods=new MaterialGood();
            materialGoods.materialGoodsId=detail.materialGoodsId;
            materialGoods.inventoryTotalNum=detail.inventoryTotalNum;
            materialGoods.suggest=detail.suggest;
            materialGoods.car=detail.car;
            materialGoods.num=detail.num;
            materialGoods.goods=detail.goods;
            allMaterials.add(materialGoods);
        }
    }

    /**
     * Each call fetches one page of 10 from offset 10 × page. Example: after two successful pages
     * page is 2, so the next request has start 20 and max 10.
     */
    public void loadBills() {
        int start = 10 * page;
        ListWaitPurchaseBillRequest request = new ListWaitPurchaseBillRequest();
        request.start = start;
        request.max = 10;

        //查询车牌号
        if (!TextUtils.isEmpty(searchEditText.getEditText().getText().toString())) {
            // The search text is sent as carNumber only when non-empty, so a blank box queries all
            // cars.
            request.carNumber = searchEditText.getEditText().getText().toString();
        }
        // stockState is normally set by setDefaultStockState before the first call.
        if (stockState != null) {
            request.inventoryFilterType = stockState.getValue();
        }

        // The purchase scope is always sent, defaulting to false.
        request.isQueryAllWaitPicking=queryAllWaitPicking;
        // The callback runs with the server result; a null result or success == false counts as
        // failure.
        requestTask = new WaitPurchaseBillListTask(activity, new TaskCallback<ResponseResult<CommonRowsResult<WaitPurchaseBillDetail>>>() {
            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<WaitPurchaseBillDetail>> result) {
                // The loading state is cleared before the result is examined, so a later refresh
                // or filter change can start a new request even if this one failed.
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                loading = false;
                // Starts with a generic failure message; once a result exists the server's msg
                // replaces it, for success or failure alike.
                String msg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean success = false;
                if (result != null) {
                    success = result.success;
                    msg = result.msg;
                    if (result.success) {
                        // page advances on any successful response, even one with no rows, so the
                        // next pull asks for the following offset.
                        page++;
                        if (result.resultObject != null) {
                            String count = result.resultObject.total;
                            if ((result.resultObject.rows != null) && (result.resultObject.rows.size() > 0)) {
                                if(allMaterials.size()>0){
                                    allMaterials.clear();
                                }

                                // Every non-empty page drops all current groups and selections, so
                                // ticks made on earlier pages are lost when another page arrives.
                                billGroups.clear();
                                selectedBills.clear();
                                rebuildSelectedMaterials();

                                // New rows are appended to the accumulated list, and the groups
                                // and material copies below are rebuilt from the whole list, not
                                // just this page.
                                billDetails.addAll(result.resultObject.rows);
                                // Reports the size of this page, not the running total or the
                                // server's total.
                                purchaseCallback.onCountChanged(result.resultObject.rows.size());
                                callback.onRefresh();
                                copyToMaterialGoods();

                                groupBills();
                                refreshBillList();

                            } else {
                                // Reached when the server returns no rows. If the adapter already
                                // shows rows, this is the end of a paged list; otherwise the list
                                // is empty.
                                if (billAdapter != null && billAdapter.getCount() > 0) {
                                    // A successful empty page with rows already on screen means
                                    // the end of the list, so only a toast is shown.
                                    Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                                } else {
                                    // No rows at all: the list is hidden and the empty view shown,
                                    // and the count is reported as 0.
                                    listView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    purchaseCallback.onCountChanged(0);
                                    callback.onRefresh();

                                }
                            }
                         } else {
                            // A successful response without a result object is treated like an
                            // empty list.
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            purchaseCallback.onCountChanged(0);
                            callback.onRefresh();
                        }
                    } else {
                        success = false;
                        }
                } else {
                    success = false;
                    }
                // On failure the empty view is shown while the list keeps its current visibility,
                // and the message is toasted.
                if (!success) {
                    emptyView.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPreExecute() {
                emptyView.setVisibility(View.GONE);
                // The full-screen loading view appears only for the first page; later pages rely
                // on the pull-to-refresh indicator.
                if (page == 0)
                    loadingView.setVisibility(View.VISIBLE);
                loading = true;
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        // The request is attached just before execute, so the task sees the filters as they were
        // when loadBills was called.
        requestTask.setRequest(request);
        requestTask.execute();
    }

    /**
     * Resets the hint and the list, then loads the first page unless a request is still running;
     * in that case the list stays empty until a later reload.
     */
    public void init() {
        searchEditText.getEditText().setHint("搜索车牌");
        resetList();
        if (loading) {
            return;
        }else
        loadBills();
    }

    /**
     * Both branches call init, so any change of search text restarts paging from page 0.
     */
    private void resetSearch() {
        if (TextUtils.isEmpty(searchEditText.getText().toString())) {
            init();
        } else {
            //当输入的内容不为空时,刷新页面
            init();
        }
    }

    /**
     * Drops all ticks and posts the purchase-number event if there were any.
     * rebuildSelectedMaterials then empties the flat list and posts the event again.
     */
    public void clearPurchaseSelection(){
        if(selectedBills.size()>0){
            selectedBills.clear();
            EventMessage msg = new EventMessage();
            // The action text, including its leading space, is what subscribers compare against,
            // so it must match the other two senders.
            msg.setAction(" set_purchase_number");
            EventBus.getDefault().post(msg);
        }
        rebuildSelectedMaterials();
        if(billAdapter!=null){
            billAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ticks every material of every grouped bill by storing a copy of each group, so a later bill
     * tap finds sizes equal and clears it.
     */
    public void selectAllBills(){
        if(billGroups.size()>0){
            for(Map.Entry<String,List<WaitPurchaseBillDetail>> entry:billGroups.entrySet()){
                if(entry!=null){
                    if(entry.getValue().size()>0){
                        List<WaitPurchaseBillDetail> details=entry.getValue();
                        // 存入副本,避免取消选中时改动分组数据
                        selectedBills.put(entry.getKey(),copyBillDetails(details));
                    }
                }
            }
            //通知采购数量
            EventMessage msg = new EventMessage();
            msg.setAction(" set_purchase_number");
            EventBus.getDefault().post(msg);
        }
        rebuildSelectedMaterials();
        if(billAdapter!=null){
            billAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Flattens selectedBills into selectedMaterials and counts them. Example: B1 with 2 ticked
     * rows and B2 with 1 gives selectedCount 3 and three MaterialGood entries.
     */
    public void rebuildSelectedMaterials() {
        // Count and list are rebuilt from scratch on each call, so callers may run it after any
        // change without double counting.
        selectedCount = 0;
        selectedMaterials.clear();
        if (selectedBills.size() > 0) {
            for (Map.Entry<String, List<WaitPurchaseBillDetail>> entry : selectedBills.entrySet()) {
                if (entry == null) {
                    continue;
                }
                // Bills left with an empty list after their last material was unticked contribute
                // nothing.
                if (entry.getValue().size()<=0) {
                    continue;
                }
                for (WaitPurchaseBillDetail detail : entry.getValue()) {
                    // Counts selected rows, so the same material ticked under two bills counts
                    // twice.
                    selectedCount++;
                    MaterialGood material = new MaterialGood();
                    material.materialGoodsId = detail.materialGoodsId;
                    material.inventoryTotalNum = detail.inventoryTotalNum;
                    material.car = detail.car;
                    material.num = detail.num;
                    material.suggest = detail.suggest;
                    material.hasPurchase = detail.hasPurchase;
                    material.goods = detail.goods;
                    selectedMaterials.add(material);
                }
            }
        }
        //通知采购数量
        EventMessage msg = new EventMessage();
        // Posted on every rebuild, even when nothing is selected, so listeners can refresh their
        // purchase count from getSelectedCount.
        msg.setAction(" set_purchase_number");
        EventBus.getDefault().post(msg);
    }

    /**
     * Returns a fresh result whose materialGoods list holds the same MaterialGood objects as
     * selectedMaterials; it is empty when nothing is selected.
     */
    public InventoryAddPurchaseBillResult buildInventoryResult() {
        InventoryAddPurchaseBillResult inventoryAddPurchaseBillResult = null;
        inventoryAddPurchaseBillResult = new InventoryAddPurchaseBillResult();
        inventoryAddPurchaseBillResult.materialGoods = new ArrayList<MaterialGood>();
        // Reads the list built by the last rebuildSelectedMaterials call, so it reflects ticks
        // only after a rebuild.
        for (MaterialGood material : selectedMaterials) {
            inventoryAddPurchaseBillResult.materialGoods.add(material);
        }
        return inventoryAddPurchaseBillResult;
    }


    /**
     * Value from the last rebuildSelectedMaterials call, or 0 after clearSelections.
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * Clears selections and groups and zeroes the count without rebuilding selectedMaterials,
     * notifying the adapter or posting an event. Until the next rebuild, buildInventoryResult
     * still returns the earlier materials.
     */
    public void clearSelections() {
        selectedBills.clear();
        billGroups.clear();
        selectedCount = 0;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the matching filter popup, anchored under the view that was
        // tapped.
        switch (v.getId()) {
            case R.id.filter_stock:
                showStockFilterPopup(stockFilterView);
                break;
            case R.id.filter_purchase:
                showPurchaseFilterPopup(purchaseFilterView);
                break;
            default:
                break;
        }
    }
}
