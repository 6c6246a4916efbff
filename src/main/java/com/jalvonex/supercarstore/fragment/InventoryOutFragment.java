/*
 * Builds, edits and submits a stock-out bill made of goods rows, each holding one or more stock
 * detail entries (room, location, quantity, price or stored total), plus a picking user and a
 * remark. init either loads an existing bill by the id passed in the launching Intent and converts
 * it into rows, or starts empty with the logged-in user as picker. Rows are merged in through
 * addGoodsFromMap, their details replaced through setGoodsDetails, and every change to the rows is
 * followed by refreshTotals, which recomputes the summary and caches totalPrice for the request.
 * goodsList is the one list shared by the adapter, the totals and buildRequest. Submitting saves
 * first, keeps the returned bill id and only then sends a second request to the stock-out path.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.task2.OtherInventoryOutTask;
import app.task2.QueryOtherInventoryOutTask;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;
import permission.UserSession;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.InventoryInDetail;
import com.jalvonex.supercarstore.model.InventoryOutDetail;
import com.jalvonex.supercarstore.model.InventoryOutGoods;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.OtherInventoryOutRequest;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * Implementing View.OnClickListener lets the add button, return button and picking-user layout
 * share one onClick that dispatches on the view id.
 */
public class InventoryOutFragment extends BaseProgressFragment implements View.OnClickListener {
    /**
     * Captured in initView and used as the context for tasks, dialogs and navigation, and to read
     * the launching Intent, so none of these work before initView has run.
     */
    private Activity activity;
    public static final String TAG = InventoryOutFragment.class.getSimpleName();
    private MyListView listView;
    private LinearLayout contentLayout;
    private TextView countText;
    private TextView totalText;
    private LinearLayout summaryLayout;
    private LinearLayout pickingUserLayout;
    private TextView pickingUserText;
    private EditText remarkEdit;
    private Button addGoodsButton;
    private Button returnButton;

    /**
     * Empty for a new bill until saveBill(true) stores the id the server returns; buildRequest
     * sends it when non-empty and submitInventoryOut opens the detail screen with it.
     */
    private String billId;
    /**
     * Set only by a successful loadBill; fillFromOutDetail returns early while it is null.
     */
    private InventoryOutDetail inventoryOutDetail;
    /**
     * Defaults to the logged-in user for a new bill and is replaced by the loaded bill's picker or
     * by setPickingUser; when not null its userId goes into every request.
     */
    private Employee pickingUser;
    /**
     * Built over goodsList itself, so later changes to goodsList only need notifyDataSetChanged
     * instead of a new adapter.
     */
    private ViewHolderAdapter<MaterialGood> goodsAdapter;
    /**
     * Money total cached as a string by refreshTotals; buildRequest reads this cached value rather
     * than recomputing it, so it reflects the last refreshTotals call.
     */
    private String totalPrice = "0";
    /**
     * Never reassigned, so the adapter, the totals and buildRequest always work on the same row
     * objects.
     */
    private List<MaterialGood> goodsList = new ArrayList<MaterialGood>();

    @Override
    protected int getContentView() {
        return R.layout.fragment_inventory_out;
    }

    @Override
    protected void initView(View rootView) {
        // The order matters: findViews must run before setListener and init, because both touch
        // the views and init fills pickingUserText at once for a new bill.
        activity = getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    private void findViews(View rootView) {
        listView = (MyListView) rootView.findViewById(R.id.listview);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_content);
        countText = (TextView) rootView.findViewById(R.id.count_textview);
        totalText = (TextView) rootView.findViewById(R.id.total_textview);
        summaryLayout = (LinearLayout) rootView.findViewById(R.id.layout_summary);
        pickingUserLayout = (LinearLayout) rootView.findViewById(R.id.layout_pickingUser);
        pickingUserText = (TextView) rootView.findViewById(R.id.pickingUser_textview);
        remarkEdit = (EditText) rootView.findViewById(R.id.edittext_remark);
        addGoodsButton = (Button) rootView.findViewById(R.id.button_add);
        returnButton = (Button) rootView.findViewById(R.id.button_return);
    }

    private void init() {
        Intent intent = activity.getIntent();
        // A non-empty id means an existing bill is edited and its contents come from the server;
        // otherwise the screen starts with no rows.
        billId = intent.getStringExtra("otherInventoryOutBillId");
        if (!TextUtils.isEmpty(billId)) {
            loadBill();
        } else {
            loadCurrentUserAsPicker();
        }
    }

