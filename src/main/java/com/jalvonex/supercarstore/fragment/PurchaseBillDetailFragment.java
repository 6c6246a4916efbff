/*
 * Shows one purchase bill fetched from the server as a list of its goods between a header and a
 * footer, and drives one action button whose role depends on the bill's state and the user's ACL
 * set. initView binds the views, then init reads the bill id and entry flag from the host
 * activity's intent and calls loadPurchaseDetail. A successful load stores the detail, hands it to
 * the callback given at construction, and refreshActions picks the button role and rebuilds the
 * list, header and footer. The button either confirms and submits a repurchase, which then reloads
 * the new bill, or passes location and zero-price checks before opening the stock-in screen, or
 * opens the payment screen. purchaseDetail, repurchaseMode and the zero-price counters are shared
 * between the load path and the click path.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import permission.UserSession;
import app.task2.AfreshPurchaseTask;
import app.task2.PurchaseDetailTask;
import app.util3.DateUtils;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.InventoryPurchaseBillDetailAct;
import com.jalvonex.supercarstore.model.AfreshPurchaseRequest;
import com.jalvonex.supercarstore.model.CheckDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.PurchaseBillGoods;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * The only constructor takes the listener, so the lint check that asks fragments for a no-argument
 * constructor is suppressed here.
 */
