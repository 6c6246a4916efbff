/*
 * Drives the screen for creating a new purchase bill or editing an existing one, and keeps the
 * chosen goods, purchaser, date, supplier, shipping, remark and discount in fields of the
 * fragment. init reads the intent extras: an optional single goods item goes in through
 * mergeGoods, and an optional existing bill is reloaded from the server with PurchaseDetailTask
 * and copied into the form. Every goods row lives in the goodsBillDetails list, which backs the
 * list adapter, the totals computed by updateTotals and the request built by buildPurchaseRequest.
 * The public setters and mergeGoods/updateGoodsAt take results back from the pickers opened
 * through ActivityNavigator and write them into that state. Saving or stocking-in runs
 * validateInput, then the zero-price check with its optional confirm dialog, then either submits
 * the bill or opens the stock-in screen with the built request.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillRequest;
import com.jalvonex.supercarstore.model.InventoryRequest;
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

import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.task2.AddOrEditPurchaseBillTask;
import app.task2.PurchaseDetailTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import permission.LocalStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

/**
 * 编辑/新建 采购订单
 */
public class PurchaseEditFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = PurchaseEditFragment.class.getSimpleName();

    private Activity activity;
    private ScrollView scrollView;
    /**
     * The one list of purchase rows, shared by the adapter, the totals and the request builders.
     * It is changed in place and then notifyDataSetChanged is called, so the adapter sees each
     * change without being rebuilt.
     */
    private ArrayList<GoodsBillDetail> goodsBillDetails = new ArrayList<GoodsBillDetail>();// 采购商品
    private MyListView goodsListView;
    private LinearLayout goodsSummaryLayout;// 商品统计
    private TextView totalNumText;
    private TextView originalPriceText;// 原总价格
    private TextView payableText;// 优惠后总价格
    private PriceEditText shippingEdit;// 运费
    private ImageView discountIcon;// 改价/优惠图标

    private LinearLayout supplierLayout;// 供应商布局
    private TextView supplierNameText;// 供应商
    private LinearLayout supplierCreditLayout;// 供应商信用布局
    private TextView supplierCreditText;// 供应商信用

    private LinearLayout purchaseUserLayout;// 采购人布局
    private TextView purchaseUserText;// 采购人
    private LinearLayout purchaseTimeLayout;
    private TextView purchaseTimeText;
    private EditText remarkEdit;
    private Button addGoodsButton;// 添加商品
    private Button saveButton;// 入库

    private PurchaseDetail purchaseDetail;
    /**
     * Read from the intent and only passed on to the navigator calls that leave this screen.
     */
    private boolean fromInventoryIndex;
    private ViewHolderAdapter<GoodsBillDetail> goodsAdapter;
    private PriceCountDialog priceDialog;
    private PaymentDialog discountDialog;

    /**
     * Set in dash form by setTodayAsPurchaseDate and the date picker. When a bill is loaded it
     * holds the server's purchaseTime string unchanged, and buildPurchaseRequest turns a dot-only
     * form into dash form.
     */
    private String purchaseTime; // yyyy-MM-dd
    private Employee purchaseEmployee;
    private SupplierDetail supplier;
    /**
     * Decimal strings computed by updateTotals (the sum of the rows) and by updateTotals or the
     * discount dialog (the amount to pay). Both start at "0" until goods are added.
     */
    private String totalAmount = "0";
    private String paidAmount = "0";
    /**
     * Read on a 0–10 scale by updateTotals: a rate of 8 pays 0.8 of the total. A rate of 0, or 10
     * and above, means no discount is applied.
     */
    private float discountRate;// 折扣率

    /**
     * The last inventory chosen through setGoodsLocation. It is passed back into the location
     * selector the next time a row's location is picked.
     */
    public GoodsInventoryDetail selectedInventory;
    /**
     * Scratch state written by hasZeroPriceGoods and read by the zero-price confirm messages.
     * zeroPriceCount only ever goes up inside that method, so every caller resets it to 0 first.
     */
    private String firstZeroPriceGoodsName = "";
    private int zeroPriceCount;

    @Override
    protected int getContentView() {
        return R.layout.fragment_purchase_edit;
    }

    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        updatePermissionView();
        init();
    }

    private void findViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        goodsListView = (MyListView) view.findViewById(R.id.goods_list);
        goodsSummaryLayout = (LinearLayout) view.findViewById(R.id.goods_summary_layout);
        totalNumText = (TextView) view.findViewById(R.id.total_num_txt);
        originalPriceText = (TextView) view.findViewById(R.id.original_price_txt);
        payableText = (TextView) view.findViewById(R.id.price_payable_txt);
        discountIcon = (ImageView) view.findViewById(R.id.img_edit);
        supplierLayout = (LinearLayout) view.findViewById(R.id.supplier_layout);
        supplierNameText = (TextView) view.findViewById(R.id.supplier_name_txt);
        supplierCreditLayout = (LinearLayout) view.findViewById(R.id.supplier_credit_layout);
        supplierCreditText = (TextView) view.findViewById(R.id.supplier_credit_txt);
        purchaseUserLayout = (LinearLayout) view.findViewById(R.id.purchase_user_layout);
        purchaseUserText = (TextView) view.findViewById(R.id.purchase_user_txt);
        purchaseTimeLayout = (LinearLayout) view.findViewById(R.id.purchase_time_layout);
        purchaseTimeText = (TextView) view.findViewById(R.id.purchase_time_txt);
        shippingEdit = (PriceEditText) view.findViewById(R.id.shipping_edit);
        remarkEdit = (EditText) view.findViewById(R.id.remark_edit);
        addGoodsButton = (Button) view.findViewById(R.id.goods_add_btn);
        saveButton = (Button) view.findViewById(R.id.save_btn);
    }

    private void init() {
        // A single goods item passed in starts with a count of 1 at its last purchase price. The
        // list is still empty here, so mergeGoods takes its branch that creates the adapter.
        GoodsBillDetail goods = (GoodsBillDetail) activity.getIntent().getSerializableExtra("GoodsBillDetail");
        purchaseDetail = (PurchaseDetail) activity.getIntent().getSerializableExtra("purchaseDetail");
        fromInventoryIndex = activity.getIntent().getBooleanExtra("isFromInventoryIndex", false);
        if (goods != null) {
            goods.num = 1.0F;
            goods.price = goods.lastPurchasePrice;
            Map<String, GoodsBillDetail> map = new HashMap<String, GoodsBillDetail>();
            map.put(goods.goodsId, goods);
            mergeGoods(map);
        }
        // With an existing bill the rows arrive later from loadPurchaseDetail and are appended
        // after any goods merged above. A new bill defaults to the logged-in user and today's
        // date.
        if (purchaseDetail != null) {
            // 编辑已有采购单
            loadPurchaseDetail();
        } else {
            // 新建
            // 设置采购人：默认一开始是当前登录账户
            setCurrentUserAsPurchaser();
            // 设置采购时间：默认一开始是当天时间
            setTodayAsPurchaseDate();
        }
        // The strike-through flag is OR-ed into the paint's current flags so that the flags
        // already set are kept; this text shows the total before the discount.
        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 加删除线
    }

    /**
     * 加载采购单详情
     */
    private void loadPurchaseDetail() {
        // Only the bill id is put into the request; it stays unset when no bill was passed in.
        InventoryRequest detailRequest = new InventoryRequest();
        if (purchaseDetail != null) {
            detailRequest.purchaseBillId = purchaseDetail.purchaseBillId;
        }
        PurchaseDetailTask purchaseDetailTask = new PurchaseDetailTask(activity, new TaskListener<ResponseResult<PurchaseDetail>>() {
            @Override
            public void onPreExecute() {
                // The form is hidden until the load succeeds, so a half-filled bill is never shown
                // for editing.
                scrollView.setVisibility(View.GONE);
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseDetail> result) {
                dismissProgressDialog();
                boolean isSuccess = false;
                // The network-error text is used only when there is no result at all. Otherwise
                // the server's msg is shown whenever success is false, and the form stays hidden.
                String msg = activity.getString(R.string.network_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        scrollView.setVisibility(View.VISIBLE);
                        if (result.resultObject != null) {
                            // The server copy replaces the bill from the intent, so later requests
                            // and the stock-in navigation use the reloaded data.
                            purchaseDetail = result.resultObject;
                            applyPurchaseDetail(purchaseDetail);
                        }
                        isSuccess = true;
                    }
                }
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, msg);
                    scrollView.setVisibility(View.GONE);
                }
            }
        });
        purchaseDetailTask.setInventoryRequest(detailRequest);
        purchaseDetailTask.execute();
    }

    /**
     * Copies a loaded bill into the form fields. A missing purchaser or date falls back to the
     * same defaults as a new bill, while a missing supplier, shipping or remark leaves those
     * fields empty.
     */
    private void applyPurchaseDetail(PurchaseDetail purchaseDetail) {
        // 采购人
        if (purchaseDetail.purchaseUser != null) {
            purchaseEmployee = purchaseDetail.purchaseUser;
            purchaseUserText.setText(purchaseDetail.purchaseUser.realName);
        } else {
            // 设置采购人：默认一开始是当前登录账户
            setCurrentUserAsPurchaser();
        }
        // 采购时间
        if (!TextUtils.isEmpty(purchaseDetail.purchaseTime)) {
            purchaseTime = purchaseDetail.purchaseTime;
            // The raw server value is kept for the request, and only the shown text is turned into
            // the dot date form.
            purchaseTimeText.setText(DateUtils.formatDotDateFromDateTime(purchaseTime));
        } else {
            // 设置采购时间：默认一开始是当天时间
            setTodayAsPurchaseDate();
        }
        // 供应商
        if (purchaseDetail.supplier != null) {
            supplier = purchaseDetail.supplier;
            // Only the name is shown here; the supplier credit row becomes visible only through
            // setSupplier.
            supplierNameText.setText(supplier.supplierName);
        }
        // 运费
        if (!TextUtils.isEmpty(purchaseDetail.shipping)) {
            shippingEdit.setText(purchaseDetail.shipping);
        }
        // 备注
        if (!TextUtils.isEmpty(purchaseDetail.remark)) {
            remarkEdit.setText(purchaseDetail.remark);
        }
        // 采购商品
        if (purchaseDetail.purchaseBillGoods != null && purchaseDetail.purchaseBillGoods.size() > 0) {
            // Each bill line becomes a list row; goods fields are copied only when the line has a
            // goods object. Rows are appended, so goods merged from the intent stay in front of
            // them.
            for (PurchaseBillGoods billGoods : purchaseDetail.purchaseBillGoods) {
                GoodsBillDetail item = new GoodsBillDetail();
                if (billGoods.goods != null) {
                    item.goodsName = billGoods.goods.goodsName;
                    item.goodsId = billGoods.goods.goodsId;
                    item.cloudGoodsId = billGoods.goods.cloudGoodsId;
                    item.cloudTagId = billGoods.goods.cloudTagId;
                    item.thumbnail = billGoods.goods.thumbnail;
                    item.goodsCode = billGoods.goods.goodsCode;
                }
                item.num = billGoods.num;
                item.car = billGoods.car;
                item.storeRoom = billGoods.storeRoom;
                item.location = billGoods.location;
                // 采购单价以采购单中的单价为准
                item.lastPurchasePrice = billGoods.price;
                item.price = item.lastPurchasePrice;
                goodsBillDetails.add(item);
            }
        }
        // 商品列表
        initGoodsAdapter();
        updateTotals();
    }

    private void initGoodsAdapter() {
        // Binds one purchase row for each list item. The click handlers capture the item and its
        // position, and write back through removeGoods, the price/count dialog, or the navigator
        // with that position.
        goodsAdapter = new ViewHolderAdapter<GoodsBillDetail>(activity, goodsBillDetails, R.layout.cloud_goods_item2) {
            @Override
            public void convert(ViewHolder holder, final GoodsBillDetail item, final int position) {
                final LinearLayout colorDeleteIconLayout = (LinearLayout) holder.findView(R.id.color_delete_icon_layout);
                final RemoteImageView thumbnailImg = (RemoteImageView) holder.findView(R.id.cloud_goods_item_thumb);// 缩略图
                RemoteImageView defaultThumbnailImg = (RemoteImageView) holder.findView(R.id.cloud_goods_item_thumb_default);// 缩略图——默认
                ImageView goodsIcon = (ImageView) holder.findView(R.id.cloud_goods_item_icon);// 云商品图标
                LinearLayout detailLayout = (LinearLayout) holder.findView(R.id.cloud_item_goods_detail_layout);
                TextView nameText = (TextView) holder.findView(R.id.cloud_goods_item_name);
                TextView codeText = (TextView) holder.findView(R.id.cloud_goods_item_code);
                TextView carText = (TextView) holder.findView(R.id.cloud_goods_item_car_type);
                final TextView priceText = (TextView) holder.findView(R.id.cloud_goods_item_price);
                final TextView numText = (TextView) holder.findView(R.id.cloud_goods_item_num);
                ImageView deleteBtn = (ImageView) holder.findView(R.id.cloud_goods_item_delete_btn);
                ImageView numEdit = (ImageView) holder.findView(R.id.img_edit);
                LinearLayout goodsLocationLayout = (LinearLayout) holder.findView(R.id.cloud_goods_item_storeroom_layout);
                TextView cloudTagText = (TextView) holder.findView(R.id.cloud_goods_item_tag_name);

                // 缩略图
                if (item.thumbnail != null) {
                    thumbnailImg.setVisibility(View.VISIBLE);
                    defaultThumbnailImg.setVisibility(View.GONE);
                    // 默认图片
                    thumbnailImg.showResource(R.drawable.default_goods);
                    // 远程图片
                    thumbnailImg.loadUrl(item.thumbnail);
                } else {
                    defaultThumbnailImg.setVisibility(View.VISIBLE);
                    thumbnailImg.setVisibility(View.GONE);
                    thumbnailImg.setImageResource(R.drawable.default_goods);
                }
                // 名称
                if (!TextUtils.isEmpty(item.goodsName) && item.goodsName.contains("</font>")) {
                    SpannableString spannableStr = TextFormatUtils.highlightRedText(item.goodsName);
                    if (spannableStr != null) {
                        nameText.setText(spannableStr);
                    }
                } else {
                    nameText.setText(item.goodsName);
                }
                // 编号
                if (!TextUtils.isEmpty(item.goodsCode) && item.goodsCode.contains("</font>")) {
                    SpannableString spannableStr = TextFormatUtils.highlightRedText(item.goodsCode);
                    if (spannableStr != null) {
                        codeText.setText(spannableStr);
                    }
                } else {
                    codeText.setText(item.goodsCode);
                }
                // 云商品标签
                if (!TextUtils.isEmpty(item.cloudTagId) || !TextUtils.isEmpty(item.cloudGoodsId)) {
                    goodsIcon.setVisibility(View.VISIBLE);
                } else {
                    goodsIcon.setVisibility(View.GONE);
                }
                // 车型
                if (item.carItem != null) {
                    carText.setVisibility(View.VISIBLE);
                    carText.setText(item.carItem.carNumber);
                } else if (item.car != null) {
                    carText.setVisibility(View.VISIBLE);
                    carText.setText(item.car.carNumber);
                } else {
                    carText.setVisibility(View.GONE);
                    carText.setText("");
                }
                // 价格
                priceText.setText(item.price);
                // 数量
                numText.setText(DecimalUtils.formatFloat(item.num));
                // 删除
                deleteBtn.setVisibility(View.VISIBLE);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteGoods(item.goodsId, item.goodsName);
                    }
                });
                // 库位
                StringBuffer locationSB = new StringBuffer();
                if (item.storeRoom != null) {
                    locationSB.append(item.storeRoom.storeRoomName);
                } else {
                    locationSB.append("");
                }
                if (item.location != null && !TextUtils.isEmpty(item.location.locationName)) {
                    locationSB.append("-");
                    locationSB.append(item.location.locationName);
                } else {
                    locationSB.append("");
                }
                cloudTagText.setText(locationSB.toString());
                // 编辑
                numEdit.setVisibility(View.VISIBLE);
                numEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the row's goodsId and the TextViews that show its price and
                        // count. The dialog reads its starting values from those views and, on
                        // confirm, updates every row with the same goodsId.
                        showEditGoodsDialog(item.goodsId, item.lastPurchasePrice, priceText, numText);
                    }
                });
                goodsLocationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 单个商品选择库位
                        ActivityNavigator.openSelectInventoryInLocation(activity, selectedInventory, item.goodsId, position);
                    }
                });
                // 编辑：商品详情——编辑
                detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is passed on so that the edited goods can later be written
                        // back through updateGoodsAt at the same index.
                        ActivityNavigator.openGoodsEdit(activity, item, position, 0);
                    }
                });
            }
        };
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setEnabled(false);
    }

    /**
     * Turns each row into the line items of the request. carId comes from carItem first and then
     * car, and the store room and location ids are set only when those objects exist.
     */
    private List<PurchaseGoods> buildPurchaseGoods() {
        List<PurchaseGoods> billGoodsList = new ArrayList<PurchaseGoods>();
        for (GoodsBillDetail item : goodsBillDetails) {
            PurchaseGoods billGoods = new PurchaseGoods();
            billGoods.goodsId = item.goodsId;
            if (item.carItem != null) {
                billGoods.carId = item.carItem.carId;
            } else if (item.car != null) {
                billGoods.carId = item.car.carId;
            }
            billGoods.price = item.price;
            billGoods.num = item.num;
            if (item.storeRoom != null) {
                billGoods.storeRoomId = item.storeRoom.storeRoomId;
            }
            if (item.location != null) {
                billGoods.locationId = item.location.locationId;
            }
            billGoodsList.add(billGoods);
        }
        return billGoodsList;
    }

    /**
     * Expects purchaseTime and supplier to be non-null; validateInput checks both before each path
     * that shown here leads to this method.
     */
    private InventoryAddPurchaseBillRequest buildPurchaseRequest() {
        InventoryAddPurchaseBillRequest request = new InventoryAddPurchaseBillRequest();
        if (purchaseDetail != null) {
            request.purchaseBillId = purchaseDetail.purchaseBillId;
        }
        // A date holding dots and no dash is turned into dash form first; in both cases the fixed
        // time " 00:00:00" is appended to the date.
        if (!purchaseTime.contains("-") && purchaseTime.contains(".")) {
            request.purchaseTime = DateUtils.formatDashDateFromDotValue(purchaseTime) + " 00:00:00";
        } else {
            request.purchaseTime = purchaseTime + " 00:00:00";
        }
        request.purchaseBillGoods = buildPurchaseGoods();
        // Sends the sum of the rows and the discounted amount as they stood after the last
        // updateTotals or discount-dialog confirm.
        request.total = totalAmount;
        request.paid = paidAmount;
        request.supplierId = supplier.supplierId;
        request.remark = remarkEdit.getText().toString();
        request.purchaseType = "1";
        request.discount = discountRate;
        if (purchaseEmployee != null) {
            request.purchaseUserId = purchaseEmployee.userId;
        }
        // Shipping is sent only when the field has text, and is left unset otherwise.
        if (!TextUtils.isEmpty(shippingEdit.getText().toString())) {
            request.shipping = shippingEdit.getText().toString();
        }
        return request;
    }

    /**
     * 判断是否有采购价为0的商品
     */
    private boolean hasZeroPriceGoods() {
        // Counts the rows whose price parses to exactly zero and remembers the name of the first
        // one. For example, prices "0", "12.5", "0.00" give a count of 2 and the first row's name.
        // A price that isn't numeric makes Float.valueOf throw NumberFormatException.
        boolean hasZeroPriceGoods = false;
        if (goodsBillDetails != null && goodsBillDetails.size() > 0) {
            for (GoodsBillDetail goodsBillDetail : goodsBillDetails) {
                if (!TextUtils.isEmpty(goodsBillDetail.price) && Float.valueOf(goodsBillDetail.price).floatValue() == 0.0F) {
                    zeroPriceCount++;
                    if (zeroPriceCount == 1) {
                        firstZeroPriceGoodsName = goodsBillDetail.goodsName;
                    }
                    hasZeroPriceGoods = true;
                }
            }
        }

        return hasZeroPriceGoods;
    }

    private void updatePermissionView() {
        // The save/stock-in button is shown only when the stored ACL set contains the permission
        // code checked here.
        if (LocalStore.getAclSet().contains("73")) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        supplierLayout.setOnClickListener(this);
        purchaseUserLayout.setOnClickListener(this);
        purchaseTimeLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addGoodsButton.setOnClickListener(this);
        discountIcon.setOnClickListener(this);
        goodsListView.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Handles the clicks for the whole form by view id. Both supplier ids open the same
        // supplier selector.
        switch (v.getId()) {
            case R.id.supplier_layout:
                // 选择供应商
                ActivityNavigator.openInventorySupplierManager(activity, false);
                break;
            case R.id.purchase_layout2:
                // 选择供应商
                ActivityNavigator.openInventorySupplierManager(activity, false);
                break;
            case R.id.purchase_user_layout:
                // 选择采购人
                ActivityNavigator.openSelectUserList(activity, purchaseEmployee, 6);
                break;
            case R.id.purchase_time_layout:
                // 选择采购日期
                showPurchaseDatePicker();
                break;
            case R.id.goods_add_btn:
                // 通用选择商品列表添加商品
                ActivityNavigator.openInventoryCommonSelectGoodsList(activity, false, true, null);
                break;
            case R.id.save_btn:
                // 入库
                // 1.未填必填项
                if (!validateInput()) {
                    return;
                }
                // 2.有采购价格为0的商品
                zeroPriceCount = 0;
                if (hasZeroPriceGoods()) {
                    confirmZeroPriceStock("入库");
                    return;
                }
                // 3.跳转入库
                ActivityNavigator.openInventoryIn(activity, purchaseDetail, buildPurchaseRequest(), fromInventoryIndex);
                break;
            case R.id.img_edit:
                // 改价/优惠
                showDiscountDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 保存采购订单
     */
    public void save() {
        // 1.未填必填项
        if (!validateInput()) {
            return;
        }
        // 2.有采购价格为0的商品
        zeroPriceCount = 0;
        if (hasZeroPriceGoods()) {
            confirmZeroPriceSave("保存");
            return;
        }
        // 3.提交保存采购订单
        submitPurchase();
    }

    /**
     * 提交保存采购订单
     */
    private void submitPurchase() {

        // Sends the built request. On success it shows a toast, posts a refresh event and then a
        // finish event through EventBus, opens the saved bill's detail screen and finishes this
        // activity. On failure it shows the server message.
        AddOrEditPurchaseBillTask task = new AddOrEditPurchaseBillTask(activity, new TaskListener<ResponseResult<PurchaseDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseDetail> result) {
                dismissProgressDialog();
                String msg = result.msg;
                boolean isSuccess = false;
                if (result.success) {
                    isSuccess = true;
                    Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                    // 采购列表刷新
                    EventMessage eventMsg = new EventMessage();
                    eventMsg.setAction("refresh_inventory_manager_action");
                    EventBus.getDefault().post(eventMsg);
                    // 通知关闭页面
                    eventMsg = new EventMessage();
                    eventMsg.setAction("finish_action");
                    EventBus.getDefault().post(eventMsg);
                    // 跳转到采购单详情
                    String purchaseBillId = "";
                    if (result.resultObject != null) {
                        purchaseBillId = result.resultObject.purchaseBillId;
                    }
                    ActivityNavigator.openInventoryPurchaseBillDetail(activity, false, purchaseBillId, fromInventoryIndex);
                    activity.finish();
                }
                if (!isSuccess) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }

        });
        AddOrEditPurchaseBillTask addOrEditPurchaseBillTask = task;
        addOrEditPurchaseBillTask.setRequest(buildPurchaseRequest());
        addOrEditPurchaseBillTask.execute();

    }

    /**
     * 设置当天采购日期
     */
    private void setTodayAsPurchaseDate() {
        // The dash form is stored for the request and the dot form is shown to the user.
        purchaseTime = DateUtils.todayDash();
        purchaseTimeText.setText(DateUtils.todayDot());
    }

    /**
     * 默认采购人为当前登录账户
     */
    private void setCurrentUserAsPurchaser() {
        // When no user info is stored, the purchaser stays unset and the request leaves out
        // purchaseUserId.
        UserInfo userInfo = LocalStore.getUserInfo();
        if (userInfo != null) {
            purchaseEmployee = new Employee();
            purchaseEmployee.userId = userInfo.userId;
            purchaseEmployee.realName = userInfo.realName;
            purchaseUserText.setText(purchaseEmployee.realName);
        }
    }

    /**
     * 检查必填项
     */
    private boolean validateInput() {
        // The checks run in this order, and the first one that fails shows its toast and stops.
        // They are: at least one row; each row having a store room or a location; a date; and a
        // supplier.
        if (goodsBillDetails == null || goodsBillDetails.size() == 0) {
            ToastUtils.showSampleToast(activity, "请添加商品");
            return false;
        }
        for (GoodsBillDetail detail : goodsBillDetails) {
            if (detail.storeRoom == null && detail.location == null) {
                ToastUtils.showSampleToast(activity, "请选择入库库位");
                return false;
            }
        }
        if (TextUtils.isEmpty(purchaseTime)) {
            ToastUtils.showSampleToast(activity, "采购日期不能为空");
            return false;
        }
        if (supplier == null) {
            ToastUtils.showSampleToast(activity, "请选择供应商");
            return false;
        }

        return true;
    }

    private void showPurchaseDatePicker() {
        // The picker opens at the current purchaseTime. The picked text is parsed to a date and
        // cut down to a dash-form date before it is stored.
        final DatePickerDialog dialog = new DatePickerDialog(activity, purchaseTime);
        dialog.setCyclic(true);
        dialog.setCancelable(true);
        dialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String text) {
                Date date = DateUtils.parseDateMinute(text);
                String pickedDate = DateUtils.formatDashDate(date);
                // 判断是否是今天之前
                if (!DateUtils.isOnOrBeforeToday(pickedDate)) {
                    ToastUtils.showSampleToast(activity, "不能选择大于今天的日期");
                    // Returning here without dismissing leaves the picker open, so the user can
                    // choose a date that is not in the future.
                    return;
                }
                purchaseTime = pickedDate;
                String dateString = DateUtils.formatDotDate(date);
                purchaseTimeText.setText(dateString);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 删除商品
     *
     * @param goodsId
     */
    private void removeGoods(String goodsId) {
        // Removes the rows matching goodsId, then refreshes the list and works out the totals
        // again, because the row count and prices changed.
        for (int i = 0; i < goodsBillDetails.size(); i++) {
            GoodsBillDetail goods = goodsBillDetails.get(i);
            if (goodsId.equals(goods.goodsId)) {
                goodsBillDetails.remove(goods);
            }
        }
        goodsAdapter.notifyDataSetChanged();
        updateTotals();
    }

    /**
     * 删除商品确认
     *
     * @param goodsId
     * @param goodsName
     */
    private void confirmDeleteGoods(final String goodsId, String goodsName) {

        // Removal happens only on confirm; cancelling does nothing. A name with font markup goes
        // through highlightRedText before it is put into the message.
        ConfirmDialog dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirm(Void... values) {
                removeGoods(goodsId);
            }
        }, new Void[0]);
        if (!TextUtils.isEmpty(goodsName) && goodsName.contains("</font>")) {
            SpannableString spannableStr = TextFormatUtils.highlightRedText(goodsName);
            if (spannableStr != null) {
                dialog.setMessage("确认删除" + spannableStr + "?");
            }
        } else {
            dialog.setMessage("确认删除" + goodsName + "?");
        }
        dialog.show();
    }

    /**
     * 一个商品——编辑
     *
     * @param goodsId
     * @param lastPurchasePrice
     * @param priceText
     * @param numText
     */
    private void showEditGoodsDialog(final String goodsId, String lastPurchasePrice, final TextView priceText, final TextView numText) {
        // Takes the starting price and count from the row's TextViews rather than from the model.
        // The count text was written by DecimalUtils.formatFloat and is parsed back with
        // Float.parseFloat.
        String price = priceText.getText().toString();
        float num = Float.parseFloat(numText.getText().toString());
        priceDialog = new PriceCountDialog(activity, new PriceCountDialog.PriceCountCallback() {
            @Override
            public void onCancelClick() {
                priceDialog.dismiss();
            }

            @Override
            public void onConfirm(String inputPrice, float count) {
                // Every row with this goodsId gets the new count and price, and then the totals,
                // including any discount rate, are worked out again.
                for (int i = 0; i < goodsBillDetails.size(); i++) {
                    GoodsBillDetail item = goodsBillDetails.get(i);
                    // 更新当前项数量/价格
                    if (goodsId.equals(item.goodsId)) {
                        goodsBillDetails.get(i).num = count;
                        goodsBillDetails.get(i).price = inputPrice;
                    }
                }
                // 更新UI和总价
                goodsAdapter.notifyDataSetChanged();
                updateTotals();
                // 关闭对话框
                priceDialog.dismiss();
            }
        });
        // Fills the dialog with the shown price, the row's last purchase price and its count; the
        // other arguments are passed as empty strings and zero.
        priceDialog.setDetail(price, "", "", "", 0.0F, lastPurchasePrice, num);
        priceDialog.show();
    }

    /**
     * 所有商品——编辑
     */
    private void showDiscountDialog() {
        // 打开折扣对话框
        discountDialog = new PaymentDialog(activity, new PaymentDialog.OnPaymentListener() {
            @Override
            public void onCancelClick() {
                discountDialog.dismiss();
            }

            @Override
            public void onConfirm(float discount, String price) {
                discountRate = discount;
                paidAmount = price;
                // 实收金额跟原始金额一致时，不显示划线金额
                if (totalAmount.equals(paidAmount)) {
                    originalPriceText.setVisibility(View.GONE);
                } else {
                    originalPriceText.setVisibility(View.VISIBLE);
                }
                payableText.setText(paidAmount);
                discountDialog.dismiss();
            }
        });
        discountDialog.fillData(discountRate, totalAmount, paidAmount);
        discountDialog.show();
    }

    /**
     * 采购单价为0保存确认
     *
     * @param title
     */
    private void confirmZeroPriceSave(String title) {
        // The message names the first zero-priced goods. Html.fromHtml turns its markup into text,
        // and the count is added when more than one row is zero-priced.
        String msg = "";
        if (zeroPriceCount > 1) {
            msg = "【" + Html.fromHtml(firstZeroPriceGoodsName) + "】 等" + zeroPriceCount + "种商品的采购价为0，请确认是否继续保存？";
        } else {
            msg = "【" + Html.fromHtml(firstZeroPriceGoodsName) + "】 的采购价为0，请确认是否继续保存？";
        }

        // Type 0 makes the confirm dialog submit the bill; compare confirmZeroPriceStock, which
        // uses type 1 for stock-in.
        showConfirmDialog(msg, title, 0);
    }

    /**
     * 采购单价为0入库确认
     *
     * @param title
     */
    private void confirmZeroPriceStock(String title) {
        String msg = "";
        if (zeroPriceCount > 1) {
            msg = "【" + Html.fromHtml(firstZeroPriceGoodsName) + "】 等" + zeroPriceCount + "种商品的采购价为0，请确认是否继续入库？";
        } else {
            msg = "【" + Html.fromHtml(firstZeroPriceGoodsName) + "】 商品的采购价为0，请确认是否继续入库？";
        }

        showConfirmDialog(msg, title, 1);
    }

    /**
     * Type 0 submits the bill on confirm. Any other type runs validateInput again and opens the
     * stock-in screen with a freshly built request. The title becomes the confirm button text.
     */
    public void showConfirmDialog(String msg, String title, final int type) {
        ConfirmDialog dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirm(Void... values) {
                if (type == 0) {
                    // 保存
                    submitPurchase();
                } else {
                    // 入库
                    if (validateInput()) {
                        ActivityNavigator.openInventoryIn(activity, purchaseDetail, buildPurchaseRequest(), fromInventoryIndex);
                    }
                }
            }
        }, new Void[0]);
        dialog.setMessage(msg);
        dialog.setConfirmText(title);
        if (!dialog.isShowing())
            dialog.show();

    }

    /**
     * 更新数据统计
     */
    private void updateTotals() {
        // Works out the count and money figures again from the rows. With no rows it only hides
        // the summary and leaves totalAmount and paidAmount at their last values.
        if (goodsBillDetails != null && goodsBillDetails.size() > 0) {
            goodsSummaryLayout.setVisibility(View.VISIBLE);
            // 数量
            float totalNum = 0;
            for (GoodsBillDetail item : goodsBillDetails) {
                totalNum += item.num;
            }
            totalNumText.setText("共" + DecimalUtils.formatFloat(totalNum) + "件");
            // 总价
            String total = "0";
            // Each line total is price × count, using DecimalUtils string arithmetic, and is added
            // to a running total. Rows with a null price are skipped. For example, ("12.50", 2)
            // and ("3", 1.5) give 25 + 4.5 = 29.5 before DecimalUtils formatting.
            for (GoodsBillDetail item : goodsBillDetails) {
                if (item.price != null) {
                    // The float count becomes text through string concatenation, for example 2.0F
                    // becomes "2.0", before it is multiplied.
                    String count = "" + item.num;
                    String subTotal = DecimalUtils.multiply2(item.price, count);
                    total = DecimalUtils.add2(total, subTotal);
                }
            }
            totalAmount = total;
            originalPriceText.setText("¥" + totalAmount);
            // 优惠折扣
            if (discountRate > 0.0F && discountRate < 10.0F) {
                double discount = discountRate * 0.1;
                paidAmount = DecimalUtils.multiply2(totalAmount, discount + "");
            } else {
                paidAmount = totalAmount;
            }
            // 实收金额跟原始金额一致时，不显示划线金额
            if (totalAmount.equals(paidAmount)) {
                originalPriceText.setVisibility(View.GONE);
            } else {
                originalPriceText.setVisibility(View.VISIBLE);
            }
            payableText.setText(paidAmount);
        } else {
            goodsSummaryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 商品——编辑
     *
     * @param goodsBillDetail
     * @param position
     */
    public void updateGoodsAt(GoodsBillDetail goodsBillDetail, int position) {
        // Replaces the goods data of the row at position with the edited goods and resets the
        // count to 1 at its last purchase price. For cloud goods, the count, store room, location
        // and car come from the edited object instead. The position must be within the list.
        if (goodsBillDetails != null && goodsBillDetails.size() > 0) {
            GoodsBillDetail itemDetail = goodsBillDetails.get(position);
            itemDetail.goodsId = goodsBillDetail.goodsId;
            itemDetail.goodsCode = goodsBillDetail.goodsCode;
            if (!TextUtils.isEmpty(goodsBillDetail.alarmNum)) {
                itemDetail.alarmNum = goodsBillDetail.alarmNum;
            }
            itemDetail.inventoryNum = goodsBillDetail.inventoryTotalNum;
            itemDetail.alias = goodsBillDetail.alias;
            itemDetail.num = 1.0F;
            itemDetail.goodsName = goodsBillDetail.goodsName;
            itemDetail.lastPurchasePrice = goodsBillDetail.lastPurchasePrice;
            itemDetail.price = goodsBillDetail.lastPurchasePrice;
            itemDetail.timeSpan = DateUtils.nonForeverTimeSpan();

            itemDetail.isActive = goodsBillDetail.isActive;
            itemDetail.remark = goodsBillDetail.remark;
            // 云商品
            if (goodsBillDetail.cloudGoods != null) {
                itemDetail.cloudGoods = goodsBillDetail.cloudGoods;
                itemDetail.cloudGoodsId = goodsBillDetail.cloudGoodsId;
                itemDetail.cloudTagId = goodsBillDetail.cloudTagId;

                itemDetail.num = goodsBillDetail.num;
                itemDetail.storeRoom = goodsBillDetail.storeRoom;
                itemDetail.location = goodsBillDetail.location;
                itemDetail.carItem = goodsBillDetail.carItem;
            }
            // Assigned whether or not the branch above ran, so for goods that are not cloud goods
            // it becomes null.
            itemDetail.cloudGoods = goodsBillDetail.cloudGoods;

        }
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
        // 更新总价
        updateTotals();
    }

    /**
     * 单个商品——设置商品库位
     *
     * @param inventory
     * @param position
     */
    public void setGoodsLocation(GoodsInventoryDetail inventory, int position) {
        // Stores the choice so the next location picker starts from it, then writes the store room
        // and location into that one row. The totals are not touched because prices don't change.
        selectedInventory = inventory;
        goodsBillDetails.get(position).storeRoom = inventory.storeRoom;
        goodsBillDetails.get(position).location = inventory.location;
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择车型
     *
     * @param carItem
     */
    public void setCarItemForAll(CarItem carItem) {
        // Sets the same carItem on every row. carItem takes priority over a loaded bill's car,
        // both in the row display and in the request's carId.
        if (goodsBillDetails != null && goodsBillDetails.size() > 0) {
            for (GoodsBillDetail item : goodsBillDetails) {
                item.carItem = carItem;
            }
        }

        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 所有商品——设置商品库位
     *
     * @param inventory
     */
    public void setLocationForAll(GoodsInventoryDetail inventory) {
        // Gives every row the same store room and location, which is enough to satisfy the
        // location check in validateInput.
        if (goodsBillDetails != null && goodsBillDetails.size() > 0) {
            for (GoodsBillDetail item : goodsBillDetails) {
                item.storeRoom = inventory.storeRoom;
                item.location = inventory.location;
            }
        }

        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Merges picked goods, keyed by goodsId, into the list. A matching row gets the incoming count
     * added and takes the incoming last purchase price, or "0" when that is empty. Matched keys
     * are removed from the caller's map, so only the remaining goods are appended. Example: row A
     * with count 2 and map {A: count 1, price "5"; B} gives A with count 3 at "5", then B.
     */
    public void mergeGoods(Map<String, GoodsBillDetail> goodsBillDetailMap) {
        if (goodsBillDetails != null && goodsBillDetails.size() > 0) {
            // 相同项追加
            for (int i = 0; i < goodsBillDetails.size(); i++) {
                GoodsBillDetail oldItem = goodsBillDetails.get(i);
                if (goodsBillDetailMap.containsKey(oldItem.goodsId)) {
                    goodsBillDetails.get(i).num = oldItem.num + goodsBillDetailMap.get(oldItem.goodsId).num;
                    if (!TextUtils.isEmpty(goodsBillDetailMap.get(oldItem.goodsId).lastPurchasePrice)) {
                        goodsBillDetails.get(i).lastPurchasePrice = goodsBillDetailMap.get(oldItem.goodsId).lastPurchasePrice;
                        goodsBillDetails.get(i).price = goodsBillDetailMap.get(oldItem.goodsId).lastPurchasePrice;
                    } else {
                        goodsBillDetails.get(i).lastPurchasePrice = "0";
                        goodsBillDetails.get(i).price = "0";
                    }
                    goodsBillDetailMap.remove(oldItem.goodsId);
                }
            }
            // 新项目添加
            Iterator iter = goodsBillDetailMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                GoodsBillDetail val = (GoodsBillDetail) entry.getValue();
                if (!TextUtils.isEmpty(val.lastPurchasePrice)) {
                    val.price = val.lastPurchasePrice;
                } else {
                    val.price = "0";
                }
                goodsBillDetails.add(val);
            }
            // With existing rows the current adapter only needs a refresh. The empty-list branch
            // below builds the adapter, because none may exist yet.
            goodsAdapter.notifyDataSetChanged();
        } else {
            // 新项目添加
            Iterator iter = goodsBillDetailMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                GoodsBillDetail val = (GoodsBillDetail) entry.getValue();
                if (!TextUtils.isEmpty(val.lastPurchasePrice)) {
                    val.price = val.lastPurchasePrice;
                } else {
                    val.price = "0";
                }
                goodsBillDetails.add(val);
            }
            initGoodsAdapter();
        }
        // 更新总价
        updateTotals();
    }

    /**
     * 选择采购人
     *
     * @param employee
     */
    public void setPurchaseUser(Employee employee) {
        // Expects a non-null employee, because its realName is read straight away.
        purchaseEmployee = employee;
        purchaseUserText.setText(purchaseEmployee.realName);
    }

    /**
     * 选择供应商
     *
     * @param supplier
     */
    public void setSupplier(SupplierDetail supplier) {
        // Stores the supplier for the request and shows its name and credit; the credit row is
        // made visible only here.
        this.supplier = supplier;
        supplierNameText.setText(this.supplier.supplierName);
        supplierCreditLayout.setVisibility(View.VISIBLE);
        supplierCreditText.setText(supplier.credit);
    }
}