    /**
     * Sets each row's num to the sum of its detail quantities, e.g. details of 2 and 3.5 give 5.5;
     * a row whose detail list is null or empty gets 0.
     */
    private void recalculateGoodNums() {
        for (int i = 0; i < goodsList.size(); i++) {
            MaterialGood materialGood = goodsList.get(i);
            float totalNum = 0f;
            if (materialGood.goodsInventoryDetailList != null && materialGood.goodsInventoryDetailList.size() > 0) {
                for (GoodsInventoryDetail goodsInventoryDetail : materialGood.goodsInventoryDetailList) {
                    totalNum += goodsInventoryDetail.num;
                }
            }
            materialGood.num = totalNum;
        }
    }

    /**
     * Converts the server lines into rows appended to goodsList; the existing rows are not
     * cleared. Each row keeps otherInventoryOutBillGoodsId so buildRequest sends it back with the
     * line. The details get a stored total but no unit price, so refreshTotals values them by that
     * total.
     */
    private void fillFromOutDetail() {
        if (inventoryOutDetail == null) {
            return;
        }
        if (inventoryOutDetail.inventoryOutGoods != null && inventoryOutDetail.inventoryOutGoods.size() > 0) {
            for (InventoryOutGoods inventoryOutGood : inventoryOutDetail.inventoryOutGoods) {
                MaterialGood materialGood = new MaterialGood();
                materialGood.otherInventoryOutBillGoodsId = inventoryOutGood.otherInventoryOutBillGoodsId;
                GoodsBillDetail goodsBillDetail = new GoodsBillDetail();
                materialGood.goods = goodsBillDetail;
                goodsBillDetail.goodsId = inventoryOutGood.goodsId;
                goodsBillDetail.goodsName = inventoryOutGood.goodsName;
                goodsBillDetail.thumbnail = inventoryOutGood.thumbnail;
                goodsBillDetail.goodsCode = inventoryOutGood.goodsCode;
                materialGood.num = inventoryOutGood.num;
                materialGood.goodsInventoryDetailList = new ArrayList<>();
                for (InventoryInDetail inventoryInDetail : inventoryOutGood.inventoryInDetails) {
                    GoodsInventoryDetail goodsInventoryDetail = new GoodsInventoryDetail();
                    StoreRoomDetail storeRoomDetail = new StoreRoomDetail();
                    goodsInventoryDetail.storeRoom = storeRoomDetail;
                    storeRoomDetail.storeRoomName = inventoryInDetail.storeRoomName;
                    Location location = new Location();
                    goodsInventoryDetail.location = location;
                    location.locationName = inventoryInDetail.locationName;
                    goodsInventoryDetail.num = inventoryInDetail.num;
                    goodsInventoryDetail.inventoryInDetailId = inventoryInDetail.inventoryInDetailId;
                    goodsInventoryDetail.inventoryInDetailCode = inventoryInDetail.inventoryInDetailCode;
                    goodsInventoryDetail.total = inventoryInDetail.total;
                    materialGood.goodsInventoryDetailList.add(goodsInventoryDetail);
                }
                this.goodsList.add(materialGood);
            }
            // The adapter and totals are set up only when the bill has at least one line;
            // otherwise the adapter stays null until addGoodsFromMap creates it.
            setupAdapter();

            refreshTotals();
        }

        // The picker is taken from the bill only when it has a name; otherwise pickingUser keeps
        // its current value, which in edit mode is null because loadCurrentUserAsPicker is not
        // called.
        if (!TextUtils.isEmpty(inventoryOutDetail.pickingUserName)) {
            if (pickingUser == null) {
                pickingUser = new Employee();
            }
            pickingUser.userId = inventoryOutDetail.pickingUserId;
            pickingUser.realName = inventoryOutDetail.pickingUserName;
            pickingUserText.setText(pickingUser.realName);
        }
        if (!TextUtils.isEmpty(inventoryOutDetail.remark)) {
            remarkEdit.setText(inventoryOutDetail.remark);
        }
    }

