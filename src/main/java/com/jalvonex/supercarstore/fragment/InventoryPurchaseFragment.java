/*
 * Turns the material goods handed over in the host activity's intent into a purchase-and-picking
 * request, and forwards it to the next screen. initView wires the views and listeners. init then
 * copies the intent's goods list, seeds each row's price and storage location, binds the adapter,
 * and calls refreshTotals to compute the count and amount. Price dialogs, the discount dialog and
 * the public setters all write into the same goods list and header fields. Submitting runs
 * validateBeforeSubmit, then a zero-price check that may put a confirmation dialog in front of
 * buildRequest.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillResult;
import com.jalvonex.supercarstore.model.InventoryPurchaseAndPickingRequest;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.PurchaseGoods;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.PaymentDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import permission.LocalStore;
import app.util3.DateUtils;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * Supplies its layout and view setup through the getContentView and initView overrides. Also acts
 * as the single click listener for the supplier, employee, date, submit and discount controls.
 */
public class InventoryPurchaseFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = InventoryPurchaseFragment.class.getSimpleName();

    private Activity activity;

    private LinearLayout goodsLayout;
    private TextView totalCountView;
    private TextView originalTotalView;
    private TextView totalAmountView;
    private MyListView goodsListView;
    private LinearLayout supplierLayout;
    private TextView supplierNameView;
    private LinearLayout employeeLayout;
    private TextView employeeNameView;
    private LinearLayout dateLayout;
    private TextView dateView;
    private EditText shippingEdit;
    private ImageView discountButton;
    private LinearLayout creditLayout;
    private TextView creditView;
    private EditText remarkEdit;

    private LinearLayout submitLayout;

    /**
     * The goods list is shared by the adapter, the totals, validation and buildPurchaseGoods. init
     * replaces it with the bill's own list, and the adapter is built on that same reference.
     */
    private List<MaterialGood> goods = new ArrayList<>();
    private ViewHolderAdapter<MaterialGood> goodsAdapter;//商品列表
    private Employee employee;//操作员工
    private String purchaseDate;//采购日期
    private SupplierDetail supplier;//供应商
    /**
     * Set only by the discount dialog and reset to 0 by every refreshTotals, so editing a row
     * discards it.
     */
    private float discount;//整单折扣
    /**
     * total is the sum of price times quantity over the rows. paid is the amount shown and sent,
     * and it differs from total only after the discount dialog changes it.
     */
    private String total = "0";//总金额
    private String paid = "0";//已付
    /**
     * Accumulated by hasZeroPriceGoods. submitPurchase resets it to 0 before each check; otherwise
     * counts from earlier submits would add up.
     */
    private int zeroPriceCount;//0价格数量
    private String firstZeroPriceGoodsName;//第一个0价格商品名称

    private PaymentDialog discountDialog;//优惠编辑
    private PriceCountDialog priceDialog;//价格编辑
    /**
     * Holds the detail most recently passed to setGoodsStoreRoom.
     */
    public GoodsInventoryDetail selectedInventoryDetail;//原始方／选定库位
    /**
     * Read from the intent in init. When it is absent, init returns early and the goods list,
     * employee and date are left unset.
     */
    private InventoryAddPurchaseBillResult purchaseBill;

    @Override
    protected int getContentView() {
        return R.layout.fragment_inventory_purchase;
    }

    @Override
    protected void initView(View root) {
        // Cached because dialogs, toasts and navigation calls all use it later.
        activity = getActivity();
        findViews(root);
        setListener();
        // Must run after findViews, because it toggles submitLayout.
        updateSubmitVisibility();
        init();
    }

    /**
     * Submission is reachable only when the locally stored ACL set contains the code "73";
     * otherwise the whole submit area is removed from the layout.
     */
    private void updateSubmitVisibility() {
        if (LocalStore.getAclSet().contains("73")) {
            submitLayout.setVisibility(View.VISIBLE);
        } else {
            submitLayout.setVisibility(View.GONE);
        }
    }

    private void showDatePicker() {
        // The picker opens at the current purchaseDate.
        DatePickerDialog dialog = new DatePickerDialog(activity, purchaseDate);
        dialog.setCyclic(true);                //是否循环滚动
        dialog.setCancelable(true);            // 是否可以取消
        dialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectedValue) {
                // The picked value is parsed at minute precision and reduced to a dash-formatted
                // date. A date after today is rejected with a toast, and since dismiss is skipped
                // the picker stays open for another choice.
                Date date = DateUtils.parseDateMinute(selectedValue);
                String pickedDate = DateUtils.formatDashDate(date);
                if (!DateUtils.isOnOrBeforeToday(pickedDate)) {
                    ToastUtils.showSampleToast(activity, "不能选择大于今天的日期");
                    return;
                }
                // purchaseDate keeps the dash form for the request, while the screen shows the dot
                // form.
                purchaseDate = pickedDate;
                String text = DateUtils.formatDotDate(date);
                dateView.setText(text);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void initDate() {
        // Defaults to today. buildRequest later appends " 00:00:00" to this dash form.
        purchaseDate = DateUtils.todayDash();
        String text = DateUtils.todayDot();
        dateView.setText(text);
    }

    private void loadCurrentUser() {
        // With no stored user info, employee stays null and buildRequest leaves purchaseUserId
        // unset.
        UserInfo info = LocalStore.getUserInfo();
        if (info != null) {
            employee = new Employee();
            employee.userId = info.userId;
            employee.realName = info.realName;
            employeeNameView.setText(employee.realName);
        }
    }

    private boolean validateBeforeSubmit() {
        // Every row needs at least a store room or a location. Checks run in the order goods,
        // date, supplier, and only the first failure is toasted.
        for (MaterialGood good : goods) {
            //商品库位判断
            if (good.storeRoom == null && good.location == null) {
                ToastUtils.showSampleToast(activity, "请选择入库库位");
                return false;
            }
        }

        if (TextUtils.isEmpty(purchaseDate)) {
            ToastUtils.showSampleToast(activity, "采购日期不能为空");
            return false;
        }

        // Required because buildRequest reads supplier.supplierId without a null check.
        if (supplier == null) {
            ToastUtils.showSampleToast(activity, "请选择供应商");
            return false;
        }

        return true;
    }


    /**
     * Removes by adapter position, refreshes the list, then recomputes totals, which also clears
     * any discount.
     */
    private void removeGoods(int position) {
        this.goods.remove(position);
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
        refreshTotals();
    }

    /**
     * 编辑价格
     */
    private void showPriceDialog(String curPrice, String purchasePrice, float num, final int position) {
        // The callback writes into goods.get(position) captured at open time. It creates an empty
        // GoodsBillDetail for rows that lack one, which makes such rows count in
        // hasZeroPriceGoods, since that method skips rows with null goods.
        priceDialog = new PriceCountDialog(activity, new PriceCountDialog.PriceCountCallback() {
            @Override
            public void onConfirm(String price, float num) {
                if (goods.get(position).goods == null) {
                    goods.get(position).goods = new GoodsBillDetail();
                }
                goods.get(position).price = price;
                goods.get(position).num = num;
                if (goodsAdapter != null) {
                    goodsAdapter.notifyDataSetChanged();
                }
                // Recomputing totals here overwrites any paid amount and discount set earlier in
                // the discount dialog.
                refreshTotals();
                priceDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                priceDialog.dismiss();
            }
        });
        // The dialog is seeded with the row's current price, its last purchase price and its
        // quantity; the other arguments are passed as empty strings or zero.
        priceDialog.setDetail(curPrice, "", "", "", 0, purchasePrice,num);
        priceDialog.show();
    }

    /**
     * 编辑优惠
     */
    private void showDiscountDialog() {
        // Confirming stores the new discount and paid, but leaves total unchanged. The
        // struck-through original total appears only when paid and total differ as strings, for
        // example total "100.00" and paid "90.00".
        discountDialog = new PaymentDialog(activity, new PaymentDialog.OnPaymentListener() {
            @Override
            public void onConfirm(float discountNew, String paidNew) {
                discount = discountNew;
                paid = paidNew;
                if (total.equals(paid)) {
                    originalTotalView.setVisibility(View.GONE);
                } else {
                    originalTotalView.setVisibility(View.VISIBLE);
                }
                totalAmountView.setText(paid);
                discountDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                discountDialog.dismiss();
            }
        });
        // Opens with the current discount, total and paid, so repeated edits start from the last
        // confirmed values.
        discountDialog.fillData(discount, total, paid);

        discountDialog.show();
    }

    private void refreshTotals() {
        // Both sums restart from "0" on every refresh, so any paid value entered in the discount
        // dialog is replaced by the row sum, and discount is cleared. Rows with an empty price add
        // to the item count but not to the amount. For example, price "12.5" × 2 plus price "" × 3
        // gives a count of 5 and paid of 25 in MoneyUtils' format.
        total = "0";
        paid = "0";
        discount = 0;
        //计算合计
        if (goods != null && goods.size() > 0) {
            goodsLayout.setVisibility(View.VISIBLE);
        } else {
            goodsLayout.setVisibility(View.GONE);
        }
        float sum = 0;
        for (MaterialGood good : goods) {
            sum += good.num;
            if (!TextUtils.isEmpty(good.price)) {
                // The quantity is turned into a string by concatenation, so a num of 2f reaches
                // multiply2 as "2.0".
                paid = MoneyUtils.add2(paid, MoneyUtils.multiply2(good.price, "" + good.num));
                total = MoneyUtils.add2(total, MoneyUtils.multiply2(good.price, "" + good.num));
            }
        }
        totalCountView.setText("共" + MoneyUtils.formatFloat(sum) + "件");
        totalAmountView.setText(paid);
        // Because total is set equal to paid, the check below always hides the original-total line
        // after a refresh.
        total = paid;
        originalTotalView.setText("¥" + total);

        if (total.equals(paid)) {
            originalTotalView.setVisibility(View.GONE);
        } else {
            originalTotalView.setVisibility(View.VISIBLE);
        }
    }

    private void findViews(View root) {
        goodsLayout = (LinearLayout) root.findViewById(R.id.goodsLayout);
        totalCountView = (TextView) root.findViewById(R.id.totalCountView);
        originalTotalView = (TextView) root.findViewById(R.id.originalTotalView);
        totalAmountView = (TextView) root.findViewById(R.id.totalAmountView);
        goodsListView = (MyListView) root.findViewById(R.id.goodsListView);
        supplierLayout = (LinearLayout) root.findViewById(R.id.supplierLayout);
        supplierNameView = (TextView) root.findViewById(R.id.supplierNameView);

        employeeLayout = (LinearLayout) root.findViewById(R.id.employeeLayout);
        employeeNameView = (TextView) root.findViewById(R.id.employeeNameView);

        dateLayout = (LinearLayout) root.findViewById(R.id.dateLayout);
        dateView = (TextView) root.findViewById(R.id.dateView);
        shippingEdit = (EditText) root.findViewById(R.id.shippingEdit);
        discountButton = (ImageView) root.findViewById(R.id.editButton);
        creditLayout = (LinearLayout) root.findViewById(R.id.creditLayout);
        creditView = (TextView) root.findViewById(R.id.creditView);
        remarkEdit = (EditText) root.findViewById(R.id.remarkEdit);

        submitLayout = (LinearLayout) root.findViewById(R.id.submitLayout);
    }

    private void init() {
        // The whole bill arrives as a serializable intent extra under the key
        // "InventoryAddPurchaseBillResult".
        purchaseBill = (InventoryAddPurchaseBillResult) activity.getIntent().getSerializableExtra("InventoryAddPurchaseBillResult");
        if (purchaseBill == null) {
            return;
        }

        //商品显示
        if (purchaseBill.materialGoods != null && purchaseBill.materialGoods.size() > 0) {
            goodsLayout.setVisibility(View.VISIBLE);
            // This assigns the bill's list itself, so later edits change the bill's row objects in
            // place.
            goods = purchaseBill.materialGoods;

            //商品采购价
            for (int i = 0; i < goods.size(); i++) {
                if (goods.get(i).goods != null) {
                    if (!TextUtils.isEmpty(goods.get(i).goods.lastPurchasePrice)) {
                        goods.get(i).price = goods.get(i).goods.lastPurchasePrice;
                    } else {
                        goods.get(i).price = "0";
                    }
                }

                //库存信息
                if (goods.get(i).storeRoomInventory != null) {
                    goods.get(i).storeRoom = goods.get(i).storeRoomInventory.storeRoom;
                    goods.get(i).location = goods.get(i).storeRoomInventory.location;
                }
            }

            setupGoodsList();
        } else {
            // On this branch setupGoodsList never runs, so goodsAdapter stays null. That is why
            // the other methods null-check it before notifying.
            goodsLayout.setVisibility(View.GONE);
        }

        // Adds the strike-through flag to the paint's existing flags instead of replacing them.
        originalTotalView.getPaint().setFlags(originalTotalView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        //操作员工
        loadCurrentUser();
        //采购日期
        initDate();
    }

    private void setListener() {
        supplierLayout.setOnClickListener(this);
        employeeLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        discountButton.setOnClickListener(this);

        //不可用
        goodsListView.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supplierLayout:
                ActivityNavigator.openInventorySupplierManager(activity, false);
                break;
            case R.id.employeeLayout:
                // The current employee is passed so the selection screen knows the existing
                // choice.
                ActivityNavigator.openSelectUserList(activity, employee, 6);
                break;
            case R.id.dateLayout:
                showDatePicker();
                break;
            case R.id.submitLayout:
                // Nothing is sent unless all three validation checks pass.
                if (validateBeforeSubmit()) {
                    submitPurchase();
                }
                break;
            case R.id.editButton:
                showDiscountDialog();
                break;
        }
    }

    private void submitPurchase() {
        // Must happen before hasZeroPriceGoods, which only increments the counter.
        zeroPriceCount = 0;
        //判断是否有0价格商品
        if (hasZeroPriceGoods()) {
            // Names only the first zero-price item. When more than one is found, the message also
            // gives the count, such as "【A】 等2种商品…".
            String message = "【" + firstZeroPriceGoodsName + "】 的采购价为0，请确认是否继续即采即用？";
            if (zeroPriceCount > 1) {
                message = "【" + firstZeroPriceGoodsName + "】 等" + zeroPriceCount + "种商品的采购价为0，请确认是否继续即采即用？";
            }
            showConfirmDialog(message, "即采即用");
        } else {
            // With no zero-price rows, the request is built and sent straight away without a
            // confirmation.
            ActivityNavigator.openInventoryPurchaseAndPickingSub(activity, buildRequest());
        }
    }

    private boolean hasZeroPriceGoods() {
        boolean hasZeroPriceGoods = false;
        if (goods != null && goods.size() > 0) {
            for (MaterialGood order : goods) {
                if (order.goods != null) {
                    //价格为0
                    if (TextUtils.isEmpty(order.price) || (!TextUtils.isEmpty(order.price) && Float.valueOf(order.price) == 0)) {
                        zeroPriceCount++;
                        if (zeroPriceCount == 1) {
                            firstZeroPriceGoodsName = order.goods.goodsName;
                        }
                        hasZeroPriceGoods = true;
                    }
                }
            }
        }

        return hasZeroPriceGoods;
    }

    private void setupGoodsList() {
        // The adapter wraps the shared goods list with the row layout. The totals are recomputed
        // right after binding.
        goodsAdapter = new GoodsListAdapter(activity, goods, R.layout.inventory_place_order_goods_item);
        goodsListView.setAdapter(goodsAdapter);

        refreshTotals();
    }

    /**
     * 商品列表Adapter
     */
    class GoodsListAdapter extends ViewHolderAdapter<MaterialGood> {

        public GoodsListAdapter(Activity ctx, List<MaterialGood> mDatas, int itemLayoutId) {
            super(ctx, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, final MaterialGood good, final int position) {
            LinearLayout goodLayout = (LinearLayout) holder.findView(R.id.goodLayout);
            final RemoteImageView logoView = (RemoteImageView) holder.findView(R.id.logoView);
            final ImageView defaultLogoView = (RemoteImageView) holder.findView(R.id.defaultLogoView);
            ImageView sourceView = (ImageView) holder.findView(R.id.sourceView);
            LinearLayout infoLayout = (LinearLayout) holder.findView(R.id.infoLayout);
            final TextView goodsNameView = (TextView) holder.findView(R.id.goodsNameView);
            TextView goodsNumView = (TextView) holder.findView(R.id.goodsNumView);
            TextView licenseView = (TextView) holder.findView(R.id.licenseView);
            TextView priceView = (TextView) holder.findView(R.id.priceView);
            TextView amountView = (TextView) holder.findView(R.id.amountView);
            ImageView closeButton = (ImageView) holder.findView(R.id.closeButton);
            ImageView editButton = (ImageView) holder.findView(R.id.editButton);
            View line = holder.findView(com.netease.nim.uikit.R.id.divider);
            LinearLayout storeRoonLayout = (LinearLayout) holder.findView(R.id.storeRoonLayout);
            TextView storeRoomNameView = (TextView) holder.findView(R.id.storeRoomNameView);

            // The default icon is set first, then replaced by the thumbnail when one exists.
            logoView.showResource(R.drawable.defalt_commity_icon);
            if (good.goods != null) {
                if (good.goods.thumbnail != null) {
                    logoView.setVisibility(View.VISIBLE);
                    defaultLogoView.setVisibility(View.GONE);
                    logoView.loadUrl(good.goods.thumbnail);
                } else {
                    defaultLogoView.setVisibility(View.VISIBLE);
                    logoView.setVisibility(View.GONE);
                    logoView.setImageResource(R.drawable.defalt_commity_icon);
                }

                // Names containing "</font>" are rendered through highlightRedText. If that
                // returns null, the view's text is left as it was.
                if (!TextUtils.isEmpty(good.goods.goodsName) && good.goods.goodsName.contains("</font>")) {
                    SpannableString s = HtmlTextUtils.highlightRedText(good.goods.goodsName);
                    if (s != null) {
                        goodsNameView.setText(s);
                    }
                } else {
                    goodsNameView.setText(good.goods.goodsName);
                }
                if (!TextUtils.isEmpty(good.goods.goodsCode) && good.goods.goodsCode.contains("</font>")) {
                    SpannableString s = HtmlTextUtils.highlightRedText(good.goods.goodsCode);
                    if (s != null) {
                        goodsNumView.setText(s);
                    }
                } else {
                    goodsNumView.setText(good.goods.goodsCode);
                }
                // The cloud-source badge shows when either the cloud tag id or the cloud goods id
                // is present.
                if (TextUtils.isEmpty(good.goods.cloudTagId) &&
                        TextUtils.isEmpty(good.goods.cloudGoodsId)) {
                    sourceView.setVisibility(View.GONE);
                } else {
                    sourceView.setVisibility(View.VISIBLE);
                }
            }

            priceView.setText(good.price);

            //是否最后一条，如果最后一条就没有底部横线，其它有
            if (position == goods.size() - 1) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            //关联车牌：good.carNumber 或 good.car，只显示有关联车牌信息的
            if (!TextUtils.isEmpty(good.carNumber)) {
                licenseView.setVisibility(View.VISIBLE);
                licenseView.setText(good.carNumber);
            } else if (good.car != null && !TextUtils.isEmpty(good.car.carNumber)) {
                licenseView.setVisibility(View.VISIBLE);
                licenseView.setText(good.car.carNumber);
            } else {
                licenseView.setVisibility(View.GONE);
            }

            amountView.setText(MoneyUtils.formatFloat(good.num));
            //库位
            StringBuffer sb = new StringBuffer();
            if (good.storeRoom != null) {
                sb.append(good.storeRoom.storeRoomName);
            } else {
                sb.append("");
            }
            if (good.location != null && !TextUtils.isEmpty(good.location.locationName)) {
                sb.append("-");
                sb.append(good.location.locationName);
            } else {
                sb.append("");
            }
            storeRoomNameView.setText(sb.toString());
            //删除
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeGoods(position);
                }
            });
            editButton.setVisibility(View.VISIBLE);
            //编辑商品
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String purchasePrice = "";
                    if (good.goods != null){
                         purchasePrice = good.goods.lastPurchasePrice;
                    }
                    showPriceDialog(good.price, purchasePrice, good.num, position);
                }
            });

            //库位
            storeRoonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Location selection opens only for rows with goods, because it needs
                    // goods.goodsId.
                    if (good.goods != null) {
                        ActivityNavigator.openSelectInventoryInLocation(activity, good.inventoryDetail,
                                good.goods.goodsId, position);
                    }
                }
            });
            //商品编辑
            infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the goods editor with the row position, passing 0 as the final
                    // argument.
                    ActivityNavigator.openGoodsEdit(activity, good.goods, position, 0);
                }
            });
        }
    }

    /**
     * 获取采购商品列表
     */
    private List<PurchaseGoods> buildPurchaseGoods() {
        List<PurchaseGoods> purchaseGoodsList = new ArrayList<PurchaseGoods>();
        // Produces one PurchaseGoods for each row, in list order. The id comes from the nested
        // goods first, then from the row's own goodsId, and is left unset when neither is present.
        for (MaterialGood good : goods) {
            PurchaseGoods pg = new PurchaseGoods();
            if (good.goods != null) {
                pg.goodsId = good.goods.goodsId;
            } else if (!TextUtils.isEmpty(good.goodsId)) {
                pg.goodsId = good.goodsId;
            }

            pg.price = good.price;
            pg.num = good.num;
            pg.materialGoodsId = good.materialGoodsId;
            if (good.storeRoom != null) {
                pg.storeRoomId = good.storeRoom.storeRoomId;
            }
            if (good.location != null) {
                pg.locationId = good.location.locationId;
            }
            purchaseGoodsList.add(pg);
        }
        return purchaseGoodsList;
    }

    private InventoryPurchaseAndPickingRequest buildRequest() {
        InventoryPurchaseAndPickingRequest purchaseOrderRequest = new InventoryPurchaseAndPickingRequest();
        purchaseOrderRequest.supplierId = supplier.supplierId;
        // Only the date is picked, so the time part is fixed at midnight.
        purchaseOrderRequest.purchaseTime = purchaseDate + " 00:00:00";

        purchaseOrderRequest.purchaseBillGoods = buildPurchaseGoods();
        // Sends the total and paid from the last refreshTotals or discount confirmation, whichever
        // happened later.
        purchaseOrderRequest.total = total;
        purchaseOrderRequest.paid = paid;
        purchaseOrderRequest.supplierId = supplier.supplierId;
        purchaseOrderRequest.remark = remarkEdit.getText().toString();
        purchaseOrderRequest.discount = discount;
        if (employee != null) {
            purchaseOrderRequest.purchaseUserId = employee.userId;
        }
        // Shipping is included only when the field is non-empty; remark is always sent, possibly
        // as an empty string.
        if (!TextUtils.isEmpty(shippingEdit.getText().toString())) {
            purchaseOrderRequest.shipping = shippingEdit.getText().toString();
        }
        return purchaseOrderRequest;
    }

    /**
     * 重新载入当前用户
     */
    public void reloadUser() {
        // Reloading reads the stored user again and replaces the current employee, including one
        // chosen on the selection screen.
        loadCurrentUser();
    }

    /**
     * 商品列表项数据设置
     *
     * @param goodsDetail 商品详情
     */
    public void fillGoodsFromDetail(GoodsBillDetail goodsDetail, int position) {
        // Replaces the row's goods with a fresh GoodsBillDetail built from the detail. It resets
        // the quantity to 1 and sets the price to the detail's last purchase price. With an empty
        // list nothing is changed, but totals are still recomputed.
        if (goods != null && goods.size() > 0) {
            MaterialGood good = goods.get(position);
            if (good == null) {
                return;
            }
            good.goods = new GoodsBillDetail();
            good.goods.goodsId = goodsDetail.goodsId;
            good.goods.goodsCode = goodsDetail.goodsCode;
            if (!TextUtils.isEmpty(goodsDetail.alarmNum)) {
                good.goods.alarmNum = goodsDetail.alarmNum;
            }
            good.goods.inventoryNum = goodsDetail.inventoryTotalNum;
            good.goods.alias = goodsDetail.alias;
            good.num = 1f;
            good.goods.goodsName = goodsDetail.goodsName;
            // The same value is stored as both the row's price and its lastPurchasePrice.
            good.price = good.lastPurchasePrice=goodsDetail.lastPurchasePrice;
            good.goods.timeSpan = DateUtils.nonForeverTimeSpan();
            good.goods.isActive = goodsDetail.isActive;
            good.goods.remark = goodsDetail.remark;
            //同步云服务商品
            if (goodsDetail.cloudGoods != null) {
                good.goods.cloudGoods = goodsDetail.cloudGoods;
                good.goods.cloudGoodsId = goodsDetail.cloudGoodsId;
                good.goods.cloudTagId = goodsDetail.cloudTagId;
                good.goods.num = goodsDetail.num;
                good.goods.storeRoom = goodsDetail.storeRoom;
                good.goods.location = goodsDetail.location;
                good.goods.carItem = goodsDetail.carItem;
            }
            // This runs on both branches, so a detail without cloud goods leaves the row's
            // cloudGoods null.
            good.goods.cloudGoods = goodsDetail.cloudGoods;
        }
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
        refreshTotals();
    }

    /**
     * Changing one row's location does not touch prices, so totals are not recomputed here.
     */
    public void setGoodsStoreRoom(GoodsInventoryDetail od, int position) {
        //原始方库位
        selectedInventoryDetail = od;
        goods.get(position).storeRoom = od.storeRoom;
        goods.get(position).location = od.location;
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 所有商品的采购库位都设置为某个库位
     */
    public void setAllStoreRoom(GoodsInventoryDetail detail) {
        // Overwrites the store room and location of every row, replacing any locations set earlier
        // for individual rows.
        if (goods != null && goods.size() > 0) {
            for (MaterialGood order : goods) {
                order.storeRoom = detail.storeRoom;
                order.location = detail.location;
            }
        }
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
        employeeNameView.setText(employee.realName);
    }

    /**
     * Shows the supplier's name and credit, and makes the credit row visible.
     */
    public void setSupplier(SupplierDetail supplier) {
        this.supplier = supplier;
        supplierNameView.setText(supplier.supplierName);
        creditView.setText(supplier.credit);
        if (this.supplier != null) {
            creditLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showConfirmDialog(String message, String title) {
        // Confirming sends the same request as the direct path in submitPurchase; cancelling
        // leaves the screen as it is.
        ConfirmDialog<Void> dialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                ActivityNavigator.openInventoryPurchaseAndPickingSub(activity, buildRequest());
            }

            @Override
            public void onCancelClick() {
                //什么也不需要做
            }
        }, new Void[0]);
        dialog.setMessage(message);
        // The dialog is shown only if it is not already showing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
