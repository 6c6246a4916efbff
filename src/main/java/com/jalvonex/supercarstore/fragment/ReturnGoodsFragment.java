/*
 * Builds a return-to-supplier bill. The host supplies the supplier through setSupplier, the pay
 * type through setPayType and the chosen goods through addGoods. The goods live in returnGoods,
 * which is shown by an adapter that initGoodsList creates when addGoods runs while the list is
 * empty. Every change to the list or to a row's price or count goes through refreshTotals, which
 * recomputes the count, totalAmount and paidAmount using the stored discount. The discount dialog
 * writes discount and paidAmount directly. Submitting checks the supplier, pay type and goods,
 * asks for confirmation, sends a ReturnStoreRoomRequest, and finishes the activity on success.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.ReturnStoreRoomRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.PaymentDialog;
import com.jalvonex.supercarstore.view.dialog.PriceCountDialog;

import java.util.ArrayList;
import java.util.Map;

import org.android.tools.Toast.ToastUtils;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import app.task2.ReturnStoreRoomTask;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;

/**
 * 退货单页面FrageMent
 *
 */
public class ReturnGoodsFragment extends BaseProgressFragment implements OnClickListener {
    private final static String TAG = ReturnGoodsFragment.class.getSimpleName();
    private Activity activity;
    private ScrollView contentScrollView;

    private LinearLayout supplierLayout;
    private TextView supplierNameText;
    private LinearLayout creditLayout;
    private TextView creditText;

    private LinearLayout totalLayout;
    private MyListView goodsList;
    private TextView countText;
    private TextView originalTotalText;
    private TextView paidText;
    private ImageView discountButton;

    private LinearLayout paymentLayout;
    private TextView payTypeText;
    private EditText remarkInput;

    private Button supplierButton;
    private Button submitButton;

    /**
     * Null until setSupplier runs; both the goods picker and submission refuse to go on without
     * it.
     */
    private SupplierDetail supplier;
    /**
     * This same list instance backs the adapter and is sent as request.returnGoods, so in-place
     * changes show up in both.
     */
    private ArrayList<GoodsBillDetail> returnGoods = new ArrayList<GoodsBillDetail>();
    private ViewHolderAdapter<GoodsBillDetail> goodsAdapter;
    /**
     * Kept in fields so their own callbacks can dismiss them.
     */
    private PriceCountDialog quantityDialog;
    private PaymentDialog discountDialog;
    /**
     * Null until setPayType runs; confirmReturn requires it.
     */
    private State payType;
    //总金额
    private String totalAmount = "0";
    //实收金额
    private String paidAmount = "0";
    /**
     * Applied in tenths: only values strictly between 0 and 10 change the paid amount, so 8 means
     * paying 0.8 of the total, and 0 or 10 means no discount.
     */
    private float discount;

    @Override
    protected int getContentView() {
        return R.layout.fragment_return_goods;
    }

    /**
     * Starts the dialog from the row's displayed price and count; the count text must parse as a
     * float, which formatFloat output in convert provides.
     */
    private void showQuantityDialog(final String inventoryInDetailId, final TextView priceText, final TextView numText) {
        String basePrice = priceText.getText().toString();
        float baseQuantity = Float.parseFloat(numText.getText().toString());
        quantityDialog = new PriceCountDialog(activity, new PriceCountDialog.PriceCountCallback() {

            @Override
            public void onConfirm(String price, float count) {
                // 更新数量
                for (int i = 0; i < returnGoods.size(); i++) {
                    GoodsBillDetail bill = returnGoods.get(i);
                    if (inventoryInDetailId.equals(bill.inventoryInDetailId)) {
                        returnGoods.get(i).num = count;
                        returnGoods.get(i).price = price;
                    }
                }
                // Notify first so the rows redraw, then recompute the totals from the updated
                // list.
                goodsAdapter.notifyDataSetChanged();

                //更新页面数量和价格
                refreshTotals();

                quantityDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                quantityDialog.dismiss();
            }
        });
        quantityDialog.setBasicInfo(basePrice, baseQuantity);
        quantityDialog.show();
    }