    /**
     * Merges selected entries into the rows. Example: with a row for goods G holding detail D1 of
     * quantity 2, an entry G/D1 of 3 raises D1 to 5, an entry G/D2 of 1 adds D2 under the same
     * row, and an entry for goods H adds a new row. Afterwards the adapter is refreshed or
     * created, row quantities are recomputed and the totals refreshed.
     */
    public void addGoodsFromMap(Map<String, GoodsBillDetail> goodsMap) {
        Set<Map.Entry<String, GoodsBillDetail>> entries = goodsMap.entrySet();
        for (Map.Entry<String, GoodsBillDetail> entry : entries) {
            GoodsBillDetail goodsBillDetail = entry.getValue();
            // With no rows yet, every non-null entry becomes a new row without any matching.
            if (goodsList != null && goodsList.size() > 0) {
                boolean have = false;
                for (int i = 0; i < goodsList.size(); i++) {
                    MaterialGood materialGood = goodsList.get(i);
                    // A row matches when the entry's goodsId equals either the row's own goodsId
                    // or its goods.goodsId. Rows made by addGood and fillFromOutDetail set only
                    // goods.goodsId, so they are matched by the second test.
                    if (!goodsBillDetail.goodsId.equals(materialGood.goodsId)
                        && (materialGood.goods == null || !materialGood.goods.goodsId.equals(goodsBillDetail.goodsId))) {
                        continue;
                    }

                    if (materialGood.goodsInventoryDetailList != null && materialGood.goodsInventoryDetailList.size() > 0) {
                        for (GoodsInventoryDetail goodsInventoryDetail : materialGood.goodsInventoryDetailList) {
                            // The same stock-in detail is already listed, so its quantity grows
                            // rather than a duplicate detail being added.
                            if (goodsInventoryDetail.inventoryInDetailId.equals(goodsBillDetail.inventoryInDetailId)) {
                                goodsInventoryDetail.num = goodsInventoryDetail.num + goodsBillDetail.num;
                                // A detail that has a stored total but no unit price, as loaded by
                                // fillFromOutDetail, gets its total raised by the entry's price
                                // times quantity. Because refreshTotals prefers price and this
                                // detail has none, the added amount is counted through the total.
                                if (TextUtils.isEmpty(goodsInventoryDetail.price) && !TextUtils.isEmpty(goodsInventoryDetail.total)
                                    && !TextUtils.isEmpty(goodsBillDetail.price)) {
                                    goodsInventoryDetail.total = MoneyUtils.add2(goodsInventoryDetail.total, MoneyUtils.multiply2(goodsBillDetail.price, "" + goodsBillDetail.num));
                                }
                                have = true;
                                break;
                            }
                        }
                    }
                    // The goods matched but the stock-in detail is new, so it is appended under
                    // the same row.
                    if (!have) {
                        addDetailToGood(materialGood, goodsBillDetail);
                    }
                    // Only the first matching row is handled; the break leaves any later row with
                    // the same goods untouched.
                    have = true;
                    break;
                }
                if (!have) {
                    addGood(goodsBillDetail);
                }
            } else if (goodsBillDetail != null) {
                addGood(goodsBillDetail);
            }
        }
        // The adapter exists only if rows were shown before, so a screen that started empty
        // creates it here on the first merge.
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        } else {
            setupAdapter();
        }
        recalculateGoodNums();
        refreshTotals();
    }

    /**
     * Keeps the entry's unit price, so refreshTotals values this detail as price times quantity.
     * The list is created when the row has none.
     */
    private void addDetailToGood(MaterialGood materialGood, GoodsBillDetail goodsBillDetail) {
        GoodsInventoryDetail goodsInventoryDetail = new GoodsInventoryDetail();
        goodsInventoryDetail.inventoryInDetailId = goodsBillDetail.inventoryInDetailId;
        goodsInventoryDetail.inventoryInDetailCode = goodsBillDetail.inventoryInDetailCode;
        goodsInventoryDetail.inventoryId = goodsBillDetail.inventoryId;
        goodsInventoryDetail.num = goodsBillDetail.num;
        goodsInventoryDetail.storeRoom = goodsBillDetail.storeRoom;
        goodsInventoryDetail.location = goodsBillDetail.location;
        goodsInventoryDetail.price = goodsBillDetail.price;
        if (materialGood.goodsInventoryDetailList != null) {
            materialGood.goodsInventoryDetailList.add(goodsInventoryDetail);
        } else {
            materialGood.goodsInventoryDetailList = new ArrayList<GoodsInventoryDetail>();
            materialGood.goodsInventoryDetailList.add(goodsInventoryDetail);
        }
    }

    /**
     * A new row copies the goods fields into a fresh GoodsBillDetail and gets a single detail with
     * the entry's room, location, quantity and price. row.num starts equal to that quantity. The
     * row's own goodsId is left unset, so later matching relies on goods.goodsId.
     */
    private void addGood(GoodsBillDetail goodsBillDetail) {
        MaterialGood materialGood = new MaterialGood();
        materialGood.inventoryId = goodsBillDetail.inventoryId;
        materialGood.inventoryInBillCode = goodsBillDetail.inventoryInBillCode;
        materialGood.inventoryInDetailId = goodsBillDetail.inventoryInDetailId;

        GoodsBillDetail goods = new GoodsBillDetail();
        goods.goodsName = goodsBillDetail.goodsName;
        goods.goodsCode = goodsBillDetail.goodsCode;
        goods.goodsId = goodsBillDetail.goodsId;
        goods.thumbnail = goodsBillDetail.thumbnail;
        goods.price = goodsBillDetail.price;
        goods.num = goodsBillDetail.num;
        goods.inventoryNum = goodsBillDetail.inventoryNum;
        materialGood.goods = goods;

        GoodsInventoryDetail goodsInventoryDetail = new GoodsInventoryDetail();
        goodsInventoryDetail.storeRoom = goodsBillDetail.storeRoom;
        goodsInventoryDetail.location = goodsBillDetail.location;
        goodsInventoryDetail.num = goodsBillDetail.num;
        goodsInventoryDetail.inventoryInDetailId = goodsBillDetail.inventoryInDetailId;
        goodsInventoryDetail.inventoryInBillCode = goodsBillDetail.inventoryInBillCode;
        goodsInventoryDetail.inventoryNum = goodsBillDetail.inventoryNum;
        goodsInventoryDetail.price = goodsBillDetail.price;
        materialGood.num = goodsInventoryDetail.num;

        materialGood.goodsInventoryDetailList = new ArrayList<GoodsInventoryDetail>();
        materialGood.goodsInventoryDetailList.add(goodsInventoryDetail);

        goodsList.add(materialGood);
    }

    /**
     * The result arrives in onPostExecute. On success with a non-null object the screen is filled.
     * Otherwise a toast shows the server message, or the generic error string when there is no
     * result at all.
     */
    private void loadBill() {
        OtherInventoryOutRequest otherInventoryOutRequest = new OtherInventoryOutRequest();
        otherInventoryOutRequest.otherInventoryOutBillId = billId;
        QueryOtherInventoryOutTask task = new QueryOtherInventoryOutTask(activity, new TaskListener<ResponseResult<InventoryOutDetail>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<InventoryOutDetail> result) {
                dismissProgressDialog();
                boolean flag = false;
                String msg = activity.getString(R.string.error_get_data);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        flag = true;
                        if (result.resultObject != null) {
                            inventoryOutDetail = result.resultObject;
                            fillFromOutDetail();
                        }
                    }
                }
                // A successful response with a null resultObject shows no toast and leaves the
                // screen empty.
                if (!flag) {
                    android.widget.Toast.makeText(activity, msg, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(otherInventoryOutRequest);
        task.execute(new String[0]);
    }

    /**
     * With no session user the picker stays null and requests are sent without a pickingUserId.
     */
    private void loadCurrentUserAsPicker() {
        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo != null) {
            pickingUser = new Employee();
            pickingUser.userId = userInfo.userId;
            pickingUser.realName = userInfo.realName;
            pickingUserText.setText(pickingUser.realName);
        }
    }

    private void setListener() {
        pickingUserLayout.setOnClickListener(this);
        addGoodsButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        // The list itself is disabled; the only row actions are the delete and location listeners
        // that convert attaches to child views.
        listView.setEnabled(false);
    }

    /**
     * Recomputes everything from the detail lists. For each detail, the quantity always counts. A
     * unit price adds price times quantity, a detail with only a stored total adds that total, and
     * a detail with neither adds nothing to the money. An empty list hides the list and summary
     * and leaves totalPrice at "0".
     */
    private void refreshTotals() {
        totalPrice = "0";
        if (goodsList != null && goodsList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            summaryLayout.setVisibility(View.VISIBLE);
            // The quantity sum is carried as a string through MoneyUtils.add2 and parsed back with
            // Float.valueOf for display.
            String totalNum = "0";
            for (MaterialGood materialGood : goodsList) {
                float goodNum = 0f;
                String total = "0";
                if (materialGood.goodsInventoryDetailList != null && materialGood.goodsInventoryDetailList.size() > 0) {
                    for (GoodsInventoryDetail goodsInventoryDetail : materialGood.goodsInventoryDetailList) {
                        goodNum += goodsInventoryDetail.num;
                        // a unit price wins over a stored line total
                        if (!TextUtils.isEmpty(goodsInventoryDetail.price)) {
                            total = MoneyUtils.add2(total, MoneyUtils.multiply2(goodsInventoryDetail.price, "" + goodsInventoryDetail.num));
                        } else if (!TextUtils.isEmpty(goodsInventoryDetail.total)) {
                            total = MoneyUtils.add2(total, goodsInventoryDetail.total);
                        }
                    }
                }
                totalNum = MoneyUtils.add2(String.valueOf(totalNum), String.valueOf(goodNum));
                totalPrice = MoneyUtils.add2(totalPrice, total);
            }
            countText.setText("共" + MoneyUtils.formatFloat(Float.valueOf(totalNum)) + "件");
            // The money figure is shown only when the ACL set contains "169"; otherwise it is
            // masked. totalPrice is still computed and sent in requests either way.
            Set<String> aclSet = UserSession.getAclSet();
            if (aclSet != null && aclSet.contains("169")) {
                totalText.setText(totalPrice);
            } else {
                totalText.setText("¥***");
            }
        } else {
            listView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            summaryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new adapter over goodsList and rebinds it to the list view, replacing any
     * earlier one.
     */
    private void setupAdapter() {
        goodsAdapter = new ViewHolderAdapter<MaterialGood>(activity, goodsList, R.layout.view_material_info_with_location) {
            @Override
            public void convert(ViewHolder helper, final MaterialGood materialGood, final int position) {
                RemoteImageView thumbnailImg = (RemoteImageView) helper.findView(R.id.img_goods);
                RemoteImageView emptyImg = (RemoteImageView) helper.findView(R.id.img_goods_empty);
                LinearLayout carLayout = (LinearLayout) helper.findView(R.id.layout_car);
                TextView goodNameText = (TextView) helper.findView(R.id.text_material_name);
                ImageView deleteImg = (ImageView) helper.findView(R.id.img_delete);
                TextView goodCodeText = (TextView) helper.findView(R.id.text_material_code);
                TextView priceText = (TextView) helper.findView(R.id.text_amount_inventory);
                TextView locationText = (TextView) helper.findView(R.id.text_location);
                // The placeholder is set first so a reused row view does not keep the previous
                // row's image while the new one loads.
                thumbnailImg.showResource(R.drawable.image_empty);
                if (materialGood.goods != null) {
                    if (materialGood.goods.thumbnail != null) {
                        thumbnailImg.setVisibility(View.VISIBLE);
                        emptyImg.setVisibility(View.GONE);
                        thumbnailImg.loadUrl(materialGood.goods.thumbnail);
                    } else {
                        emptyImg.setVisibility(View.VISIBLE);
                        thumbnailImg.setVisibility(View.GONE);
                        thumbnailImg.setImageResource(R.drawable.image_empty);
                    }
                    // Names containing "</font>" markup are rendered through
                    // HtmlTextUtils.highlightRedText. If that returns null, the text view keeps
                    // whatever it showed before. Codes below follow the same rule.
                    if (!TextUtils.isEmpty(materialGood.goods.goodsName)
                        && materialGood.goods.goodsName.contains("</font>")) {
                        SpannableString product_name = HtmlTextUtils.highlightRedText(materialGood.goods.goodsName);
                        if (product_name != null) {
                            goodNameText.setText(product_name);
                        }
                    } else {
                        goodNameText.setText(materialGood.goods.goodsName);
                    }

                    if (!TextUtils.isEmpty(materialGood.goods.goodsCode)
                        && materialGood.goods.goodsCode.contains("</font>")) {
                        SpannableString product_code = HtmlTextUtils.highlightRedText(materialGood.goods.goodsCode);
                        if (product_code != null) {
                            goodCodeText.setText(product_code);
                        }
                    } else {
                        goodCodeText.setText(materialGood.goods.goodsCode);
                    }

                }

                deleteImg.setVisibility(View.VISIBLE);
                // Deletion is keyed by goods id rather than position, so confirming removes every
                // row with that goods id.
                deleteImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (materialGood.goods != null) {
                            showDeleteConfirm(materialGood.goods.goodsId, materialGood.goods.goodsName);
                        }
                    }
                });

                // Opens location selection with the row, its position and its car id, or "" when
                // the row has no car. setGoodsDetails replaces the details of the row at such a
                // position.
                carLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String carId = "";
                        if (materialGood.car != null) {
                            carId = materialGood.car.carId;
                        }
                        ActivityNavigator.openSelectInventoryOutLocation(activity, materialGood, position, true, carId);
                    }
                });

                // Builds one entry per detail: the room name, then "-" and the location name when
                // there is one, then the quantity in full-width parentheses. Entries are separated
                // by newlines, with none after the last. For example, a detail in room A at L1 and
                // a detail in room B without a location give two lines, "A-L1（…）" and "B（…）".
                if (materialGood.goodsInventoryDetailList != null && materialGood.goodsInventoryDetailList.size() > 0) {
                    // 有库位
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < materialGood.goodsInventoryDetailList.size(); i++) {
                        GoodsInventoryDetail goodsInventoryDetail = materialGood.goodsInventoryDetailList.get(i);
                        if (goodsInventoryDetail.storeRoom != null) {
                            stringBuffer.append(goodsInventoryDetail.storeRoom.storeRoomName);
                        } else {
                            stringBuffer.append("");
                        }
                        if (goodsInventoryDetail.location != null && !TextUtils.isEmpty(goodsInventoryDetail.location.locationName)) {
                            stringBuffer.append("-");
                            stringBuffer.append(goodsInventoryDetail.location.locationName);
                        } else {
                            stringBuffer.append("");
                        }
                        if (i != materialGood.goodsInventoryDetailList.size() - 1) {
                            stringBuffer.append("（" + MoneyUtils.formatFloat(Float.valueOf(goodsInventoryDetail.num)) + "）" + "\n");
                        } else {
                            stringBuffer.append("（" + MoneyUtils.formatFloat(Float.valueOf(goodsInventoryDetail.num)) + "）");
                        }
                    }
                    locationText.setText(stringBuffer.toString());
                } else {
                    // 没有选择库位
                    if (materialGood.storeRoomInventory != null && materialGood.storeRoomInventory.storeRoom != null) {
                        locationText.setText(materialGood.inventoryDetail.storeRoom.storeRoomName + "（"
                                             + MoneyUtils.formatFloat(Float.valueOf(materialGood.inventoryDetail.num)) + "）");
                    } else {
                        locationText.setText("选择出库库位");
                    }
                }
            }
        };
        listView.setAdapter(goodsAdapter);
        listView.setEnabled(false);
    }

    /**
     * Confirmation removes by goods id. A highlighted name is concatenated into a plain string
     * message.
     */
    private void showDeleteConfirm(final String goodId, String goodName) {
        ConfirmDialog.ConfirmListener<Void> listener = new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                removeGoodsById(goodId);
            }

            @Override
            public void onCancelClick() {

            }
        };
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(activity, listener, new Void[0]);
        if (!TextUtils.isEmpty(goodName) && goodName.contains("</font>")) {
            SpannableString spannableString = HtmlTextUtils.highlightRedText(goodName);
            if (spannableString != null) {
                confirmDialog.setMessage("确认删除" + spannableString + "?");
            }
        } else {
            confirmDialog.setMessage("确认删除" + goodName + "?");
        }
        confirmDialog.show();
    }

    /**
     * Removes every row whose goods.goodsId equals goodId. The i-- steps back after a removal so
     * the row that shifted into slot i is not skipped. goodsAdapter is non-null here because the
     * only caller is reached from a row the adapter drew.
     */
    private void removeGoodsById(String goodId) {
        for (int i = 0; i < goodsList.size(); i++) {
            MaterialGood materialGood = goodsList.get(i);
            if (materialGood.goods == null || !goodId.equals(materialGood.goods.goodsId)) {
                continue;
            }
            goodsList.remove(materialGood);
            i--;
        }
        goodsAdapter.notifyDataSetChanged();

        refreshTotals();
    }

    /**
     * The employee must be non-null, since its realName is read at once.
     */
    public void setPickingUser(Employee employee) {
        pickingUser = employee;
        pickingUserText.setText(pickingUser.realName);
    }

    /**
     * The add button opens goods selection. The return button goes through validation and a
     * confirm dialog. The picker layout opens user selection with the current picker passed in.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.button_add:
                ActivityNavigator.openInventorySelectGoodsList(activity, null, false, true);
                break;
            case R.id.button_return:
                showSubmitConfirm();
                break;
            case R.id.layout_pickingUser:
                ActivityNavigator.openSelectUserList(activity, pickingUser, 2);
                break;

            default:
                break;
        }
    }

    /**
     * Validation runs before the dialog, so an invalid list never reaches saveBill.
     */
    private void showSubmitConfirm() {
        if (!validateGoods()) {
            return;
        }
        ConfirmDialog.ConfirmListener<Void> listener = new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                saveBill(true);
            }

            @Override
            public void onCancelClick() {

            }
        };
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(activity, listener, new Void[0]);
        confirmDialog.setMessage("信息无误，确认退货出库？");
        confirmDialog.show();
    }

    /**
     * With isSubmit true, a successful save stores the returned bill id and then calls
     * submitInventoryOut. The second buildRequest then carries that id, so the saved bill is the
     * one submitted. With isSubmit false, it posts a refresh event, opens the saved bill's detail
     * screen and closes the activity.
     */
    private void saveBill(final boolean isSubmit) {
        OtherInventoryOutTask task = new OtherInventoryOutTask(activity, new TaskListener<ResponseResult<InventoryOutDetail>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<InventoryOutDetail> result) {
                dismissProgressDialog();
                boolean flag = false;
                String msg = activity.getString(R.string.error_get_data);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        flag = true;
                        if (isSubmit) {
                            if (result.resultObject != null) {
                                billId = result.resultObject.otherInventoryOutBillId;
                            }
                            submitInventoryOut();
                        } else {
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.setAction("refresh_inventory_manager_action");
                            EventBus.getDefault().post(eventMessage);
                            if (result.resultObject != null) {
                                InventoryOutDetail resultObject = result.resultObject;
                                ActivityNavigator.openOtherInventoryOutDetail(activity, resultObject.otherInventoryOutBillId);
                            }
                            activity.finish();
                        }
                    }
                }
                if (!flag) {
                    android.widget.Toast.makeText(activity, msg, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The same task class serves save and submit; only the path set here selects the
        // operation.
        task.setPath("/otherInventory/saveOrUpdate");
        task.setOtherInventoryOutRequest(buildRequest());
        task.execute(new String[0]);
    }

    /**
     * Rows without details are skipped. Each remaining row becomes one line whose details carry
     * the stock-in detail id, code and quantity. goodsId comes from the row's own goodsId, falling
     * back to goods.goodsId. num is the sum of the sent detail quantities, added with
     * MoneyUtils.add2.
     */
    private OtherInventoryOutRequest buildRequest() {
        OtherInventoryOutRequest otherInventoryOutRequest = new OtherInventoryOutRequest();

        if (!TextUtils.isEmpty(billId)) {
            otherInventoryOutRequest.otherInventoryOutBillId = billId;
        }

        List<InventoryOutGoods> inventoryOutGoods = new ArrayList<InventoryOutGoods>();
        if (goodsList != null && goodsList.size() > 0) {
            for (MaterialGood materialGood : goodsList) {
                InventoryOutGoods inventoryOutGood = new InventoryOutGoods();
                if (materialGood.goodsInventoryDetailList == null || materialGood.goodsInventoryDetailList.size() <= 0) {
                    continue;
                }

                List<InventoryInDetail> inventoryInDetails = new ArrayList<InventoryInDetail>();
                for (GoodsInventoryDetail goodsInventoryDetail : materialGood.goodsInventoryDetailList) {
                    InventoryInDetail inventoryInDetail = new InventoryInDetail();
                    if (!TextUtils.isEmpty(materialGood.goodsId)) {
                        inventoryOutGood.goodsId = materialGood.goodsId;
                    } else if (materialGood.goods != null) {
                        inventoryOutGood.goodsId = materialGood.goods.goodsId;
                    }
                    inventoryOutGood.otherInventoryOutBillGoodsId = materialGood.otherInventoryOutBillGoodsId;
                    inventoryInDetail.inventoryInDetailId = goodsInventoryDetail.inventoryInDetailId;
                    inventoryInDetail.inventoryInDetailCode = goodsInventoryDetail.inventoryInDetailCode;
                    inventoryInDetail.num = goodsInventoryDetail.num;
                    inventoryInDetails.add(inventoryInDetail);
                }
                if (inventoryInDetails.size() > 0) {
                    inventoryOutGood.inventoryInDetails = inventoryInDetails;
                }
                inventoryOutGoods.add(inventoryOutGood);
            }
        }

        // price is the cached totalPrice, so it must follow a refreshTotals after the last change
        // to the rows. Every method here that changes goodsList calls refreshTotals.
        if (!TextUtils.isEmpty(totalPrice)) {
            otherInventoryOutRequest.price = totalPrice;
        }

        if (inventoryOutGoods.size() > 0) {
            otherInventoryOutRequest.inventoryOutGoods = inventoryOutGoods;

            String totalNum = "0";
            for (int i = 0; i < inventoryOutGoods.size(); i++) {
                InventoryOutGoods inventoryOutGood = inventoryOutGoods.get(i);
                if (inventoryOutGood.inventoryInDetails != null && inventoryOutGood.inventoryInDetails.size() > 0) {
                    for (int j = 0; j < inventoryOutGood.inventoryInDetails.size(); j++) {
                        totalNum = MoneyUtils.add2(totalNum, String.valueOf(inventoryOutGood.inventoryInDetails.get(j).num));
                    }
                }
            }
            otherInventoryOutRequest.num = totalNum;
        }
        if (pickingUser != null) {
            otherInventoryOutRequest.pickingUserId = pickingUser.userId;
        }
        // The remark is always sent, as an empty string when nothing was typed.
        otherInventoryOutRequest.remark = remarkEdit.getText().toString();
        return otherInventoryOutRequest;
    }

    /**
     * Fails with a toast when there are no rows, when any row has no details, or when any detail
     * lacks an inventoryInDetailId. The last two share one message.
     */
    private boolean validateGoods() {
        if (goodsList.size() == 0) {
            ToastUtils.showSampleToast(activity, "请添加商品");
            return false;
        }
        boolean missingInDetailId = false;
        if (goodsList != null && goodsList.size() > 0) {
            for (MaterialGood materialGood : goodsList) {
                if (materialGood.goodsInventoryDetailList == null || materialGood.goodsInventoryDetailList.size() <= 0) {
                    missingInDetailId = true;
                    break;
                }
                for (GoodsInventoryDetail goodsInventoryDetail : materialGood.goodsInventoryDetailList) {
                    if (TextUtils.isEmpty(goodsInventoryDetail.inventoryInDetailId)) {
                        missingInDetailId = true;
                        break;
                    }
                }
            }
        }
        if (missingInDetailId) {
            ToastUtils.showSampleToast(activity, "请选择出库库位");
            return false;
        }
        return true;
    }

    /**
     * On success it posts a refresh event and a finish event, opens the detail screen for billId
     * and closes the activity. On failure the screen stays open with billId already set, so a
     * retry re-saves the same bill instead of creating another.
     */
    private void submitInventoryOut() {
        OtherInventoryOutTask task = new OtherInventoryOutTask(activity, new TaskListener<ResponseResult<InventoryOutDetail>>() {

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<InventoryOutDetail> result) {
                dismissProgressDialog();
                boolean flag = false;
                String msg = activity.getString(R.string.error_get_data);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        flag = true;
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("refresh_inventory_manager_action");
                        EventBus.getDefault().post(eventMessage);
                        EventMessage finishEventMessage = new EventMessage();
                        finishEventMessage.setAction("finish_action");
                        EventBus.getDefault().post(finishEventMessage);
                        ActivityNavigator.openOtherInventoryOutDetail(activity, billId);
                        activity.finish();
                    }
                }
                if (!flag) {
                    android.widget.Toast.makeText(activity, msg, android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setPath("/otherInventory/inventoryOut");
        task.setOtherInventoryOutRequest(buildRequest());
        task.execute(new String[0]);
    }

    /**
     * Save without submitting, guarded by the same validation as the submit path.
     */
    public void saveAfterValidation() {
        if (!validateGoods()) {
            return;
        }
        saveBill(false);
    }

    /**
     * Replaces the detail list of the row at position. An out-of-range position changes nothing,
     * but the totals and the list are still refreshed.
     */
    public void setGoodsDetails(List<GoodsInventoryDetail> goodsInventoryDetailList, int position) {
        for (int i = 0; i < goodsList.size(); i++) {
            if (position != i) {
                continue;
            }
            MaterialGood materialGood = goodsList.get(i);
            materialGood.goodsInventoryDetailList = goodsInventoryDetailList;
            break;
        }
        refreshTotals();
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }
}
