/*
 * Drives a screen for creating or editing a purchase bill: a list of goods rows with price, count,
 * car and storage location, plus supplier, purchaser, date, shipping, remark and discount. init
 * fills state from a PurchaseDetail extra when editing, or from an InventoryAddPurchaseBillResult
 * extra for a new bill, with the current user and today as defaults. bindGoodsList then attaches
 * the row adapter, and updateTotals derives the count and amounts. Row buttons, dialogs and public
 * setters change goodsList and the shared fields and then refresh the adapter. Both the submit
 * button and save() run validateInput, then hasZeroPriceGoods, an optional confirmation dialog,
 * and finally buildRequest; the submit path hands the request to the stock-in screen, while save()
 * sends it through AddOrEditPurchaseBillTask.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillRequest;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillResult;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.PurchaseBillGoods;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.PurchaseGoods;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.PaymentDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import app.task2.AddOrEditPurchaseBillTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import permission.LocalStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 采购单
 */
public class PurchaseBillFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = PurchaseBillFragment.class.getSimpleName();
    private LinearLayout goodsLayout;
    private TextView totalCountText;
    private MyListView goodsListView;
    private LinearLayout purchaserLayout;
    private TextView purchaserNameText;
    private LinearLayout dateLayout;
    private TextView dateText;
    private Button submitButton;
    private ImageView discountButton;
    private PriceEditText shippingEdit;
    private TextView totalAmountText;
    private TextView paidAmountText;
    private LinearLayout supplierLayout;
    private TextView supplierNameText;
    private LinearLayout creditLayout;
    private TextView creditText;
    private EditText remarkEdit;
    private Activity activity;
    /**
     * Purchase date in dash form, produced by DateUtils (todayDash, formatDashDate) or taken from
     * the part of the stored purchaseTime before the space. dateText normally shows the dot form
     * instead, and buildRequest appends a midnight time to this value.
     */
    private String purchaseDate;
    /**
     * Selected purchaser: taken from the bill being edited, built from the logged-in user's userId
     * and realName, or set through setPurchaser. It may stay null, in which case the request
     * carries no purchaseUserId.
     */
    private Employee purchaser;
    /**
     * Rows of the bill. The adapter, the totals, validation and the request all read this same
     * list, so every change must be followed by notifyDataSetChanged, and by updateTotals when a
     * price or count changes. init may replace it with the list carried by the intent extra.
     */
    private List<MaterialGood> goodsList = new ArrayList<>();
    private ViewHolderAdapter<MaterialGood> goodsAdapter;
    private PriceCountDialog priceDialog;
    /**
     * Discount chosen in PaymentDialog. It is sent as is and kept across updateTotals, which does
     * not reset it.
     */
    private float discount;
    /**
     * Sum of price times count over all rows, as a decimal string from DecimalUtils. It equals
     * paid right after every updateTotals.
     */
    private String total = "0";
    /**
     * Amount paid. It is recomputed by updateTotals and otherwise changed only by the discount
     * dialog, so any later row edit overwrites a paid value entered there.
     */
    private String paid = "0";
    /**
     * Scratch counter for the zero-price confirmation. Callers reset it to 0 before
     * hasZeroPriceGoods increments it.
     */
    private int zeroPriceCount;
    /**
     * Name of the first zero-price row that has a goods object, used in the confirmation message.
     */
    private String zeroPriceGoodsName;
    private PaymentDialog amountDialog;
    private InventoryAddPurchaseBillResult inventoryResult;
    private SupplierDetail supplier;
    /**
     * Last location picked for a single row; it is passed back to the location picker as the
     * current selection.
     */
    public GoodsInventoryDetail selectedInventory;
    /**
     * Non-null when editing an existing bill. In that case init takes the edit path, and the
     * bill's purchaseBillId is copied into the request.
     */
    private PurchaseDetail purchaseDetail;

    @Override
    protected void initView(View layoutView) {
        // The activity is needed by init to read the intent, and views are looked up before
        // listeners, ACL visibility and data loading, because all three touch view fields.
        activity = this.getActivity();
        findViews(layoutView);
        setListener();
        updateSubmitVisibility();
        init();
    }

    private void findViews(View layoutView) {
        goodsLayout = (LinearLayout) layoutView.findViewById(R.id.goods_layout);
        totalCountText = (TextView) layoutView.findViewById(R.id.total_count_text);
        totalAmountText = (TextView) layoutView.findViewById(R.id.total_amount_text);
        paidAmountText = (TextView) layoutView.findViewById(R.id.paid_amount_text);
        goodsListView = (MyListView) layoutView.findViewById(R.id.goods_list_view);
        supplierLayout = (LinearLayout) layoutView.findViewById(R.id.supplier_layout);
        supplierNameText = (TextView) layoutView.findViewById(R.id.supplier_name_text);
        purchaserLayout = (LinearLayout) layoutView.findViewById(R.id.purchaser_layout);
        purchaserNameText = (TextView) layoutView.findViewById(R.id.purchaser_name_text);
        dateLayout = (LinearLayout) layoutView.findViewById(R.id.date_layout);
        dateText = (TextView) layoutView.findViewById(R.id.date_text);
        shippingEdit = (PriceEditText) layoutView.findViewById(R.id.shipping_edit);
        discountButton = (ImageView) layoutView.findViewById(R.id.discount_button);
        creditLayout = (LinearLayout) layoutView.findViewById(R.id.credit_layout);
        creditText = (TextView) layoutView.findViewById(R.id.credit_text);
        remarkEdit = (EditText) layoutView.findViewById(R.id.remark_edit);
        submitButton = (Button) layoutView.findViewById(R.id.submit_button);
    }

    private void init() {
        // Both extras are read, but a PurchaseDetail wins, so the inventory result is used only
        // when no bill is being edited.
        inventoryResult = (InventoryAddPurchaseBillResult) activity.getIntent().getSerializableExtra("InventoryAddPurchaseBillResult");
        purchaseDetail = (PurchaseDetail) activity.getIntent().getSerializableExtra("PurchaseDetail");
        if (purchaseDetail != null) {
            if (purchaseDetail.purchaseBillGoods != null && purchaseDetail.purchaseBillGoods.size() > 0) {
                goodsLayout.setVisibility(View.VISIBLE);
                for (PurchaseBillGoods billGoods : purchaseDetail.purchaseBillGoods) {
                    MaterialGood good = new MaterialGood();
                    good.goods = billGoods.goods;
                    good.price = billGoods.price;
                    // In edit mode the saved bill price also serves as the last purchase price
                    // shown in the price dialog.
                    good.lastPurchasePrice = billGoods.price;
                    good.storeRoom = billGoods.storeRoom;
                    good.location = billGoods.location;
                    good.num = billGoods.num;
                    good.purchaseBillGoodsId = billGoods.purchaseBillGoodsId;
                    if (billGoods.car != null) {
                        good.carId = billGoods.car.carId;
                        good.carNumber = billGoods.car.carNumber;
                    }
                    goodsList.add(good);
                }
                bindGoodsList();
            } else {
                goodsLayout.setVisibility(View.GONE);
            }
            //获取采购人
            if (purchaseDetail.purchaseUser != null) {
                purchaser = purchaseDetail.purchaseUser;
                purchaserNameText.setText(purchaser.realName);
            }

            //获取日期
            if (!TextUtils.isEmpty(purchaseDetail.purchaseTime)) {
                // Only the date part before the first space is kept, and here dateText shows that
                // dash form. A purchaseTime without a space leaves purchaseDate unset, so
                // validateInput blocks submission until a date is picked.
                if (purchaseDetail.purchaseTime.contains(" ")) {
                    String date = purchaseDetail.purchaseTime.split(" ")[0];
                    purchaseDate = date;
                }
                dateText.setText(purchaseDate);
            }

            //供应商
            if (purchaseDetail.supplier != null) {
                supplier = purchaseDetail.supplier;
                supplierNameText.setText(supplier.supplierName);
            }

            //运费
            if (!TextUtils.isEmpty(purchaseDetail.shipping)) {
                shippingEdit.setText(purchaseDetail.shipping);
                // Moves the cursor to the end of the restored shipping amount.
                shippingEdit.setSelection(shippingEdit.length());
            }

            //备注
            if (!TextUtils.isEmpty(purchaseDetail.remark)) {
                remarkEdit.setText(purchaseDetail.remark);
            }
        } else {
            if (inventoryResult != null) {
                if (inventoryResult.materialGoods != null && inventoryResult.materialGoods.size() > 0) {
                    goodsLayout.setVisibility(View.VISIBLE);
                    // The intent's list object is adopted directly, so the loop below edits it in
                    // place and the adapter shares it.
                    goodsList = inventoryResult.materialGoods;
                    for (int i = 0; i < goodsList.size(); i++) {
                        if (goodsList.get(i).goods != null) {
                            // The default price is the goods' last purchase price, or "0" when
                            // that is empty; a row without goods keeps whatever price it carried.
                            // Rows priced "0" here later trigger the zero-price confirmation.
                            if (!TextUtils.isEmpty(goodsList.get(i).goods.lastPurchasePrice)) {
                                goodsList.get(i).price = goodsList.get(i).goods.lastPurchasePrice;
                            } else {
                                goodsList.get(i).price = "0";
                            }
                        }
                        if (goodsList.get(i).car != null) {
                            goodsList.get(i).carId = goodsList.get(i).car.carId;
                            goodsList.get(i).carNumber = goodsList.get(i).car.carNumber;
                        }
                        // The suggested store room and location prefill the row, so validateInput
                        // can pass without a manual pick.
                        if (goodsList.get(i).suggest != null) {
                            goodsList.get(i).storeRoom = goodsList.get(i).suggest.storeRoom;
                            goodsList.get(i).location = goodsList.get(i).suggest.location;
                        }
                    }
                    bindGoodsList();
                } else {
                    goodsLayout.setVisibility(View.GONE);
                }
            }

            //获取采购人
            loadCurrentUser();
            //获取日期
            initDefaultDate();
        }
        //贯穿线
        totalAmountText.getPaint().setFlags(totalAmountText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Builds a minimal Employee from the locally stored user. When no user is stored, purchaser
     * stays null and the purchaser field stays blank.
     */
    private void loadCurrentUser() {
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null) {
            purchaser = new Employee();
            purchaser.userId = userInfo.userId;
            purchaser.realName = userInfo.realName;
            purchaserNameText.setText(purchaser.realName);
        }
    }

    private void initDefaultDate() {
        // Stores the dash form for the request and shows the dot form to the user.
        purchaseDate = DateUtils.todayDash();
        dateText.setText(DateUtils.todayDot());
    }

    /**
     * Registers this fragment as the click handler for the supplier, purchaser, date, submit and
     * discount controls; onClick dispatches on the view id.
     */
    private void setListener() {
        supplierLayout.setOnClickListener(this);
        purchaserLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        discountButton.setOnClickListener(this);
        // The list view itself is disabled; rows are changed through the buttons and layouts wired
        // in bindGoodsList.
        goodsListView.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supplier_layout:
                ActivityNavigator.openInventorySupplierManager(activity, false);
                break;
            case R.id.purchaser_layout:
                ActivityNavigator.openSelectUserList(activity, purchaser, 6);
                break;
            case R.id.date_layout:
                showDatePicker();
                break;
            case R.id.submit_button:
                // Stock-in path: it runs the same checks as save(), but the built request goes to
                // the stock-in screen instead of the server task.
                if (!validateInput()) {
                    return;
                }
                // hasZeroPriceGoods adds to zeroPriceCount, so the counter must start at 0 on each
                // attempt.
                zeroPriceCount = 0;
                //价格为0的商品名称
                if (hasZeroPriceGoods()) {
                    // The argument becomes the confirm button text, and this variant uses type 1
                    // in showConfirmDialog.
                    confirmZeroPriceStockIn("入库");
                } else {
                    ActivityNavigator.openInventoryIn(activity, null, buildRequest(), false);
                }
                break;
            case R.id.discount_button:
                showDiscountDialog();
                break;
        }
    }

    /**
     * 日期
     */
    private void showDatePicker() {
        // The picker opens on the current purchaseDate; its result string is parsed with minute
        // precision and then reformatted.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, purchaseDate);
        datePickerDialog.setCyclic(true);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String selectedDate) {
                Date date = DateUtils.parseDateMinute(selectedDate);
                purchaseDate = DateUtils.formatDashDate(date);
                // Only today or an earlier date is accepted. Such a date updates dateText and
                // closes the picker, while a later date shows a toast and leaves the picker open.
                if (DateUtils.isOnOrBeforeToday(purchaseDate)) {
                    String sdate = DateUtils.formatDotDate(date);
                    dateText.setText(sdate);
                    datePickerDialog.dismiss();
                } else {
                    ToastUtils.showSampleToast(activity, "不能选择大于今天的日期");
                }
            }

            @Override
            public void onCancel() {
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show();
    }

    /**
     * 保存提交的请求
     */
    private InventoryAddPurchaseBillRequest buildRequest() {
        // Precondition: validateInput has passed, so supplier is non-null and purchaseDate is
        // non-empty. Both are dereferenced below without checks.
        InventoryAddPurchaseBillRequest purchaseBillRequest = new InventoryAddPurchaseBillRequest();
        if (purchaseDetail != null) {
            purchaseBillRequest.purchaseBillId = purchaseDetail.purchaseBillId;
        }
        purchaseBillRequest.supplierId = supplier.supplierId;
        //日期：点分隔的格式转为横线分隔
        if (purchaseDate.contains("-")){
            purchaseBillRequest.purchaseTime = purchaseDate + " 00:00:00";
		} else if (purchaseDate.contains(".")) {
            String date = DateUtils.toDashDate(purchaseDate);
            purchaseBillRequest.purchaseTime = date + " 00:00:00";
        } else {
            purchaseBillRequest.purchaseTime = purchaseDate + " 00:00:00";
        }
        // total and paid are the strings last set by updateTotals or the discount dialog; nothing
        // is recomputed here.
        purchaseBillRequest.purchaseBillGoods = buildPurchaseGoodsList();
        purchaseBillRequest.total = total;
        purchaseBillRequest.paid = paid;
        purchaseBillRequest.supplierId = supplier.supplierId;
        purchaseBillRequest.remark = remarkEdit.getText().toString();
        // Every bill built by this screen is sent with purchase type "0".
        purchaseBillRequest.purchaseType = "0";
        purchaseBillRequest.discount = discount;
        if (purchaser != null) {
            purchaseBillRequest.purchaseUserId = purchaser.userId;
        }
        // An empty shipping box leaves shipping unset instead of sending an empty string.
        if (!TextUtils.isEmpty(shippingEdit.getText().toString())) {
            purchaseBillRequest.shipping = shippingEdit.getText().toString();
        }
        return purchaseBillRequest;
    }

    private List<PurchaseGoods> buildPurchaseGoodsList() {
        // Maps each row, one to one and in list order, to the PurchaseGoods sent in the request.
        List<PurchaseGoods> purchaseGoodsList = new ArrayList<>();
        for (MaterialGood goods : goodsList) {
            PurchaseGoods purchaseGoods = new PurchaseGoods();
            // The nested goods object's id wins, and the row's own goodsId is the fallback. With
            // neither present, the id stays unset.
            if (goods.goods != null) {
                purchaseGoods.goodsId = goods.goods.goodsId;
            } else if (!TextUtils.isEmpty(goods.goodsId)){
                purchaseGoods.goodsId = goods.goodsId;
			}
            purchaseGoods.carId = goods.carId;
            purchaseGoods.price = goods.price;
            purchaseGoods.num = goods.num;
            purchaseGoods.materialGoodsId = goods.materialGoodsId;
            purchaseGoods.purchaseBillGoodsId = goods.purchaseBillGoodsId;
            // Store room and location ids are copied independently. validateInput guarantees only
            // one of them, so the other may be absent.
            if (goods.storeRoom != null) {
                purchaseGoods.storeRoomId = goods.storeRoom.storeRoomId;
            }
            if (goods.location != null) {
                purchaseGoods.locationId = goods.location.locationId;
            }
            purchaseGoodsList.add(purchaseGoods);
        }
        return purchaseGoodsList;
    }

    /**
     * 提交前验证
     */
    private boolean validateInput() {
        // A row passes when it has a store room or a location; either one is enough. The first
        // failing row stops validation with a toast, and an empty goods list passes this loop.
        for (MaterialGood good : goodsList) {
            if (good.storeRoom == null && good.location == null) {
                ToastUtils.showSampleToast(activity, "请选择入库库位");
                return false;
            }
        }
        // The date is checked before the supplier, so only one toast appears per attempt.
        if (TextUtils.isEmpty(purchaseDate)) {
            ToastUtils.showSampleToast(activity, "采购日期不能为空");
            return false;
        } else if (supplier == null) {
            ToastUtils.showSampleToast(activity, "请选择供应商");
            return false;
        }
        return true;
    }

    /**
     * 删除采购商品
     */
    private void removeGood(int position) {
        // position is the adapter index captured when the row was bound. The list and totals
        // refresh right after, so the later rows' indices realign on the next bind.
        goodsList.remove(position);
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
        updateTotals();
    }

    /**
     * 采购价
     */
    private void showPriceDialog(String price, String lastPurchasePrice, float num, final int position) {
        // The dialog reports the new unit price as a string and the count as a float. Both are
        // written to the row at position, and the totals are recomputed, which also resets paid.
        priceDialog = new PriceCountDialog(activity, new PriceCountDialog.PriceCountCallback() {
            @Override
            public void onConfirm(String value, float count) {
                if (goodsList.get(position).goods == null) {
                    // A row with no goods object gets an empty one here, so it has one from then
                    // on.
                    goodsList.get(position).goods = new GoodsBillDetail();
                }
                goodsList.get(position).price = value;
                goodsList.get(position).num = count;
                if (goodsAdapter != null) {
                    goodsAdapter.notifyDataSetChanged();
                }
                updateTotals();
                priceDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                priceDialog.dismiss();
            }
        });
        // Fills only the current price, last purchase price and count; the three empty strings and
        // 0.0F go to the dialog's remaining detail parameters.
        priceDialog.setDetail(price, "", "", "", 0.0F, lastPurchasePrice, num);
        priceDialog.show();
    }

    /**
     * 优惠
     */
    private void showDiscountDialog() {
        // Confirm stores discount and paid. The struck-through total appears only when paid now
        // differs from total; for example, total 28 with paid 25 shows both amounts.
        amountDialog = new PaymentDialog(activity, new PaymentDialog.OnPaymentListener() {
            @Override
            public void onConfirm(float value, String prepayment) {
                discount = value;
                paid = prepayment;
                if (total.equals(paid)) {
                    totalAmountText.setVisibility(View.GONE);
                } else {
                    totalAmountText.setVisibility(View.VISIBLE);
                }
                paidAmountText.setText(paid);
                amountDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                amountDialog.dismiss();
            }
        });
        // Prefills the dialog with the current discount, total and paid.
        amountDialog.fillData(discount, total, paid);
        amountDialog.show();
    }

    /**
     * 判断是否有商品采购价为0
     */
    private boolean hasZeroPriceGoods() {
        // Counts rows whose price parses to zero and returns whether any did; rows with an empty
        // price are skipped. Every non-empty price must parse as a float, because Float.valueOf
        // throws NumberFormatException otherwise.
        boolean flag = false;
        //判断是否有商品采购价为0
        if (goodsList != null && goodsList.size() > 0) {
            for (MaterialGood good : goodsList) {
                if (!TextUtils.isEmpty(good.price)) {
                    if (Float.valueOf(good.price) == 0) {
                        zeroPriceCount++;
                        // Only the first zero-price row can set the name, and only if it has a
                        // goods object.
                        if (good.goods != null && zeroPriceCount == 1) {
                            zeroPriceGoodsName = good.goods.goodsName;
                        }
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 确认弹框
     */
    private void confirmZeroPriceSave(final String value) {
        // With one zero-price row the message names that row alone. With three, for example, it
        // names the first row and adds the count 3. Type 0 makes the confirm button save through
        // the server task.
        String message;
        if (zeroPriceCount > 1) {
            message = "【"+zeroPriceGoodsName+"】 等"+zeroPriceCount+"种商品的采购价为0，请确认是否继续保存？";
        } else {
            message = "【"+zeroPriceGoodsName+"】 的采购价为0，请确认是否继续保存？";
        }
        showConfirmDialog(message, value, 0);
    }

    /**
     * 确认弹框
     */
    private void confirmZeroPriceStockIn(final String value) {
        // Same message shape as the save variant, but it asks about stock-in, and type 1 sends the
        // confirm to the stock-in screen.
        String message;
        if (zeroPriceCount > 1) {
            message = "【"+zeroPriceGoodsName+"】 等"+zeroPriceCount+"种商品的采购价为0，请确认是否继续入库？";
        } else {
            message = "【"+zeroPriceGoodsName+"】 商品的采购价为0，请确认是否继续入库？";
        }
        showConfirmDialog(message, value, 1);
    }

    /**
     * 合计
     */
    private void updateTotals() {
        // Recomputes from scratch. total and paid reset to "0", the goods section hides when the
        // list is empty, and each row adds num to the count and price times num to both sums. Rows
        // with an empty price add to the quantity but not to the amounts.
        total = "0";
        paid = "0";
        if (goodsList != null && goodsList.size() > 0) {
            goodsLayout.setVisibility(View.VISIBLE);
        } else {
            goodsLayout.setVisibility(View.GONE);
        }
        float totalCount = 0;
        for (MaterialGood good : goodsList) {
            totalCount += good.num;
            if (!TextUtils.isEmpty(good.price)) {
                // Worked example: rows priced 12.5 with num 2 and 3 with num 1 give a count of 3
                // and a sum of 25 plus 3, which is 28 in DecimalUtils' format. num is a float, so
                // its string form carries a decimal point, such as 2.0.
                paid = DecimalUtils.add2(paid, DecimalUtils.multiply2(good.price, good.num + ""));
                total = DecimalUtils.add2(total, DecimalUtils.multiply2(good.price, good.num + ""));
            }
        }
        totalCountText.setText("共" + DecimalUtils.formatFloat(totalCount) + "件");
        paidAmountText.setText(paid);
        // Assigning paid to total makes the two equal, so the strike-through total is hidden after
        // every recompute. Only the discount dialog can make them differ again.
        total = paid;
        totalAmountText.setText("¥" + total);
        if (total.equals(paid)) {
            totalAmountText.setVisibility(View.GONE);
        } else {
            totalAmountText.setVisibility(View.VISIBLE);
        }
    }

    private void bindGoodsList() {
        // Each call builds one new adapter over goodsList that renders each row and wires its
        // buttons; the totals are recomputed afterwards.
        goodsAdapter = new ViewHolderAdapter<MaterialGood>(activity, goodsList, R.layout.cloud_tag_good_item_layout) {
            @Override
            public void convert(ViewHolder holder, final MaterialGood good, final int position) {
                LinearLayout itemLayout = (LinearLayout) holder.findView(R.id.goods_item_layout);
                RemoteImageView goodsImageView = (RemoteImageView) holder.findView(R.id.goods_img_riv);
                RemoteImageView noneImageView = (RemoteImageView) holder.findView(R.id.goods_img_none_riv);
                ImageView cloudGoodsIcon = (ImageView) holder.findView(R.id.cloud_good_icon);
                LinearLayout editLayout = (LinearLayout) holder.findView(R.id.edit_layout);
                TextView goodsNameText = (TextView) holder.findView(R.id.goods_name_text);
                TextView goodsCodeText = (TextView) holder.findView(R.id.goods_code_text);
                TextView carNumberText = (TextView) holder.findView(R.id.car_number_text);
                TextView priceText = (TextView) holder.findView(R.id.price_text);
                TextView countText = (TextView) holder.findView(R.id.goods_num_text);
                ImageView deleteButton = (ImageView) holder.findView(R.id.delete_button);
                ImageView priceButton = (ImageView) holder.findView(R.id.discount_button);
                View dividerView = holder.findView(com.netease.nim.uikit.R.id.divider);
                LinearLayout storeLayout = (LinearLayout) holder.findView(R.id.store_layout);
                TextView storeText = (TextView) holder.findView(R.id.store_text);
                // Resets the main image to the default before the goods check, so a row without
                // goods still shows it.
                goodsImageView.showResource(R.drawable.defualt_goods_image);
                if (good.goods != null) {
                    if (good.goods.thumbnail != null) {
                        goodsImageView.setVisibility(View.VISIBLE);
                        noneImageView.setVisibility(View.GONE);
                        goodsImageView.loadUrl(good.goods.thumbnail);
                    } else {
                        noneImageView.setVisibility(View.VISIBLE);
                        goodsImageView.setVisibility(View.GONE);
                        goodsImageView.setImageResource(R.drawable.defualt_goods_image);
                    }
                    //商品名称
                    if (!TextUtils.isEmpty(good.goods.goodsName) && good.goods.goodsName.contains("</font>")) {
                        SpannableString ss = TextFormatUtils.highlightRedText(good.goods.goodsName);
                        if (ss != null) {
                            goodsNameText.setText(ss);
                        }
                    } else {
                        goodsNameText.setText(good.goods.goodsName);
                    }
                    //商品编码
                    if (!TextUtils.isEmpty(good.goods.goodsCode) && good.goods.goodsCode.contains("</font>")) {
                        SpannableString ss = TextFormatUtils.highlightRedText(good.goods.goodsCode);
                        if (ss != null) {
                            goodsCodeText.setText(ss);
                        }
                    } else {
                        goodsCodeText.setText(good.goods.goodsCode);
                    }
                    // The cloud icon appears when the goods has either a cloud tag id or a cloud
                    // goods id.
                    if (TextUtils.isEmpty(good.goods.cloudTagId) && TextUtils.isEmpty(good.goods.cloudGoodsId)) {
                        cloudGoodsIcon.setVisibility(View.GONE);
                    } else {
                        cloudGoodsIcon.setVisibility(View.VISIBLE);
                    }
                }
                priceText.setText(good.price);
                //分隔线是否显示到最后一条
                if (position == goodsList.size() - 1) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
                // The row-level carNumber takes precedence over the nested car's number. With
                // neither present, the car line is hidden.
                if (!TextUtils.isEmpty(good.carNumber)) {
                    carNumberText.setVisibility(View.VISIBLE);
                    carNumberText.setText(good.carNumber);
                } else if (good.car != null && !TextUtils.isEmpty(good.car.carNumber)) {
                    carNumberText.setVisibility(View.VISIBLE);
                    carNumberText.setText(good.car.carNumber);
                } else {
                    carNumberText.setVisibility(View.GONE);
                }

                //数量
                countText.setText(DecimalUtils.formatFloat(good.num));

                //库位
                StringBuffer buffer = new StringBuffer();
                // The location text is the store room name, then a dash and the location name when
                // present. Store room A with location 3 gives A-3, a location alone gives -3, and
                // a store room alone gives A.
                if (good.storeRoom != null) {
                    buffer.append(good.storeRoom.storeRoomName);
                } else {
                    buffer.append("");
                }
                if (good.location != null && !TextUtils.isEmpty(good.location.locationName)) {
                    buffer.append("-" + good.location.locationName);
                } else {
                    buffer.append("");
                }
                storeText.setText(buffer.toString());

                //删除
                deleteButton.setVisibility(View.GONE);
                // The delete button is hidden but still wired to removeGood with this row's
                // position.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeGood(position);
                    }
                });
                //价格
                priceButton.setVisibility(View.VISIBLE);
                // Opens the price dialog with the row's current price, its last purchase price
                // (empty when the row has no goods object) and its count.
                priceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String lastPrice = good.goods != null ? good.goods.lastPurchasePrice : "";
                        showPriceDialog(good.price, lastPrice, good.num, position);
                    }
                });

                //库位
                storeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes an empty goods id when the row has no goods object, along with
                        // the current selectedInventory and this row's position.
                        String tempGoodsId = "";
                        if (good.goods != null) {
                            tempGoodsId = good.goods.goodsId;
                        }
                        ActivityNavigator.openSelectInventoryInLocation(activity, selectedInventory, tempGoodsId, position);
                    }
                });
                //编辑零件信息
                editLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the goods editor with this row's goods object and position.
                        // setGoodDetail takes a GoodsBillDetail and a position to replace a row's
                        // goods.
                        ActivityNavigator.openGoodsEdit(activity, good.goods, position, 0);
                    }
                });
            }
        };
        goodsListView.setAdapter(goodsAdapter);
        updateTotals();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_purchase_bill;
    }

    /**
     * Server-save entry point: it runs the same validation and zero-price check as the submit
     * button, but a confirmed or clean bill goes to submitPurchaseBill.
     */
    public void save() {
        if (!validateInput()) {
            return;
        }
        zeroPriceCount = 0;
        //价格为0的商品名称
        if (hasZeroPriceGoods()) {
            confirmZeroPriceSave("保存");
        } else {
            submitPurchaseBill();
        }
    }

    private void submitPurchaseBill() {
        // Runs the add-or-edit task behind a progress dialog. The request is attached after the
        // listener is built, just before execute.
        AddOrEditPurchaseBillTask addOrEditPurchaseBillTask = new AddOrEditPurchaseBillTask(activity, new TaskListener<ResponseResult<PurchaseDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseDetail> result) {
                dismissProgressDialog();
                boolean success = false;
                String message = result.msg;
                // On success: a toast, two EventBus messages with the refresh and update actions,
                // the bill detail screen when the server returned the bill, and then this activity
                // finishes. On failure, the server's msg is shown in a toast.
                if (result.success) {
                    success = true;
                    //保存采购单成功
                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    //发送消息刷新采购单库存列表
                    EventMessage event = new EventMessage();
                    event.setAction("refresh_inventory_manager_action");
                    EventBus.getDefault().post(event);
                    //发送消息更新零件列表
                    EventMessage e = new EventMessage();
                    e.setAction("update_material_goods_list_action");
                    EventBus.getDefault().post(e);
                    if (result.resultObject != null) {
                        ActivityNavigator.openInventoryPurchaseBillDetail(activity, false, result.resultObject.purchaseBillId, false);
                    }
                    //关闭当前页面
                    activity.finish();
                }
                if (!success) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        // The request is built at call time, so it reflects the screen state when the save was
        // confirmed.
        addOrEditPurchaseBillTask.setRequest(buildRequest());
        addOrEditPurchaseBillTask.execute();
    }

    /**
     * 商品库位
     */
    public void setGoodStoreLocation(GoodsInventoryDetail inventoryDetail, int position) {
        // Remembers the picked inventory for the next picker call and copies its store room and
        // location onto one row; position must be a valid index.
        selectedInventory = inventoryDetail;
        goodsList.get(position).storeRoom = inventoryDetail.storeRoom;
        goodsList.get(position).location = inventoryDetail.location;
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 商品库位
     */
    public void applyStoreLocationToAll(GoodsInventoryDetail inventoryDetail) {
        // Applies one store room and location to every row. It changes neither selectedInventory
        // nor the totals.
        if (goodsList != null && goodsList.size() > 0) {
            for (MaterialGood good : goodsList) {
                good.storeRoom = inventoryDetail.storeRoom;
                good.location = inventoryDetail.location;
            }
        }
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the goods object of the row at position with a new GoodsBillDetail copied field by
     * field from the given detail. It also resets the count to 1 and the price to the last
     * purchase price, then refreshes the list and totals. Nothing changes in the list when it is
     * empty or the row is null.
     */
    public void setGoodDetail(GoodsBillDetail goodsBillDetail, int position) {
        if (goodsList != null && goodsList.size() > 0) {
            MaterialGood good = goodsList.get(position);
            if (good == null) {
                return;
            }
            good.goods = new GoodsBillDetail();
            good.goods.goodsId = goodsBillDetail.goodsId;
            good.goods.goodsCode = goodsBillDetail.goodsCode;
            // An empty alarmNum in the source leaves the new object's default value.
            if (!TextUtils.isEmpty(goodsBillDetail.alarmNum)) {
                good.goods.alarmNum = goodsBillDetail.alarmNum;
            }
            good.goods.inventoryNum = goodsBillDetail.inventoryTotalNum;
            good.goods.alias = goodsBillDetail.alias;
            good.num = 1;
            good.goods.goodsName = goodsBillDetail.goodsName;
            // An empty last purchase price leaves this row out of the amount sums in updateTotals.
            good.price = goodsBillDetail.lastPurchasePrice;
            good.lastPurchasePrice = goodsBillDetail.lastPurchasePrice;
            good.goods.timeSpan = DateUtils.nonForeverTimeSpan();
            good.goods.isActive = goodsBillDetail.isActive;
            good.goods.remark = goodsBillDetail.remark;
            // Cloud-specific fields are copied only when the source carries a cloud goods object.
            if (goodsBillDetail.cloudGoods != null) {
                good.goods.cloudGoods = goodsBillDetail.cloudGoods;
                good.goods.cloudGoodsId = goodsBillDetail.cloudGoodsId;
                good.goods.cloudTagId = goodsBillDetail.cloudTagId;
                good.goods.num = goodsBillDetail.num;
                good.goods.storeRoom = goodsBillDetail.storeRoom;
                good.goods.location = goodsBillDetail.location;
                good.goods.carItem = goodsBillDetail.carItem;
            }
            good.goods.cloudGoods = goodsBillDetail.cloudGoods;
        }
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
        updateTotals();
    }

    /**
     * 采购员
     */
    public void setPurchaser(Employee employee) {
        // employee must be non-null, because its realName is shown straight away.
        purchaser = employee;
        purchaserNameText.setText(employee.realName);
    }

    /**
     * 供应商
     */
    public void setSupplier(SupplierDetail detail) {
        // detail must be non-null: its name and credit are shown, and the credit row becomes
        // visible.
        supplier = detail;
        supplierNameText.setText(supplier.supplierName);
        creditText.setText(detail.credit);
        if (supplier != null) {
            creditLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * msg is the dialog body and content is the confirm button text. Type 0 saves through
     * submitPurchaseBill; any other type revalidates and opens the stock-in screen with a fresh
     * request. Cancel does nothing.
     */
    public void showConfirmDialog(final String msg, final String content, final int type) {
        final ConfirmDialog<Void> dialog = new ConfirmDialog<>(activity,
                new ConfirmDialog.ConfirmListener<Void>() {
                    @Override
                    public void onConfirm(Void... params) {
                        if (type == 0) {
                            submitPurchaseBill();
                        } else if (validateInput()) {
                            ActivityNavigator.openInventoryIn(activity, null, buildRequest(), false);
                        }
                    }

                    @Override
                    public void onCancelClick() {
                    }
                }, new Void[0]);
        dialog.setMessage(msg);
        dialog.setConfirmText(content);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void updateSubmitVisibility() {
        // The submit button shows only when the stored ACL set contains the entry "73"; otherwise
        // it is hidden.
        if (LocalStore.getAclSet().contains("73")) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }
    }
}