@SuppressLint("ValidFragment")
public class PurchaseBillDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = PurchaseBillDetailFragment.class.getSimpleName();
    /**
     * Host activity, cached in initView; used for intent extras, strings, inflation, toasts,
     * dialogs and navigation.
     */
    private Activity activity;
    private ListView listView;
    private Button actionButton;

    /**
     * Read from the intent extra "purchaseBillId"; after a successful repurchase it is replaced by
     * the new bill's id, so the following load fetches that bill.
     */
    private String purchaseBillId;
    /**
     * Last successfully loaded detail; null until the first load succeeds, and read by the click
     * handler and all the checks.
     */
    private PurchaseDetail purchaseDetail;
    /**
     * Rebuilt on every load by setupGoodsList rather than refilled.
     */
    private ViewHolderAdapter<PurchaseBillGoods> goodsAdapter;

    /**
     * Intent extra "isFromInventoryIndex", false when absent; only passed on to the stock-in and
     * payment screens.
     */
    private boolean fromInventoryIndex;
    /**
     * Set by refreshActions; while true the button submits a repurchase instead of stock-in or
     * payment.
     */
    private boolean repurchaseMode;
    /**
     * ACL set read once in init; an entry "169" unmasks prices in rows and in the footer, and a
     * null set masks them.
     */
    private Set<String> permissions;
    /**
     * Called with each successfully loaded detail; it is called without a null check, so it must
     * not be null.
     */
    private InventoryPurchaseBillDetailAct.PurchaseDetailListener callback;
    /**
     * zeroPriceCount and firstZeroPriceGoodsName are reset before each stock-in click, filled by
     * hasZeroPriceGoods and read by showZeroPriceConfirm to word the dialog.
     */
    private int zeroPriceCount;
    private String firstZeroPriceGoodsName = "";
    /**
     * The header and footer of the last load, taken off before the next load adds its own.
     */
    private View detailHeader, detailFooter;

    public PurchaseBillDetailFragment(InventoryPurchaseBillDetailAct.PurchaseDetailListener callback) {
        this.callback = callback;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_purchase_bill_detail;
    }

    @Override
    protected void initView(View view) {
        // The activity has to be cached before init, which reads its intent, and the views bound
        // before the listener is set on them.
        this.activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        actionButton = (Button) view.findViewById(R.id.button);
    }

    private void setListener() {
        actionButton.setOnClickListener(this);
    }

    /**
     * Public and also reached from onClick, so it re-reads the intent extras and the ACL set on
     * every reload, not only on first display.
     */
    public void init() {
        purchaseBillId = activity.getIntent().getStringExtra("purchaseBillId");
        fromInventoryIndex = activity.getIntent().getBooleanExtra("isFromInventoryIndex", false);
        permissions = UserSession.getAclSet();
        loadPurchaseDetail();
    }

    /**
     * Requests the detail of the current purchaseBillId, with a progress dialog shown before and
     * dismissed after. On success the result object is stored even when it is null; refreshActions
     * then does nothing, while the callback still receives it.
     */
    private void loadPurchaseDetail() {
        InventoryRequest inventoryRequest = new InventoryRequest();
        inventoryRequest.purchaseBillId = purchaseBillId;
        PurchaseDetailTask task = new PurchaseDetailTask(activity, new TaskListener<ResponseResult<PurchaseDetail>>() {

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... progresses) {

            }

            @Override
            public void onPostExecute(ResponseResult<PurchaseDetail> result) {
                dismissProgressDialog();
                boolean success = false;
                // The generic error text stays only when the result is null; otherwise the
                // server's msg replaces it, and the toast shows for any unsuccessful result.
                String msg = activity.getString(R.string.request_error);
                if (result != null) {
                    msg = result.msg;
                    success = result.success;
                    if (success) {
                        purchaseDetail = null;
                        purchaseDetail = result.resultObject;
                        callback.onDetailLoaded(purchaseDetail);
                        refreshActions(purchaseDetail);
                    }
                }
                if (!success) {
                    ToastUtils.showSampleToast(activity, msg);
                }
            }
        });
        task.setInventoryRequest(inventoryRequest);
        task.execute();
    }

    /**
     * Chooses the button's label, visibility and mode. An old bill in state "0" gets the
     * repurchase button, shown whatever the permissions. Otherwise state "0" shows 入库 only with
     * ACL entry "73", state "3" shows 采购付款 only with entry "365", and any other state hides it;
     * with no state option the button stays visible with its previous label. The goods list is
     * rebuilt last.
     */
    private void refreshActions(PurchaseDetail purchaseDetail) {
        if (purchaseDetail != null) {
            // This local set, fetched fresh from the session, gates the button; the field filled
            // in init gates prices.
            Set<String> permissions = UserSession.getAclSet();
            // Reads the field while the rest reads the parameter; the load callback assigns the
            // field before calling here, so both are the same object.
            if (this.purchaseDetail.isOldPurchaseBill
                    && purchaseDetail.purchaseBillStateOption != null
                    && "0".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
                // 旧采购单显示“重新采购”按钮
                actionButton.setVisibility(View.VISIBLE);
                repurchaseMode = true;
                actionButton.setText("重新采购");
            } else {
                repurchaseMode = false;
                // 新采购单显示动作按钮
                actionButton.setVisibility(View.VISIBLE);
                if (purchaseDetail.purchaseBillStateOption != null) {
                    if ("0".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText("入库");
                        if (permissions.contains("73")) {
                            actionButton.setVisibility(View.VISIBLE);
                        } else {
                            actionButton.setVisibility(View.GONE);
                        }
                    } else if ("3".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
                        actionButton.setText("采购付款");
                        if (permissions.contains("365")) {
                            actionButton.setVisibility(View.VISIBLE);
                        } else {
                            actionButton.setVisibility(View.GONE);
                        }
                    } else {
                        actionButton.setVisibility(View.GONE);
                    }
                }
            }
            setupGoodsList(purchaseDetail.purchaseBillGoods);
        }
    }

    /**
     * Clears the list's children, binds a new adapter over the bill's goods, then puts on a fresh
     * header and footer built from the field purchaseDetail.
     */
    private void setupGoodsList(ArrayList<PurchaseBillGoods> purchaseGoods) {
        listView.removeAllViewsInLayout();
        goodsAdapter = new ViewHolderAdapter<PurchaseBillGoods>(activity, purchaseGoods, R.layout.item_inventory_in_goods) {

            @Override
            public void convert(ViewHolder holder, PurchaseBillGoods item, int position) {
                LinearLayout llInventoryInItem = (LinearLayout) holder.findView(R.id.ll_inventory_in_item);
                ImageView ivArrow = (ImageView) holder.findView(R.id.iv_arrow);
                RemoteImageView rivThumbnail = (RemoteImageView) holder.findView(R.id.riv_thumbnail);
                ImageView rivThumbnailHoler = (RemoteImageView) holder.findView(R.id.riv_thumbnail_holder);
                TextView tvGoodsName = (TextView) holder.findView(R.id.tv_goods_name);
                TextView tvGoodsCode = (TextView) holder.findView(R.id.tv_goods_code);
                TextView tvGoodsPrice = (TextView) holder.findView(R.id.tv_goods_price);
                TextView tvGoodsCount = (TextView) holder.findView(R.id.tv_goods_count);
                TextView tvStateFlag = (TextView) holder.findView(R.id.tv_state_flag);
                LinearLayout llDiscountItem = (LinearLayout) holder.findView(R.id.ll_discount_item);
                TextView tvCarInfo = (TextView) holder.findView(R.id.tv_car_info);
                LinearLayout llCheckInfo = (LinearLayout) holder.findView(R.id.ll_check_info);
                TextView tvCheckInfo = (TextView) holder.findView(R.id.tv_check_info);
                // 采购折扣
                llDiscountItem.setVisibility(View.GONE);
                if (item.goods != null) {
                    // The placeholder drawable is shown first and then the URL load is started on
                    // the same view.
                    if (item.goods.thumbnail != null) {
                        rivThumbnail.setVisibility(View.VISIBLE);
                        rivThumbnailHoler.setVisibility(View.GONE);
                        rivThumbnail.showResource(R.drawable.timg);
                        rivThumbnail.loadUrl(item.goods.thumbnail);
                    } else {
                        rivThumbnailHoler.setVisibility(View.VISIBLE);
                        rivThumbnail.setVisibility(View.GONE);
                        rivThumbnail.setImageResource(R.drawable.timg);
                    }
                    // Names containing "</font>" go through HtmlTextUtils.highlightRedText; if
                    // that returns null, setText is skipped for this row.
                    if (!TextUtils.isEmpty(item.goods.goodsName) && item.goods.goodsName.contains("</font>")) {
                        SpannableString highlighText = HtmlTextUtils.highlightRedText(item.goods.goodsName);
                        if (highlighText != null) {
                            tvGoodsName.setText(highlighText);
                        }
                    } else {
                        tvGoodsName.setText(item.goods.goodsName);
                    }
                    tvGoodsCode.setText(item.goods.goodsCode);
                    // The arrow shows when either cloud id is non-empty.
                    if (!TextUtils.isEmpty(item.goods.cloudGoodsId) || !TextUtils.isEmpty(item.goods.cloudTagId)) {
                        ivArrow.setVisibility(View.VISIBLE);
                    } else {
                        ivArrow.setVisibility(View.GONE);
                    }
                } else {
                    // An item without goods gets the placeholder thumbnail and blank name and
                    // code.
                    rivThumbnail.setVisibility(View.GONE);
                    rivThumbnailHoler.setVisibility(View.VISIBLE);
                    tvGoodsCode.setText("");
                    tvGoodsName.setText("");
                    ivArrow.setVisibility(View.GONE);
                }
                // Unless the ACL set contains "169" the price reads "***"; a null set masks it
                // too.
                if (permissions == null || !permissions.contains("169")) {
                    tvGoodsPrice.setText("***");
                } else {
                    if (item.price != null) {
                        tvGoodsPrice.setText(item.price);
                    } else {
                        tvGoodsPrice.setText(item.price);
                    }
                }
                // Quantity is a number formatted through MoneyUtils.formatFloat, the same
                // formatter as the footer total.
                tvGoodsCount.setText(MoneyUtils.formatFloat(item.num));
                if (item.car != null) {
                    tvCarInfo.setVisibility(View.VISIBLE);
                    tvCarInfo.setText(item.car.carNumber);
                } else {
                    tvCarInfo.setVisibility(View.GONE);
                }
                // Old bills show the per-item state description and hide the location line; new
                // bills keep the flag's space (INVISIBLE) and show the location line.
                if (purchaseDetail != null && purchaseDetail.isOldPurchaseBill) {
                    tvStateFlag.setVisibility(View.VISIBLE);
                    llCheckInfo.setVisibility(View.GONE);
                    if (item.purchaseGoodsStateOption != null) {
                        tvStateFlag.setText(item.purchaseGoodsStateOption.desc);
                    } else {
                        tvStateFlag.setText("");
                    }
                } else {
                    tvStateFlag.setVisibility(View.INVISIBLE);
                    llCheckInfo.setVisibility(View.VISIBLE);
                    // With neither room nor location the prompt 选择出库库位 shows. Otherwise the text
                    // is room and location joined by "-": room "A" and location "3" give "A-3",
                    // room only gives "A", location only gives "-3", and a location with an empty
                    // name adds nothing.
                    if (item.storeRoom == null && item.location == null) {
                        tvCheckInfo.setText("选择出库库位");
                    } else {
                        StringBuffer sb = new StringBuffer();
                        if (item.storeRoom != null) {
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
                        tvCheckInfo.setText(sb.toString());
                    }
                }
            }
        };
        // The header and footer are added after the adapter is bound, each replacing the one from
        // the previous load.
        listView.setAdapter(goodsAdapter);
        addDetailHeader(purchaseDetail);
        addDetailFooter(purchaseDetail);
    }

    /**
     * Builds a new header on each load and fills each field only when its source value is present.
     */
    private void addDetailHeader(PurchaseDetail purchaseDetail) {
        View header = LayoutInflater.from(activity).inflate(R.layout.header_inventory_detail, null);
        TextView tv_supplier_name = (TextView) header.findViewById(R.id.tv_supplier_name);
        ImageView iv_old_purchase = (ImageView) header.findViewById(R.id.iv_old_purchase);
        TextView tvInvNumber = (TextView) header.findViewById(R.id.tv_inventory_number);
        TextView tvInvState = (TextView) header.findViewById(R.id.tv_inventory_state);
        TextView tv_bill_payment_state = (TextView) header.findViewById(R.id.tv_bill_payment_state);
        TextView tv_creator_name = (TextView) header.findViewById(R.id.tv_creator_name);
        TextView tv_create_date = (TextView) header.findViewById(R.id.tv_create_date);
        if (purchaseDetail.supplier != null) {
            tv_supplier_name.setText(purchaseDetail.supplier.supplierName);
        }
        if (purchaseDetail.purchaseBillCode != null) {
            tvInvNumber.setText(purchaseDetail.purchaseBillCode);
        }
        if (purchaseDetail.purchaseBillStateOption != null) {
            tvInvState.setText(purchaseDetail.purchaseBillStateOption.getDesc());
        }
        // Old bills show the old-bill badge and hide the payment state; new bills show the payment
        // state only when it exists, in the bg_black_tran_15 colour for value "0" and ivory_yellow
        // for any other value.
        if (purchaseDetail.isOldPurchaseBill) {
            iv_old_purchase.setVisibility(View.VISIBLE);
            tv_bill_payment_state.setVisibility(View.GONE);
        } else {
            iv_old_purchase.setVisibility(View.GONE);
            if (purchaseDetail.billRepaymentStateOption != null) {
                tv_bill_payment_state.setVisibility(View.VISIBLE);
                tv_bill_payment_state.setText(purchaseDetail.billRepaymentStateOption.getDesc());
                if ("0".equals(purchaseDetail.billRepaymentStateOption.getValue())) {
                    tv_bill_payment_state.setTextColor(activity.getResources().getColor(R.color.bg_black_tran_15));
                } else {
                    tv_bill_payment_state
                            .setTextColor(activity.getResources().getColor(R.color.ivory_yellow));
                }
            } else {
                tv_bill_payment_state.setVisibility(View.GONE);
            }
        }

        if (purchaseDetail.creator != null) {
            tv_creator_name.setText("创建人：" + purchaseDetail.creator.realName);
        }
        tv_create_date
                .setText("创建日期：" + DateUtils.formatDotDateFromDateTime(purchaseDetail.dateCreated));
        // Takes off the previous load's header before adding this one, so reloads keep a single
        // header; the field then holds the new view for the next reload.
        listView.removeHeaderView(detailHeader);
        listView.addHeaderView(detailHeader = header);
    }

    /**
     * Builds a new footer on each load with totals, payments, shipping, people, dates and the
     * cancel details.
     */
    private void addDetailFooter(PurchaseDetail purchaseDetail) {
        View footer = LayoutInflater.from(activity).inflate(R.layout.footer_purchase_detail, null);
        LinearLayout llInvGoods = (LinearLayout) footer.findViewById(R.id.ll_inventory_goods);
        TextView tvNumber = (TextView) footer.findViewById(R.id.tv_number_of_goods);
        TextView tvAmount = (TextView) footer.findViewById(R.id.tv_total_money);
        TextView tvAmountTotal = (TextView) footer.findViewById(R.id.tv_money_total);
        LinearLayout llPaymentType = (LinearLayout) footer.findViewById(R.id.ll_payment_type);
        TextView tvPaymentTypeDetail = (TextView) footer.findViewById(R.id.tv_payment_type_detail);
        LinearLayout llPaymentPerson = (LinearLayout) footer.findViewById(R.id.ll_payment_person);
        TextView tvPaymentPerson = (TextView) footer.findViewById(R.id.tv_payment_person);
        TextView tvPaymentTime = (TextView) footer.findViewById(R.id.tv_payment_time);
        LinearLayout llPaymentDate = (LinearLayout) footer.findViewById(R.id.ll_payment_date);
        LinearLayout llShippingCost = (LinearLayout) footer.findViewById(R.id.ll_shipping_cost);
        TextView tvShippingPayType = (TextView) footer.findViewById(R.id.tv_pay_type_shipping);
        TextView tvShippingCostDetail = (TextView) footer.findViewById(R.id.tv_shipping_cost_detail);
        TextView tvInvPerson = (TextView) footer.findViewById(R.id.tv_inv_person);
        TextView tvInvDate = (TextView) footer.findViewById(R.id.tv_inv_date);
        TextView tvRemark = (TextView) footer.findViewById(R.id.tv_remark);
        LinearLayout llSupplyNumber = (LinearLayout) footer.findViewById(R.id.ll_supply_number);
        TextView tvInStockPerson = (TextView) footer.findViewById(R.id.tv_in_stock_person);
        TextView tvInStockDate = (TextView) footer.findViewById(R.id.tv_in_stock_date);
        TextView tvSupplyNumber = (TextView) footer.findViewById(R.id.tv_supply_number);
        LinearLayout llCancelPerson = (LinearLayout) footer.findViewById(R.id.ll_cancel_person);
        TextView tvCancelPerson = (TextView) footer.findViewById(R.id.tv_cancel_person);
        TextView tvCancelTime = (TextView) footer.findViewById(R.id.tv_cancel_time);
        TextView tvCancelNote = (TextView) footer.findViewById(R.id.tv_cancel_note);
        // Quantities are summed as floats, so items of 2 and 1.5 give 3.5, shown as 共 + formatted
        // sum + 件.
        if (purchaseDetail.purchaseBillGoods != null) {
            llInvGoods.setVisibility(View.VISIBLE);
            float goodsCount = 0;
            for (PurchaseBillGoods eachGoods : purchaseDetail.purchaseBillGoods) {
                goodsCount += eachGoods.num;
            }
            tvNumber.setText("共" + MoneyUtils.formatFloat(goodsCount) + "件");
            // With ACL entry "169", paid is the main amount and total is drawn struck through;
            // OR-ing the strike flag keeps the paint's other flags. Total is hidden when paid
            // equals it, so only a discounted bill shows both. Without the entry the amount reads
            // "¥***" and total is hidden.
            if (permissions != null && permissions.contains("169")) {
                if (purchaseDetail.paid != null) {
                    tvAmountTotal.setText("¥" + purchaseDetail.paid);
                } else {
                    tvAmountTotal.setText("");
                }
                if (purchaseDetail.total != null) {
                    tvAmount.getPaint().setAntiAlias(true);
                    tvAmount.getPaint().setFlags(tvAmount.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvAmount.setText("¥" + purchaseDetail.total);
                }
                if (purchaseDetail.paid != null && purchaseDetail.paid.equals(purchaseDetail.total)) {
                    tvAmount.setVisibility(View.GONE);
                } else {
                    tvAmount.setVisibility(View.VISIBLE);
                }
            } else {
                tvAmountTotal.setText("¥***");
                tvAmount.setVisibility(View.GONE);
            }
        } else {
            llInvGoods.setVisibility(View.GONE);
        }
        List<CheckDetail> checkDetails = purchaseDetail.checkDetails;
        // One line per check, as "(description) ¥price", joined by newlines with none after the
        // last. Two checks give "(A) ¥50" and "(B) ¥30" on two lines; a check with neither option
        // nor custom type gives " ¥30".
        if (checkDetails != null && checkDetails.size() > 0) {
            llPaymentType.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < purchaseDetail.checkDetails.size(); i++) {
                CheckDetail eachCheck = purchaseDetail.checkDetails.get(i);
                String desc = "";
                // 展示自定义收款方式
                if (eachCheck.payTypeOption != null
                        && !"53".equals(eachCheck.payTypeOption.getValue())) {
                    desc = "(" + eachCheck.payTypeOption.getDesc() + ")";
                } else if (eachCheck.customPayType != null) {
                    desc = "(" + eachCheck.customPayType.name + ")";
                }
                String money = " ¥" + eachCheck.price;
                if (i != purchaseDetail.checkDetails.size() - 1) {
                    sb.append(desc + money + "\n");
                } else {
                    sb.append(desc + money);
                }
            }
            tvPaymentTypeDetail.setText(sb.toString());
        } else {
            llPaymentType.setVisibility(View.GONE);
        }
        // The payer and pay-date rows are only switched on here, never off, so their hidden state
        // comes from the layout.
        if (purchaseDetail.payUser != null) {
            llPaymentPerson.setVisibility(View.VISIBLE);
            tvPaymentPerson.setText(purchaseDetail.payUser.realName);
        }
        if (!TextUtils.isEmpty(purchaseDetail.payTime)) {
            llPaymentDate.setVisibility(View.VISIBLE);
            tvPaymentTime.setText(purchaseDetail.payTime);
        }
        // Both shipping blocks share the same condition and the second overwrites the first, so
        // what shows is the pay type description without brackets and "¥" followed by the shipping
        // value.
        if (!TextUtils.isEmpty(purchaseDetail.shipping)) {
            llShippingCost.setVisibility(View.VISIBLE);
            if (purchaseDetail.shippingPayTypeOption != null) {
                tvShippingPayType
                        .setText("(" + purchaseDetail.shippingPayTypeOption.getDesc() + ")");
            }
            tvShippingCostDetail.setText(purchaseDetail.shipping);
        }
        if (!TextUtils.isEmpty(purchaseDetail.shipping)) {
            if (purchaseDetail.shippingPayTypeOption != null) {
                tvShippingPayType.setText(purchaseDetail.shippingPayTypeOption.getDesc());
            }
            tvShippingCostDetail.setText("¥" + purchaseDetail.shipping);
        }
        if (purchaseDetail.purchaseUser != null) {
            tvInvPerson.setText(purchaseDetail.purchaseUser.realName);
        }
        if (purchaseDetail.purchaseTime != null) {
            tvInvDate.setText(DateUtils.formatDotDateFromDateTime(purchaseDetail.purchaseTime));
        }
        tvRemark.setText(purchaseDetail.remark);
        // The supply bill code row shows only in states "3" and "4".
        if (purchaseDetail.purchaseBillStateOption != null
                && ("3".equals(purchaseDetail.purchaseBillStateOption.getValue())
                || "4".equals(purchaseDetail.purchaseBillStateOption.getValue()))) {
            llSupplyNumber.setVisibility(View.VISIBLE);
            tvSupplyNumber.setText(purchaseDetail.supplyBillCode);
        } else {
            llSupplyNumber.setVisibility(View.GONE);
        }
        if (purchaseDetail.inventoryInUser != null) {
            tvInStockPerson.setText(purchaseDetail.inventoryInUser.realName);
        }
        tvInStockDate.setText(purchaseDetail.inventoryInDate);
        // The cancel row shows only in state "2", while its fields below are filled in every
        // state.
        if (purchaseDetail.purchaseBillStateOption != null
                && "2".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
            llCancelPerson.setVisibility(View.VISIBLE);
        } else {
            llCancelPerson.setVisibility(View.GONE);
        }
        if (purchaseDetail.cancelTime != null) {
            tvCancelTime.setText(purchaseDetail.cancelTime);
        }
        if (purchaseDetail.cancelUser != null) {
            tvCancelPerson.setText(purchaseDetail.cancelUser.realName);
        }
        tvCancelNote.setText(purchaseDetail.cancelReason);
        // Same replace-then-add step as the header, keeping one footer across reloads.
        listView.removeFooterView(detailFooter);
        listView.addFooterView(detailFooter = footer);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_action_record:
                init();
                break;
            case R.id.button:
                // Repurchase mode takes precedence over the state checks.
                if (repurchaseMode) {
                    showRepurchaseConfirm();
                    return;
                }
                if (purchaseDetail != null && purchaseDetail.purchaseBillStateOption != null) {
                    if ("0".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
                        // 入库
                        if (!allGoodsLocated()) {
                            ToastUtils.showSampleToast(activity, "有部分商品未设置入库库位，无法进行入库");
                            return;
                        }
                        // The counters are reset here because hasZeroPriceGoods only increments
                        // them; without the reset a second click would count twice.
                        zeroPriceCount = 0;
                        firstZeroPriceGoodsName = "";
                        // Zero-priced goods route through a confirm dialog whose confirm opens the
                        // same stock-in screen as the direct path below.
                        if (hasZeroPriceGoods()) {
                            showZeroPriceConfirm("入库");
                            return;
                        }
                        ActivityNavigator.openInventoryIn(activity, purchaseDetail, null,
                                fromInventoryIndex);
                        break;
                    } else if ("3".equals(purchaseDetail.purchaseBillStateOption.getValue())) {
                        // 采购付款
                        ActivityNavigator.openPurchasePay(activity, purchaseDetail, fromInventoryIndex);
                        break;
                    }
                }
                // Any other state, or no loaded detail, does nothing.
                break;
        }
    }

    /**
     * Copies the loaded bill's fields into a repurchase request, after filling each goods entry's
     * goodsId from its nested goods.
     */
    private void submitRepurchase() {
        AfreshPurchaseRequest request = new AfreshPurchaseRequest();
        if (purchaseDetail != null) {
            request.purchaseBillId = purchaseDetail.purchaseBillId;
        }
        request.paid = purchaseDetail.paid;
        request.total = purchaseDetail.total;
        request.discount = purchaseDetail.discount;
        request.purchaseBillGoods = fillGoodsIds(purchaseDetail.purchaseBillGoods);
        if (purchaseDetail.purchaseTypeOption != null) {
            request.purchaseType = purchaseDetail.purchaseTypeOption.getValue();
        }
        if (purchaseDetail.purchaseUser != null) {
            request.purchaseUserId = purchaseDetail.purchaseUser.userId;
        }
        request.purchaseTime = purchaseDetail.purchaseTime;
        request.shipping = purchaseDetail.shipping;
        if (purchaseDetail.supplier != null) {
            request.supplierId = purchaseDetail.supplier.supplierId;
        }
        request.remark = purchaseDetail.remark;

        AfreshPurchaseTask task = new AfreshPurchaseTask(activity,
                new TaskListener<ResponseResult<PurchaseDetail>>() {

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onProgressUpdate(String... progresses) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<PurchaseDetail> result) {
                        dismissProgressDialog();
                        boolean success = false;
                        String msg = activity.getString(R.string.request_error);
                        if (result != null) {
                            msg = result.msg;
                            success = result.success;
                            // A successful result with an object switches purchaseBillId to the
                            // returned bill, hides the button until the reload's refreshActions
                            // decides again, posts a refresh_inventory_manager_action event on the
                            // default EventBus, and reloads. A successful result without an object
                            // does none of this and shows no toast.
                            if (success) {
                                if (result.resultObject != null) {
                                    purchaseBillId = result.resultObject.purchaseBillId;
                                    actionButton.setVisibility(View.GONE);
                                    EventMessage message = new EventMessage();
                                    message.setAction("refresh_inventory_manager_action");
                                    EventBus.getDefault().post(message);
                                    loadPurchaseDetail();
                                }
                            }
                        }
                        if (!success) {
                            ToastUtils.showSampleToast(activity, msg);
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Builds a new dialog on every call; confirm submits the repurchase and cancel does nothing.
     */
    public void showRepurchaseConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog<>(this.activity,
                new ConfirmDialog.ConfirmListener<Void>() {

                    @Override
                    public void onConfirm(Void... params) {
                        submitRepurchase();
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }, new Void[0]);
        confirmDialog.setMessage("点确定重新采购，将作废旧版单据，生成新版采购单");
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Generic confirm dialog with a custom message and button label; confirm opens the stock-in
     * screen with the loaded detail, and here it is used only for the zero-price warning.
     */
    public void showConfirmDialog(String message, String confirmText) {
        ConfirmDialog confirmDialog = new ConfirmDialog<>(this.activity,
                new ConfirmDialog.ConfirmListener<Void>() {

                    @Override
                    public void onConfirm(Void... params) {
                        ActivityNavigator.openInventoryIn(activity, purchaseDetail, null,
                                fromInventoryIndex);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                }, new Void[0]);
        confirmDialog.setMessage(message);
        confirmDialog.setConfirmText(confirmText);
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Counts goods whose non-empty price parses to 0 with Float.valueOf, so "0" and "0.00" both
     * count and empty or null prices are skipped. Prices "0", "12" and "0.0" give a count of 2.
     * The first counted item's name is kept, or stays "" if it has no goods. The caller must reset
     * the counters first.
     */
    private boolean hasZeroPriceGoods() {
        boolean flag = false;
        if (purchaseDetail.purchaseBillGoods != null && purchaseDetail.purchaseBillGoods.size() > 0) {
            for (PurchaseBillGoods goods : purchaseDetail.purchaseBillGoods) {
                if (!TextUtils.isEmpty(goods.price) && Float.valueOf(goods.price) == 0) {
                    flag = true;
                    zeroPriceCount++;
                    if (zeroPriceCount == 1 && goods.goods != null) {
                        firstZeroPriceGoodsName = goods.goods.goodsName;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * A count of 3 with first name X gives 【X】 等3种商品的采购价为0… and a count of 1 gives the single-item
     * wording.
     */
    private void showZeroPriceConfirm(String confirmText) {
        String message;
        if (zeroPriceCount > 1) {
            message = "【" + firstZeroPriceGoodsName + "】 等" + zeroPriceCount + "种商品的采购价为0，请确认是否继续入库？";
        } else {
            message = "【" + firstZeroPriceGoodsName + "】 的采购价为0，请确认是否继续入库？";
        }
        showConfirmDialog(message, confirmText);
    }

    /**
     * Changes the entries in place and returns the same list; a null or empty list comes back as
     * it is.
     */
    private List<PurchaseBillGoods> fillGoodsIds(List<PurchaseBillGoods> goodsList) {
        if (null != goodsList && goodsList.size() > 0) {
            for (PurchaseBillGoods goods : goodsList) {
                if (goods.goods != null) {
                    goods.goodsId = goods.goods.goodsId;
                }
            }
        }
        return goodsList;
    }

    /**
     * False with no loaded detail and true for a null or empty goods list; an item passes if it
     * has a room or a location, either one being enough.
     */
    private boolean allGoodsLocated() {
        if (purchaseDetail == null) {
            return false;
        }
        if (purchaseDetail.purchaseBillGoods != null && purchaseDetail.purchaseBillGoods.size() > 0) {
            for (PurchaseBillGoods goods : purchaseDetail.purchaseBillGoods) {
                if (goods.storeRoom == null && goods.location == null) {
                    return false;
                }
            }
        }
        return true;
    }
}
