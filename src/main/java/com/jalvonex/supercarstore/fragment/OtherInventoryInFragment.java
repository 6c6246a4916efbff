/*
 * Builds and submits an inbound inventory bill. The user picks a supplier, a pay type, an optional
 * shipping fee with its own pay type, a remark and a list of goods lines, each with price,
 * quantity, store room and location. The lines live in goodsList, which also backs the list
 * adapter; mergeGoods, removeGoods and the edit dialog change it and then call refreshTotals,
 * which recomputes the total, the paid amount and the summary row. A bill passed in the host
 * activity's intent prefills the form. Confirming checks the form, asks for confirmation, sends an
 * AddInventoryInRequest through AddInventoryInTask and, on success, posts a refresh event and
 * closes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.AddInventoryInTask;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddInventoryInRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;
import com.jalvonex.supercarstore.model.InAndOutBillGoods;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.PurchaseBillGoods;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.PaymentDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

/**
 * The fragment is its own click listener for the header rows and the two buttons; the icons on
 * each goods row get anonymous listeners in setupGoodsList.
 */
public class OtherInventoryInFragment extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = OtherInventoryInFragment.class.getSimpleName();
    private Activity activity;
    private ScrollView scrollView;
    private LinearLayout supplierLayout;
    private TextView supplierNameView;
    private LinearLayout creditLayout;
    private TextView creditView;
    private LinearLayout summaryLayout;
    private MyListView goodsListView;
    private TextView goodsCountView;
    private TextView originalTotalView;
    private TextView paidView;
    private ImageView discountIcon;
    private LinearLayout payTypeLayout;
    private TextView payTypeView;
    private PriceEditText shippingFeeEdit;
    private LinearLayout shippingPayTypeLayout;
    private TextView shippingPayTypeView;
    private EditText remarkEdit;
    private Button addGoodsButton;
    private Button confirmButton;
    private PaymentDialog discountDialog;
    private PriceCountDialog editGoodsDialog;

    private ViewHolderAdapter<GoodsBillDetail> goodsAdapter;
    /**
     * Goods lines of the bill, in display order. The adapter holds this same list, so every change
     * must be followed by notifyDataSetChanged, and lines are matched by goodsId throughout.
     */
    private ArrayList<GoodsBillDetail> goodsList = new ArrayList<>();
    private SupplierDetail supplier;
    private State payType;
    private State shippingPayType;
    /**
     * Bill total and amount paid are kept as decimal strings, start at "0", and are recomputed by
     * refreshTotals whenever the lines change.
     */
    private String total = "0";
    private String paid = "0";
    /**
     * Discount on a ten-point scale, where 0 means none; only values strictly between 0 and 10
     * change paid in refreshTotals.
     */
    private float discount;
    /**
     * Tells setPayType which field to fill: 0 for payType, any other value for shippingPayType. It
     * must be set before setPayType runs.
     */
    private int payTypeIndex;
    /**
     * Holds the last value passed to updateGoodsLocation; it is kept after its room and location
     * are copied into the matching line.
     */
    public GoodsInventoryDetail goodsInventoryDetail;

    @Override
    protected int getContentView() {
        return R.layout.purchase_add_fragment;
    }

    @Override
    protected void initView(View view) {
        // Order matters here: views are looked up before listeners are attached and before init,
        // because loadBill writes into those views and may build the list adapter.
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    private void findViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        supplierLayout = (LinearLayout) view.findViewById(R.id.supplier_info_lay);
        supplierNameView = (TextView) view.findViewById(R.id.supplier_name_tv);
        creditLayout = (LinearLayout) view.findViewById(R.id.credit_layout);
        creditView = (TextView) view.findViewById(R.id.credit_tv);
        summaryLayout = (LinearLayout) view.findViewById(R.id.summary_layout);
        goodsListView = (MyListView) view.findViewById(R.id.goods_listview);
        goodsCountView = (TextView) view.findViewById(R.id.total_count_tv);
        originalTotalView = (TextView) view.findViewById(R.id.original_total_tv);
        paidView = (TextView) view.findViewById(R.id.paid_tv);
        discountIcon = (ImageView) view.findViewById(R.id.edit_icon);
        payTypeLayout = (LinearLayout) view.findViewById(R.id.pay_type_layout);
        payTypeView = (TextView) view.findViewById(R.id.pay_type_tv);
        shippingFeeEdit = (PriceEditText) view.findViewById(R.id.shipping_edit);
        shippingPayTypeLayout = (LinearLayout) view.findViewById(R.id.shipping_pay_type_layout);
        shippingPayTypeView = (TextView) view.findViewById(R.id.shipping_pay_type_tv);
        remarkEdit = (EditText) view.findViewById(R.id.remark_edit);
        addGoodsButton = (Button) view.findViewById(R.id.add_good_btn);
        confirmButton = (Button) view.findViewById(R.id.confirm_btn);
    }

    private void init() {
        Intent intent = activity.getIntent();
        // The prefill bill is read from the host activity's intent, not from fragment arguments;
        // without this extra the form starts empty.
        InAndOutBillDetail detail = (InAndOutBillDetail) intent.getSerializableExtra("InAndOutBillDetail");
        if (detail != null) {
            loadBill(detail);
        }
        // The strike-through is added to the paint's existing flags.
        originalTotalView.getPaint().setFlags(originalTotalView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void setListener() {
        supplierLayout.setOnClickListener(this);
        discountIcon.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        shippingPayTypeLayout.setOnClickListener(this);
        addGoodsButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.supplier_info_lay:
                // Pickers are only opened here. A chosen value is stored through the public
                // setters setSupplier, setPayType, mergeGoods and updateGoodsLocation.
                ActivityNavigator.openInventorySupplierManager(activity, false);
                break;
            case R.id.edit_icon:
                showDiscountDialog();
                break;
            case R.id.pay_type_layout:
                // Records which field the picked pay type fills: 0 for the pay type, 1 for the
                // shipping pay type.
                payTypeIndex = 0;
                ActivityNavigator.openCommonSelectPayType(activity, null, "5");
                break;
            case R.id.shipping_pay_type_layout:
                payTypeIndex = 1;
                ActivityNavigator.openCommonSelectPayType(activity, null, "5");
                break;
            case R.id.add_good_btn:
                ActivityNavigator.openInventoryCommonSelectGoodsList(activity, false, true, null);
                break;
            case R.id.confirm_btn:
                confirmInbound();
                break;
        }
    }

    private void loadBill(InAndOutBillDetail bill) {
        if (bill == null) {
            return;
        }
        // Supplier and pay types are applied only when the bill has them, so a missing value
        // leaves that part of the form as it was.
        if (bill.supplier != null) {
            setSupplier(bill.supplier);
        }
        if (bill.payTypeOption != null) {
            // payTypeIndex is set just before each setPayType call, because setPayType picks the
            // target field from it.
            payTypeIndex = 0;
            setPayType(bill.payTypeOption);
        }
        shippingFeeEdit.setText(bill.shipping);
        if (bill.shippingPayTypeOption != null) {
            payTypeIndex = 1;
            setPayType(bill.shippingPayTypeOption);
        }
        remarkEdit.setText(bill.remark);
        // The stored total and paid only seed the discount. Once goods are merged below,
        // refreshTotals recomputes total and paid from the lines and this discount, and those
        // results replace the stored strings.
        total = bill.total;
        paid = bill.paid;
        discount = computeDiscount(paid, total);
        if (bill.inventoryInAndOutGoods != null && bill.inventoryInAndOutGoods.size() > 0) {
            // Lines are keyed by goodsId. If the bill lists the same goods twice, the later line
            // replaces the earlier one in the map instead of adding to it.
            Map<String, GoodsBillDetail> addDetailMap = new HashMap<>();
            for (InAndOutBillGoods goods : bill.inventoryInAndOutGoods) {
                GoodsBillDetail detail = goods.goods;
                if (detail != null) {
                    // Price, quantity, store room and location come from the bill line and are
                    // written onto the nested goods object itself.
                    detail.price = goods.price;
                    detail.num = goods.num;
                    detail.storeRoom = goods.storeRoom;
                    detail.location = goods.location;
                    addDetailMap.put(detail.goodsId, detail);
                }
            }
            mergeGoods(addDetailMap);
        }
    }

    // 折扣 = 实付 * 10 / 合计，保留两位小数
    private float computeDiscount(String paid, String total) {
        // Returns 0 when either string is empty or parses to zero. A non-empty value must parse as
        // a number, or parseFloat throws NumberFormatException.
        float discount = 0;
        if (!TextUtils.isEmpty(paid) && Float.parseFloat(paid) != 0 && !TextUtils.isEmpty(total) && Float.parseFloat(total) != 0) {
            String discountStr = "10";
            String paid10 = DecimalUtils.multiply2(paid, discountStr);
            // The multiplication by ten goes through DecimalUtils, but the division is plain
            // double arithmetic, rounded half-up to two places. Example: paid10 of "85" over a
            // total of "10" gives 8.5, which becomes "8.50" and a discount of 8.5.
            BigDecimal discountTmp = new BigDecimal(Double.parseDouble(paid10) /
                    Double.parseDouble(total));
            discountStr = discountTmp.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            if (Float.parseFloat(discountStr) >= 10 || Float.valueOf(discountStr) == 0) {// 折扣为0或大于等于10时，不设置discount
            } else {
                discount = Float.parseFloat(discountStr);
            }
        }
        return discount;
    }

    private void showDiscountDialog() {
        // A new dialog is built on every tap and filled with the current discount, total and paid,
        // so it always opens on the latest values.
        discountDialog = new PaymentDialog(activity, new PaymentDialog.OnPaymentListener() {

            @Override
            public void onConfirm(float discount_, String paid_) {
                // Both values are stored as the dialog reports them. A later refreshTotals
                // recomputes paid from total and this discount, which replaces the paid entered
                // here.
                discount = discount_;
                paid = paid_;
                // The struck-through original total is shown only when paid differs from total.
                // The check compares strings, so "100" and "100.00" count as different.
                if (total.equals(paid)) {
                    originalTotalView.setVisibility(View.GONE);
                } else {
                    originalTotalView.setVisibility(View.VISIBLE);
                }
                paidView.setText(paid_);
                discountDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                discountDialog.dismiss();
            }
        });
        discountDialog.fillData(discount, total, paid);
        discountDialog.show();
    }

    public void setSupplier(SupplierDetail supplier) {
        // The supplier must be non-null, since its name is read at once. The credit row is made
        // visible whenever a supplier is set.
        this.supplier = supplier;
        supplierNameView.setText(supplier.supplierName);

        creditLayout.setVisibility(View.VISIBLE);
        creditView.setText(supplier.credit);
    }

    public void setPayType(State payType) {
        // A null choice only shows a toast and leaves both pay type fields unchanged.
        if (payType == null) {
            ToastUtils.showSampleToast(activity, "请选择退款方式");
            return;
        }
        // The field that receives the choice depends on payTypeIndex, so the index must match the
        // picker that produced this value.
        if (payTypeIndex == 0) {
            this.payType = payType;
            payTypeView.setText(payType.getDesc());
        } else {
            shippingPayType = payType;
            shippingPayTypeView.setText(payType.getDesc());
        }
    }

    /**
     * Merges incoming lines by goodsId. A goods already in the list keeps its place, its quantity
     * grows by the incoming quantity, and its price, last purchase price, store room, location and
     * cloud ids are replaced by the incoming ones. Example: the list has A with num 2, and the map
     * has A with num 3 and price "5" plus B with num 1; A ends at num 5 with price "5", and B is
     * appended.
     */
    public void mergeGoods(Map<String, GoodsBillDetail> addDetailMap) {
        if (goodsList != null && goodsList.size() > 0) {
            for (int i = 0; i < goodsList.size(); i++) {
                GoodsBillDetail detail = goodsList.get(i);
                if (addDetailMap.containsKey(detail.goodsId)) {
                    goodsList.get(i).num = detail.num + addDetailMap.get(detail.goodsId).num;
                    goodsList.get(i).price = addDetailMap.get(detail.goodsId).price;
                    goodsList.get(i).lastPurchasePrice = addDetailMap.get(detail.goodsId).price;
                    goodsList.get(i).storeRoom = addDetailMap.get(detail.goodsId).storeRoom;
                    goodsList.get(i).location = addDetailMap.get(detail.goodsId).location;
                    goodsList.get(i).cloudGoodsId = addDetailMap.get(detail.goodsId).cloudGoodsId;
                    goodsList.get(i).cloudTagId = addDetailMap.get(detail.goodsId).cloudTagId;
                    // Matched entries are removed from the caller's map, so that only goods not
                    // yet in the list remain for the append loop. The map passed in is changed by
                    // this call.
                    addDetailMap.remove(detail.goodsId);
                }
            }
            // Appended lines follow HashMap iteration order, not the order in which they were
            // chosen.
            for (Map.Entry<String, GoodsBillDetail> entry : addDetailMap.entrySet()) {
                GoodsBillDetail value = entry.getValue();
                // A new line starts with lastPurchasePrice equal to its price; that value is later
                // passed to the edit dialog.
                value.lastPurchasePrice = value.price;
                goodsList.add(value);
            }

            if (goodsAdapter != null) {
                goodsAdapter.notifyDataSetChanged();
            }
        } else {
            // With an empty list a fresh adapter is built and attached. This is how the list first
            // appears, and this branch runs again after every line has been deleted.
            for (Map.Entry<String, GoodsBillDetail> entry : addDetailMap.entrySet()) {
                GoodsBillDetail value = entry.getValue();
                value.lastPurchasePrice = value.price;
                goodsList.add(value);
            }
            setupGoodsList();
        }
        // Totals are refreshed after the list change on both branches.
        refreshTotals();
    }

    private void setupGoodsList() {
        // Binds each line to a row showing its image, cloud mark, name, code, price and quantity,
        // plus delete, edit and location controls. Each listener captures the bound item and its
        // row position.
        goodsAdapter = new ViewHolderAdapter<GoodsBillDetail>(activity, goodsList, R.layout.new_inventory_good_item) {
            @Override
            public void convert(ViewHolder holder, GoodsBillDetail item, final int position) {
                LinearLayout imageLayout = (LinearLayout) holder.findView(R.id.image_layout);
                RemoteImageView imageView = (RemoteImageView) holder.findView(R.id.goods_image);
                RemoteImageView defaultImageview = (RemoteImageView) holder.findView(R.id.default_goods_image);
                ImageView cloudSign = (ImageView) holder.findView(R.id.cloud_sign);
				TextView nameView = (TextView) holder.findView(R.id.goods_name_tv);
                TextView codeView = (TextView) holder.findView(R.id.goods_code_tv);
                TextView priceView = (TextView) holder.findView(R.id.goods_price_tv);
                TextView countView = (TextView) holder.findView(R.id.goods_count_tv);
                ImageView deleteView = (ImageView) holder.findView(R.id.delete_icon);
                ImageView editView = (ImageView) holder.findView(R.id.edit_icon);
                LinearLayout locationView = (LinearLayout) holder.findView(R.id.goods_location_lay);
                LinearLayout storeRoomLocationLayout = (LinearLayout) holder.findView(R.id.store_location_layout);
                TextView storeRoomLocationTV = (TextView) holder.findView(R.id.store_location_tv);
                // With a thumbnail, the remote image shows the default drawable until loadUrl
                // replaces it. Without one, the separate default image view is shown instead.
                if (item.thumbnail != null) {
                    imageView.setVisibility(View.VISIBLE);
                    defaultImageview.setVisibility(View.GONE);
                    imageView.showResource(R.drawable.default_goods_image);
                    imageView.loadUrl(item.thumbnail);
                } else {
                    defaultImageview.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.default_goods_image);
                }
                //是否是云商品
                if (TextUtils.isEmpty(item.cloudGoodsId) && TextUtils.isEmpty(item.cloudTagId)) {
                    cloudSign.setVisibility(View.GONE);
                } else {
                    cloudSign.setVisibility(View.VISIBLE);
                }
				
                // Text that contains a closing font tag is rendered through
                // TextFormatUtils.highlightRedText. If that returns null, setText is skipped and
                // the view keeps whatever it showed before.
                if (!TextUtils.isEmpty(item.goodsName) && item.goodsName.contains("</font>")) {
                    SpannableString spannableString = TextFormatUtils.highlightRedText(item.goodsName);
					if (spannableString != null) {
						nameView.setText(spannableString);
					}
                } else {
                    nameView.setText(item.goodsName);
                }
                // The goods code follows the same highlighting rule as the name.
                if (!TextUtils.isEmpty(item.goodsCode) && item.goodsCode.contains("</font>")) {
                    SpannableString spannableString = TextFormatUtils.highlightRedText(item.goodsCode);
					if (spannableString != null) {
						codeView.setText(spannableString);
					}
                } else {
                    codeView.setText(item.goodsCode);
                }
				
                priceView.setText(item.price);
                countView.setText(DecimalUtils.formatFloat(item.num));
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDelete(item.goodsId, item.goodsName);
                    }
                });
                editView.setVisibility(View.VISIBLE);
                editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit dialog receives the line's current price, last purchase price
                        // and quantity, and its result is written back by goodsId.
                        showEditGoodsDialog(item.goodsId, item.price, item.lastPurchasePrice,
                                item.num);
                    }
                });
                locationView.setVisibility(View.VISIBLE);
                storeRoomLocationLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row position is passed to the location picker. updateGoodsLocation
                        // takes the same kind of index into goodsList.
                        ActivityNavigator.openSelectInventoryInLocation(activity, null, item.goodsId, position);
                    }
                });
                // The label is room and location joined by a dash. With no room name it starts
                // with the dash, as in "-A1", and with neither value it is empty.
                StringBuffer sb = new StringBuffer();
                if (item.storeRoom != null && !TextUtils.isEmpty(item.storeRoom.storeRoomName)) {
                    sb.append(item.storeRoom.storeRoomName);
                } else {
                    sb.append("");
                }
                if (item.location != null && !TextUtils.isEmpty(item.location.locationName)) {
                    sb.append("-");
                    sb.append(item.location.locationName);
                } else {
                    sb.append("");
                }
                storeRoomLocationTV.setText(sb.toString());
            }
        };
        goodsListView.setAdapter(goodsAdapter);
        // The list itself is disabled, while the row icons and the location row keep their own
        // click listeners.
        goodsListView.setEnabled(false);
    }

    private void refreshTotals() {
        // Recomputes count, total and paid from goodsList. With no lines it only hides the summary
        // and leaves total and paid at their last values.
        if (goodsList != null && goodsList.size() > 0) {
            summaryLayout.setVisibility(View.VISIBLE);
            float goodsCount = 0;
            String total = "0";
            for (GoodsBillDetail datas : goodsList) {
                // Quantities are summed as floats. A line with a null price adds to the count but
                // not to the total.
                goodsCount += datas.num;
                if (datas.price != null) {
                    // Each line's price is multiplied by its quantity, with the float turned into
                    // a string, and the product is added to the running total through
                    // DecimalUtils.
                    total = DecimalUtils.add2(total,
                            DecimalUtils.multiply2(datas.price, datas.num + ""));
                }
            }
            goodsCountView.setText("共" + DecimalUtils.formatFloat(goodsCount) + "件");
            this.total = total;
            originalTotalView.setText("¥" + total);
            // Only a discount strictly between 0 and 10 is applied, as total times a tenth of the
            // discount. A discount of 8.5 passes a factor close to 0.85, while 0 or 10 leave paid
            // equal to total.
            if (discount > 0 && discount < 10) {
                paid = DecimalUtils.multiply2(total, ((discount) * 0.1) + "");
            } else {
                paid = total;
            }
            if (this.total.equals(this.paid)) {
                originalTotalView.setVisibility(View.GONE);
            } else {
                originalTotalView.setVisibility(View.VISIBLE);
            }
            paidView.setText(paid);
        } else {
            summaryLayout.setVisibility(View.GONE);
        }
    }

    private void confirmInbound() {
        // Only the supplier and pay type are checked before the confirmation dialog. An empty
        // goods list or a missing shipping pay type is caught later in submitInboundFrom, after
        // the user has confirmed.
        if (supplier == null) {
            ToastUtils.showSampleToast(activity, "请选择供应商");
            return;
        }
        if (payType == null) {
            ToastUtils.showSampleToast(activity, "请选择支付方式");
            return;
        }
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity,
                new ConfirmDialog.ConfirmListener<Void>() {
                    @Override
                    public void onConfirm(Void... results) {
                        submitInboundFrom();
                    }
                    @Override
                    public void onCancelClick() {
                    }
                }, new Void[0]);
        dialog.setMessage("确认入库?");
        dialog.show();
    }

    private void submitInboundFrom() {
        AddInventoryInRequest request = new AddInventoryInRequest();
        if (supplier != null) {
            request.supplierId = supplier.supplierId;
        }
        // An empty list stops the submit with a toast before any request is built further or sent.
        List<PurchaseBillGoods> list = buildPurchaseGoods();
        if (list == null || list.size() == 0) {
            ToastUtils.showSampleToast(activity, "请添加商品");
            return;
        }
        request.purchaseBillGoods = list;
        // Total, paid and discount are sent as refreshTotals last computed them, or as the
        // discount dialog last set them.
        request.total = total;
        request.paid = paid;
        request.discount = discount;
        if (payType != null) {
            request.payType = payType.getValue();
        }
        String shipping = shippingFeeEdit.getText().toString();
        // A non-empty shipping field requires a shipping pay type. An empty one is still sent as
        // an empty string, with the shipping pay type included if one was picked.
        if (!TextUtils.isEmpty(shipping)) {
            if(shippingPayType==null){
                Toast.makeText(activity, "请选择运费支付方式", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (shippingPayType != null) {
            request.shippingPayType = shippingPayType.getValue();
        }
        request.shipping = shipping;
        request.remark = remarkEdit.getText().toString();
        request.inventoryInAndOutType = "0";
        AddInventoryInTask task = new AddInventoryInTask(activity,
                new TaskListener<ResponseResult<Void>>() {
                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }
                    @Override
                    public void onPostExecute(ResponseResult<Void> result) {
                        // The progress dialog is dismissed first, whatever the outcome.
                        dismissProgressDialog();
                        boolean requestSuccess = false;
						// The fallback message is used only when no result arrives. Otherwise, on
						// failure, the result's own msg is shown.
						String msg = activity.getString(R.string.request_fail);
                        if (result != null) {
							msg = result.msg;
                            requestSuccess = result.success;
                            if (requestSuccess) {
								Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
                                // On success an event with the refresh_inventory_manager_action
                                // action is posted on the default EventBus, and then the host
                                // activity is finished.
                                EventMessage eventMessage = new EventMessage();
                                eventMessage.setAction("refresh_inventory_manager_action");
                                EventBus.getDefault().post(eventMessage);
                                activity.finish();
                            }
                        }	
						if (requestSuccess == false) {
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
						}
                    }
                    @Override
                    public void onProgressUpdate(String... values) {
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    private List<PurchaseBillGoods> buildPurchaseGoods() {
        // Copies each line into a PurchaseBillGoods with goods id, price and quantity. Store room
        // and location ids are set only when the line has them.
        List<PurchaseBillGoods> dataList = new ArrayList<PurchaseBillGoods>();
        for (GoodsBillDetail goods : goodsList) {
            PurchaseBillGoods data = new PurchaseBillGoods();
            data.goodsId = goods.goodsId;
            data.price = goods.price;
            data.num = goods.num;
            StoreRoomDetail storeRoom = goods.storeRoom;
            if (storeRoom != null) {
                data.storeRoomId = storeRoom.storeRoomId;
            }
            Location location = goods.location;
            if (location != null) {
                data.locationId = location.locationId;
            }
            dataList.add(data);
        }
        return dataList;
    }

    private void removeGoods(String goodsId) {
        // Removes lines whose goodsId equals the given one, so goodsId must not be null. The
        // adapter is then used without a null check; delete icons exist only on rows that the
        // adapter has bound.
        for (int i = 0; i < goodsList.size(); i++) {
            GoodsBillDetail detail = goodsList.get(i);
            if (goodsId.equals(detail.goodsId)) {
                goodsList.remove(detail);
            }
        }
        goodsAdapter.notifyDataSetChanged();
        // Totals are recomputed after removal. If the list becomes empty, the summary is hidden.
        refreshTotals();
    }

    private void confirmDelete(final String goodsId, String goodsName) {
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity,
                new ConfirmDialog.ConfirmListener<Void>() {
                    @Override
                    public void onConfirm(Void... results) {
                        removeGoods(goodsId);
                    }
                    @Override
                    public void onCancelClick() {
                    }
                }, new Void[0]);
        // String concatenation turns the highlighted spannable into its plain text, so the message
        // shows the name without the red styling. If highlighting returns null, no message is set.
        if(!TextUtils.isEmpty(goodsName) && goodsName.contains("</font>")){
            SpannableString spannableString = TextFormatUtils.highlightRedText(goodsName);
            if(spannableString!=null){
                dialog.setMessage("确认删除"+spannableString+"?");
            }
        }else{
            dialog.setMessage("确认删除"+goodsName+ "?");
        }
        dialog.show();
    }

    private void showEditGoodsDialog(String goodsId, String price, String lastPurchasePrice, float updateQuantity) {
        PriceCountDialog.PriceCountCallback callback = new PriceCountDialog.PriceCountCallback() {
            @Override
            public void onConfirm(String price, float quantity) {
                // The confirmed price and quantity replace, rather than add to, those of every
                // line with this goodsId. The totals are then recomputed.
                for (int i = 0; i < goodsList.size(); i++) {
                    GoodsBillDetail detail1 = goodsList.get(i);
                    if (goodsId.equals(detail1.goodsId)) {
                        goodsList.get(i).num = quantity;
                        goodsList.get(i).price = price;
                    }
                }
                goodsAdapter.notifyDataSetChanged();
                refreshTotals();
                editGoodsDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                editGoodsDialog.dismiss();
            }
        };
        // The dialog is kept in a field because the callback dismisses it through editGoodsDialog,
        // which is assigned before show.
        editGoodsDialog = new PriceCountDialog(activity, callback);
        editGoodsDialog.setDetail(price, "", "", "", 0, lastPurchasePrice, updateQuantity);
        editGoodsDialog.show();
    }

    public void updateGoodsLocation(GoodsInventoryDetail goods, int position) {
        // position must be a valid index into goodsList. The room and location are copied onto
        // that line, and a null in either clears the old value. Totals are not refreshed, since
        // they do not depend on location.
        goodsInventoryDetail = goods;
        if (goodsInventoryDetail.storeRoom != null) {
            goodsList.get(position).storeRoom = goodsInventoryDetail.storeRoom;
        } else {
            goodsList.get(position).storeRoom = null;
        }
        if (goodsInventoryDetail.location != null) {
            goodsList.get(position).location = goodsInventoryDetail.location;
        }else {
            goodsList.get(position).location = null;
        }
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }
}