    /**
     * Starts the dialog from the current discount, total and paid values. Confirm stores the new
     * discount and paid amount as given, and later refreshTotals calls apply that discount to the
     * new total.
     */
    private void showDiscountDialog() {
        discountDialog = new PaymentDialog(activity, new PaymentDialog.OnPaymentListener() {
            @Override
            public void onConfirm(float discount, String paidAmount) {
                ReturnGoodsFragment.this.discount = discount;
                ReturnGoodsFragment.this.paidAmount = paidAmount;
                // Compares the amount strings; the struck-through original total is shown only
                // when they differ.
                if (totalAmount.equals(paidAmount)) {
                    originalTotalText.setVisibility(View.GONE);
                } else {
                    originalTotalText.setVisibility(View.VISIBLE);
                }
                paidText.setText(paidAmount);
                discountDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                discountDialog.dismiss();
            }
        });
        discountDialog.fillData(discount, totalAmount, paidAmount);
        discountDialog.show();
    }

    /**
     * Example: rows (price "10", num 2) and (price "5.5", num 1) give a count of 3 and a total of
     * 10×2 + 5.5×1 = 25.5. A discount of 8 then sets paidAmount to 25.5 × 0.8 = 20.4, and the
     * original total stays visible because the strings differ.
     */
    private void refreshTotals() {
        if (returnGoods != null && returnGoods.size() > 0) {
            totalLayout.setVisibility(View.VISIBLE);
            float totalCount = 0;
            String total = "0";
            for (GoodsBillDetail goodsBillDetail : returnGoods) {
                totalCount += goodsBillDetail.num;
                // A row with a null price still adds to the item count but adds nothing to the
                // total.
                if (goodsBillDetail.price != null) {
                    total = MoneyUtils.add2(total, MoneyUtils.multiply2(goodsBillDetail.price, goodsBillDetail.num + ""));
                }
            }

            countText.setText("共" + MoneyUtils.formatFloat(totalCount) + "件");
            totalAmount = total;
            originalTotalText.setText("¥" + total);
            if (discount > 0 && discount < 10) {
                // 0.1 * discount is computed as a double and turned into a string, so 8 becomes
                // the multiplier "0.8".
                paidAmount = MoneyUtils.multiply2(total, 0.1 * discount + "");
            } else {
                paidAmount = total;
            }
            if (totalAmount.equals(paidAmount)) {
                originalTotalText.setVisibility(View.GONE);
            } else {
                originalTotalText.setVisibility(View.VISIBLE);
            }
            paidText.setText(paidAmount);
        } else {
            // With no goods the totals block is hidden; totalAmount and paidAmount are not reset
            // here.
            totalLayout.setVisibility(View.GONE);
        }
    }

    private void initGoodsList() {
        // The adapter wraps returnGoods itself, so notifyDataSetChanged after changing the list is
        // enough to refresh the rows.
        goodsAdapter = new ViewHolderAdapter<GoodsBillDetail>(activity, returnGoods, R.layout.item_goods_bills_mini) {

            @Override
            public void convert(ViewHolder holder, final GoodsBillDetail detail, int position) {
                LinearLayout goodsInfoLayout = (LinearLayout) holder.findView(R.id.ll_goods_info);
                RemoteImageView thumbnailImage = (RemoteImageView) holder.findView(R.id.iv_thumbnail);
                TextView goodsNameText = (TextView) holder.findView(R.id.tv_goods_name);
                TextView goodsCodeText = (TextView) holder.findView(R.id.tv_goods_code);
                final TextView goodsPriceText = (TextView) holder.findView(R.id.tv_goods_price);
                final TextView goodsCountText = (TextView) holder.findView(R.id.tv_goods_count);
                ImageView deleteImage = (ImageView) holder.findView(R.id.iv_delete);
                ImageView editImage = (ImageView) holder.findView(R.id.iv_edit);

                thumbnailImage.showResource(R.drawable.bg_defaut_image);
                thumbnailImage.loadUrl(detail.thumbnail);
                // Names containing font markup go through highlightRedText, and the span is
                // applied only if it is non-null; other names are set as plain text.
                if (!TextUtils.isEmpty(detail.goodsName) && detail.goodsName.contains("</font>")) {
                    SpannableString string = HtmlTextUtils.highlightRedText(detail.goodsName);
                    if (string != null) {
                        goodsNameText.setText(string);
                    }
                } else {
                    goodsNameText.setText(detail.goodsName);
                }
                goodsCodeText.setText(detail.goodsCode);
                goodsPriceText.setText(detail.price);
                goodsCountText.setText(MoneyUtils.formatFloat(detail.num));

                deleteImage.setVisibility(View.VISIBLE);
                deleteImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Deletion always goes through a confirmation dialog that names the item.
                        confirmRemoveGoods(detail.inventoryInDetailId, detail.goodsName);
                    }
                });

                // 设置点击事件
                editImage.setVisibility(View.VISIBLE);
                // Passes this row's own text views so the dialog starts from the values currently
                // shown.
                editImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // 显示价格/数量修改dialog
                        showQuantityDialog(detail.inventoryInDetailId, goodsPriceText, goodsCountText);
                    }
                });
            }
        };
        goodsList.setAdapter(goodsAdapter);

        // Row actions go only through the delete and edit icons, whose listeners are set in
        // convert.
        goodsList.setEnabled(false);
    }

    private void setListener() {
        supplierLayout.setOnClickListener(this);
        discountButton.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        supplierButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void bindViews(View view) {
        contentScrollView = (ScrollView) view.findViewById(R.id.sl_content);
        supplierLayout = (LinearLayout) view.findViewById(R.id.ll_supplier);
        supplierNameText = (TextView) view.findViewById(R.id.tv_supplier_name);
        creditLayout = (LinearLayout) view.findViewById(R.id.ll_credit);
        creditText = (TextView) view.findViewById(R.id.tv_credit);
        totalLayout = (LinearLayout) view.findViewById(R.id.ll_total);
        goodsList = (MyListView) view.findViewById(R.id.lv_return_goods);
        countText = (TextView) view.findViewById(R.id.tv_count);
        originalTotalText = (TextView) view.findViewById(R.id.tv_original_total);
        paidText = (TextView) view.findViewById(R.id.tv_paid);
        // Bound to R.id.iv_edit, the id that onClick maps to the discount dialog. The row edit
        // icons share the id, but they have their own listeners.
        discountButton = (ImageView) view.findViewById(R.id.iv_edit);
        paymentLayout = (LinearLayout) view.findViewById(R.id.ll_payment);
        payTypeText = (TextView) view.findViewById(R.id.tv_pay_type);
        remarkInput = (EditText) view.findViewById(R.id.et_remark);
        supplierButton = (Button) view.findViewById(R.id.btn_supplier);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
    }

    /**
     * Drops every entry with the matching id, then notifies the adapter and recomputes the totals.
     */
    private void removeGoods(String inventoryInDetailId) {
        // 移除商品
        for (int i = 0; i < returnGoods.size(); i++) {
            GoodsBillDetail bill = returnGoods.get(i);
            if (inventoryInDetailId.equals(bill.inventoryInDetailId)) {
                returnGoods.remove(bill);
            }
        }
        goodsAdapter.notifyDataSetChanged();

        //更新页面数量和价格
        refreshTotals();
    }

    /**
     * Checks run in a fixed order (supplier, pay type, goods), and only the first missing item is
     * reported.
     */
    private void confirmReturn() {
        if (supplier == null) {
            ToastUtils.showSampleToast(activity, "请选择供应商");
            return;
        }
        if (payType == null) {
            ToastUtils.showSampleToast(activity, "请选择支付方式");
            return;
        }
        if (returnGoods == null || returnGoods.size() == 0) {
            ToastUtils.showSampleToast(activity, "请选择退货商品");
            return;
        }

        // Only a confirmation in this dialog leads to submitReturn.
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirm(Void... params) {
                submitReturn();
            }
        }, new Void[0]);
        confirmDialog.setMessage("确认退货?");
        confirmDialog.show();
    }


    /**
     * On confirm the item is removed by inventoryInDetailId; cancelling changes nothing.
     */
    private void confirmRemoveGoods(final String inventoryInDetailId, String goodsName) {
        ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirm(Void... params) {
                removeGoods(inventoryInDetailId);
            }
        }, new Void[0]);
        confirmDialog.setMessage("确认删除" + goodsName + "?");
        confirmDialog.show();
    }

    public void init() {
        // ORs in the strike-through flag so the text view keeps its other paint flags.
        originalTotalText.getPaint().setFlags(originalTotalText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    protected void initView(View view) {
        // The views must be bound before init styles originalTotalText and before any setter
        // changes text.
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_supplier:
                // 进入供应商管理页面
                ActivityNavigator.openInventorySupplierManager(activity, false);
                break;

            case R.id.btn_supplier:
                // Goods can be picked only after a supplier is chosen, because the picker is given
                // its supplierId.
                if (supplier == null) {
                    ToastUtils.showSampleToast(activity, "请选择供应商");
                    return;
                }
                // 进入退货选择商品页面
                ActivityNavigator.openInventorySelectGoodsList(activity, supplier.supplierId, true, false);
                break;

            case R.id.ll_payment:
                ActivityNavigator.openCommonSelectPayType(activity, null, "5");
                break;

            case R.id.btn_submit:
                confirmReturn();
                break;

            case R.id.iv_edit:
                showDiscountDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 添加商品
     *
     * @param returnGoodsMap 退货商品列表
     */
    public void addGoods(Map<String, GoodsBillDetail> returnGoodsMap) {
        if (returnGoods != null && returnGoods.size() > 0) {
            for (int i = 0; i < returnGoods.size(); i++) {
                GoodsBillDetail bill = returnGoods.get(i);
                // 如果列表中已经有此商品---更新数量
                if (returnGoodsMap.containsKey(bill.inventoryInDetailId)) {
                    returnGoods.get(i).num = bill.num + returnGoodsMap.get(bill.inventoryInDetailId).num;
                    returnGoods.get(i).price = returnGoodsMap.get(bill.inventoryInDetailId).price;
                    // Removing merged ids from the caller's map leaves only new items for the loop
                    // that follows.
                    returnGoodsMap.remove(bill.inventoryInDetailId);
                }
            }
            // 添加新增的商品
            for (Map.Entry<String, GoodsBillDetail> entry : returnGoodsMap.entrySet()) {
                returnGoods.add(entry.getValue());
            }
            goodsAdapter.notifyDataSetChanged();
        } else {
            // 添加新增的商品
            for (Map.Entry<String, GoodsBillDetail> entry : returnGoodsMap.entrySet()) {
                returnGoods.add(entry.getValue());
            }

            // 初始化商品列表
            initGoodsList();
        }

        //更新页面数量和价格
        refreshTotals();
    }

    /**
     * Builds the request from the current state. Supplier and pay type are copied only when set,
     * though confirmReturn already requires both.
     */
    public void submitReturn() {
        ReturnStoreRoomRequest request = new ReturnStoreRoomRequest();
        if (supplier != null) {
            request.supplierId = supplier.supplierId;
        }
        request.returnGoods = returnGoods;
        // Sends the totals last computed by refreshTotals or set by the discount dialog; they are
        // not recalculated here.
        request.total = totalAmount;
        request.paid = paidAmount;
        if (payType != null) {
            request.payType = payType.value;
        }
        request.remark = remarkInput.getText().toString();
        request.discount = discount;

        ReturnStoreRoomTask task = new ReturnStoreRoomTask(activity, new TaskListener<ResponseResult<Void>>() {

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                dismissProgressDialog();
                String showMsg = activity.getString(R.string.connection_fail);
                boolean isSuccess = false;
                if (result != null) {
                    showMsg = result.msg;
                    if (result.success) {
                        isSuccess = true;
                        Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
                        // On success a toast is shown and the screen closes; on failure the server
                        // msg or the connection-failure string is shown.
                        activity.finish();
                    }
                }

                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, showMsg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    public void setPayType(State payType) {
        // payType must be non-null, because getDesc is called on it straight away.
        this.payType = payType;
        payTypeText.setText(payType.getDesc());
    }

    public void setSupplier(SupplierDetail supplier) {
        // Shows the supplier name and reveals the credit row, filling it with the supplier's
        // credit value.
        this.supplier = supplier;
        supplierNameText.setText(supplier.supplierName);

        creditLayout.setVisibility(View.VISIBLE);
        creditText.setText(supplier.credit);
    }
}
