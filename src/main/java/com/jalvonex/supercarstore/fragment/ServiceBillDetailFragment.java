/*
 * Shows one service bill taken from the host Activity's intent and lets a permitted user edit
 * prices and quantities or remove goods lines, then hands the edited bill back as the Activity
 * result. init reads the intent extras and calls loadBill, which draws one row per service or
 * goods line and fills in the totals. Every row action changes serviceBillDetail in place, adjusts
 * the material stock map, and then calls refreshBillView, which clears both containers and redraws
 * everything. On confirm, saveAndExit gives quantities back to the card for removed card goods,
 * attaches the stock map to the bill and returns it with RESULT_OK.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceRequest;
import com.jalvonex.supercarstore.model.QueryLastBuyerPriceResult;
import com.jalvonex.supercarstore.model.ReceptionComsuptionItem;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.InventoryLimitDialog;
import com.jalvonex.supercarstore.view.dialog.ProductEditDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import permission.UserSession;
import app.task2.LastBuyerPriceTask;
import app.util3.HtmlTextUtils;
import app.util3.MoneyUtils;

/**
 * The fragment itself handles only the confirm button's click; each row's icons get their own
 * anonymous listeners in addGoodsView and addServiceView.
 */
@SuppressLint("ValidFragment")
public class ServiceBillDetailFragment extends BaseProgressFragment implements
        View.OnClickListener {
    private static final String TAG = ServiceBillDetailFragment.class
            .getSimpleName();
    private Activity hostActivity;
    private LinearLayout ll_service, ll_service_items;
    private LinearLayout ll_product, ll_goods;
    private Button btnComfirm;
    private ServiceBillDetail serviceBillDetail;
    private State state;
    private TextView tvService, tvModifyPrice, tvTotal;
    private String carId;
    public boolean edited;
    /**
     * Set to true as soon as a row icon is clicked, before any dialog is confirmed, so a cancelled
     * dialog still counts; onClick reads it to choose between returning a result and just
     * finishing.
     */
    public boolean hasChanges;
    /**
     * Card-backed goods lines that removeBillGoods took out of the bill; saveAndExit walks this
     * list to reset each counted card item's remaining quantity.
     */
    private ArrayList<GoodsBillDetail> removedCardGoods = new ArrayList<GoodsBillDetail>();

    @Override
    protected int getContentView() {
        return R.layout.fragment_service_dessert;
    }

    @Override
    protected void initView(View view) {
        // Every inflater, dialog, toast and intent read below uses hostActivity, so it must be set
        // before init runs.
        hostActivity = getActivity();
        findViews(view);
        setListener();
        // Views must be found before init fills them, and listeners are attached first so the
        // confirm button works as soon as it is shown.
        init();

    }

    private void findViews(View view) {
        ll_service = (LinearLayout) view.findViewById(R.id.ll_service);
        ll_service_items = (LinearLayout) view
                .findViewById(R.id.ll_service_items);
        ll_product = (LinearLayout) view.findViewById(R.id.ll_product);
        ll_goods = (LinearLayout) view.findViewById(R.id.ll_goods);
        tvService = (TextView) view.findViewById(R.id.tvService);
        tvModifyPrice = (TextView) view.findViewById(R.id.tvModifyPrice);
        tvTotal = (TextView) view.findViewById(R.id.tvBillTotal);
        btnComfirm = (Button) view.findViewById(R.id.btnComfirm);
    }

    /**
     * 查询最近进价，然后弹出改价对话框
     */
    private void queryLastBuyerPrice(final String type, final String addId,
                                     final String price, final float num, final float discount,
                                     final String total) {
        // The item type is "0" for a goods line and "1" for the service itself, as the row click
        // handlers pass it; carId is sent only when the intent supplied one.
        QueryLastBuyerPriceRequest request = new QueryLastBuyerPriceRequest();
        request.itemType = type;
        request.itemId = addId;
        if (carId != null) {
            request.carId = carId;
        }
        // The progress dialog is shown before the request and dismissed after it; the server's
        // last buying price is handed to showPriceDialog when item is present, e.g. a
        // lastBuyerPrice of "12.5" is filled in beside the current price, quantity, discount and
        // total.
        final LastBuyerPriceTask task = new LastBuyerPriceTask(hostActivity,
                new TaskListener<ResponseResult<QueryLastBuyerPriceResult>>() {
                    @Override
                    public void onProgressUpdate(String... params) {
                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<QueryLastBuyerPriceResult> result) {
                        dismissProgressDialog();
                        String msg = hostActivity.getString(R.string.receive_data_fail);
                        boolean success = false;
                        // A null result shows a message and opens the dialog with an empty last
                        // buying price. A success with a null resultObject opens none.
                        if (result == null) {
                            Toast.makeText(hostActivity, msg, Toast.LENGTH_SHORT).show();
                            showPriceDialog(type, addId, price, num, discount, total, "");
                        }
                        if (result != null) {
                            success = result.success;
                            if (success) {
                                if (result.resultObject != null) {
                                    QueryLastBuyerPriceResult queryLastBuyerPriceResult = result.resultObject;
                                    if (queryLastBuyerPriceResult != null) {
                                        if (queryLastBuyerPriceResult.item != null) {
                                            showPriceDialog(type, addId, price,
                                                    num, discount, total,
                                                    queryLastBuyerPriceResult.item.lastBuyerPrice);
                                        } else {
                                            showPriceDialog(type, addId, price,
                                                    num, discount, total, "");
                                        }
                                    }
                                }
                            }
                            // A failed response still opens the edit dialog, with an empty last
                            // buying price and, unlike the null case, no toast.
                            if (!success) {
                                showPriceDialog(type, addId,
                                        price, num, discount, total, "");
                            }
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 刷新账单信息
     */
    private void refreshBillView() {
        // Rows are never updated one by one: both containers are emptied and rebuilt from
        // serviceBillDetail, so any edit must change the model before calling this. loadBill also
        // reloads materialGoodsMap from the bill.
        ll_goods.removeAllViewsInLayout();
        ll_service_items.removeAllViewsInLayout();
        loadBill(serviceBillDetail);
    }

    /**
     * 移除材料分布缓存的地图信息
     */
    private void removeMaterialGood(String goodsId) {
        // Removes the first entry whose goods has this id; the loop breaks right after the removal
        // so iteration never continues over the changed HashMap. Entries with no goods are
        // skipped.
        for (Map.Entry<String, MaterialGood> entry : materialGoodsMap
                .entrySet()) {
            MaterialGood materialGood = entry.getValue();
            GoodsBillDetail goodsBillDetail = materialGood.goods;
            if (goodsBillDetail != null
                    && goodsBillDetail.goodsId.equals(goodsId)) {
                materialGoodsMap.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * 移除商品属性
     *
     * @param byCardGoodsId 是否通过卡项id进行移除
     * @param goodsId       对应的id
     */
    private void removeBillGoods(boolean byCardGoodsId, String goodsId) {
        // Only the first match is removed. In card mode the line is matched by cardGoodsId and
        // recorded in removedCardGoods; otherwise goodsId must match and the line must have no
        // cardGoodsId, so a plain line and a card line of the same product are kept apart. The
        // view is refreshed even when nothing matched.
        if (serviceBillDetail.billGoods != null
                && serviceBillDetail.billGoods.size() > 0) {
            for (int i = 0; i < serviceBillDetail.billGoods.size(); i++) {
                if (byCardGoodsId) {
                    if (goodsId.equals(serviceBillDetail.billGoods.get(i).cardGoodsId)) {
                        removedCardGoods.add(serviceBillDetail.billGoods.get(i));
                        serviceBillDetail.billGoods.remove(i);
                        break;
                    }
                } else {
                    if (goodsId.equals(serviceBillDetail.billGoods.get(i).goodsId)
                            && TextUtils.isEmpty(serviceBillDetail.billGoods.get(i).cardGoodsId)) {
                        serviceBillDetail.billGoods.remove(i);
                        break;
                    }
                }
            }
        }
        refreshBillView();
    }

    /**
     * 商品被删除后需要重新矫正材料分布
     */
    private void restoreMaterialStock(GoodsBillDetail goodsBill) {
        // The null check must come first because hasMaterialGood iterates the map. When called
        // from the row handler, refreshBillView has already reloaded materialGoodsMap from the
        // bill, so this works on the bill's own map.
        if (materialGoodsMap == null || !hasMaterialGood(goodsBill)) {
            return;
        }
        // Returns the bill line's own goodsId when a stored material entry holds the same goods,
        // or an empty string when none does.
        String goodsId = findMatchingGoodsId(goodsBill);

        if (TextUtils.isEmpty(goodsId))
            return;

        MaterialGood materialGood = findMaterialGood(goodsId);

        if (materialGood == null)
            return;

        float materialGoodNum = materialGood.num;
        float goodNumInBill = goodsBill.num;
        float pickedNum = materialGood.pickedNum;

        if (materialGoodNum - goodNumInBill > pickedNum) {
            materialGood.num = materialGoodNum - goodNumInBill;
        } else {
            materialGood.num = pickedNum;
        }

        // An entry whose count reaches 0, which happens only when pickedNum is 0 as well, is
        // dropped; otherwise it is stored under the line's goodsId key.
        if (materialGood.num == 0) {
            removeMaterialGood(goodsId);
        } else {
            materialGoodsMap.put(goodsBill.goodsId, materialGood);
        }
    }

    /**
     * The price, discount and total parameters only prefill the dialog; onConfirm receives the
     * user's values through its own parameters of the same names.
     */
    private void showPriceDialog(final String type, final String addId, String price, final float num, float discount, final String total, String lastBuyerPrice) {
        final ProductEditDialog dialog = new ProductEditDialog(hostActivity);
        dialog.setCallback(new ProductEditDialog.OnProductEditListener() {
            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(String price, float num, float discount, String total) {
                // For a goods line, only the first plain line with this goodsId and no cardGoodsId
                // is updated, and its quantity change is passed on to the material stock. For the
                // service, price, quantity, discount and total are written onto the bill with no
                // stock change. Any other type changes nothing but still redraws.
                if ("0".equals(type)) {
                    if (serviceBillDetail.billGoods != null
                            && serviceBillDetail.billGoods.size() > 0) {
                        for (int i = 0; i < serviceBillDetail.billGoods.size(); i++) {
                            if (addId.equals(serviceBillDetail.billGoods.get(i).goodsId)
                                    && TextUtils.isEmpty(serviceBillDetail.billGoods.get(i).cardGoodsId)) {
                                float oldNum = serviceBillDetail.billGoods.get(i).num;
                                serviceBillDetail.billGoods.get(i).price = price;
                                serviceBillDetail.billGoods.get(i).num = num;
                                serviceBillDetail.billGoods.get(i).discount = discount;
                                serviceBillDetail.billGoods.get(i).total = total;
                                adjustMaterialStock(oldNum,
                                        serviceBillDetail.billGoods.get(i));
                                break;
                            }
                        }
                    }
                } else if ("1".equals(type)) {
                    serviceBillDetail.price = price;
                    serviceBillDetail.num = num;
                    serviceBillDetail.discount = discount;
                    serviceBillDetail.total = total;
                }
                refreshBillView();
                dialog.dismiss();
            }
        });
        dialog.fillData(price, num, discount, total, lastBuyerPrice);
        dialog.show();
    }

    private void showQuantityDialog(final String type, final String cardId, final String cardGoodsId, float num, final float localPreNum, final TextView numView) {
        // Computed once when the dialog opens and used both to configure it and to decide whether
        // the card's remaining count is updated on confirm.
        final boolean isNumCountless = isCountlessItem(cardId, cardGoodsId);
        // Kept in a field because both callbacks dismiss the dialog through it.
        quantityDialog = new InventoryLimitDialog(hostActivity, new InventoryLimitDialog.LimitCallback() {

            @Override
            public void onConfirm(float value) {
                // The clicked row's number is updated at once, although refreshBillView below
                // redraws every row from the model anyway.
                numView.setText(value + "");
                if ("0".equals(type)) {
                    if (serviceBillDetail.billGoods != null
                            && serviceBillDetail.billGoods.size() > 0) {
                        for (int i = 0; i < serviceBillDetail.billGoods.size(); i++) {
                            // Card goods lines are matched by cardGoodsId alone; the old quantity
                            // is captured before the new value is written so adjustMaterialStock
                            // can apply the difference.
                            if (cardGoodsId.equals(serviceBillDetail.billGoods
                                    .get(i).cardGoodsId)) {
                                float oldNum = serviceBillDetail.billGoods
                                        .get(i).num;
                                serviceBillDetail.billGoods.get(i).num = value;
                                adjustMaterialStock(oldNum,
                                        serviceBillDetail.billGoods.get(i));
                                break;
                            }
                        }
                    }
                } else if ("1".equals(type)) {
                    serviceBillDetail.num = value;
                }
                // For counted card items the card's remaining count in
                // BillGoodsServiceDetailFragment moves from localPreNum to the new value;
                // countless items are left alone.
                if (!isNumCountless) {
                    BillGoodsServiceDetailFragment.updateCardItemLeftNum(cardId, cardGoodsId, localPreNum, value);
                }
                refreshBillView();
                quantityDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                quantityDialog.dismiss();
            }
        });

        // The current quantity, the countless flag and localPreNum are passed to the dialog before
        // it is shown.
        quantityDialog.show2(num, isNumCountless, localPreNum);

        quantityDialog.show();
    }

    /**
     * Each section header and its container are shown only while the container holds rows; goods
     * rows go into ll_goods whether or not a service row exists.
     */
    private void updateContainerVisibility() {
        if (ll_service_items.getChildCount() > 0) {
            ll_service.setVisibility(View.VISIBLE);
            ll_service_items.setVisibility(View.VISIBLE);
        } else {
            ll_service.setVisibility(View.GONE);
            ll_service_items.setVisibility(View.GONE);
        }
        if (ll_goods.getChildCount() > 0) {
            ll_product.setVisibility(View.VISIBLE);
            ll_goods.setVisibility(View.VISIBLE);
        } else {
            ll_product.setVisibility(View.GONE);
            ll_goods.setVisibility(View.GONE);
        }
    }

    private void adjustMaterialStock(float oldNum, GoodsBillDetail goodsBillDetail) {
        float differ = goodsBillDetail.num - oldNum;
        if (materialGoodsMap != null
                && materialGoodsMap.containsKey(goodsBillDetail.goodsId)) {
            MaterialGood materialGood = materialGoodsMap
                    .get(goodsBillDetail.goodsId);

            float materialGoodNum = materialGood.num;
            float pickedNum = materialGood.pickedNum;
            if (materialGoodNum + differ > pickedNum) {
                materialGood.num = materialGoodNum + differ;
            } else {
                materialGood.num = pickedNum;
            }
            materialGoodsMap.put(goodsBillDetail.goodsId, materialGood);
        }
    }

    /**
     * Two figures are shown: the struck-through undiscounted sum of price times quantity over the
     * service and every goods line, card lines included, and the sum of the totals. Example:
     * service price "100", num 1, total "90" with one goods line price "20", num 2, total "40"
     * gives 140 and 130.
     */
    private void updateTotals() {
        if (serviceBillDetail == null) {
            tvModifyPrice.setText("0");
            tvTotal.setText("0");
            return;
        }
        String total = "0";
        String modifyPrice = "0";

        if (serviceBillDetail.price != null) {
            modifyPrice = MoneyUtils.multiply(serviceBillDetail.price,
                    "" + serviceBillDetail.num);
        }

        if (serviceBillDetail.billGoods != null
                && serviceBillDetail.billGoods.size() > 0) {
            for (GoodsBillDetail goodsBillDetail : serviceBillDetail.billGoods) {
                String goodModifyPrice = MoneyUtils.multiply(goodsBillDetail.price,
                        "" + goodsBillDetail.num);
                modifyPrice = MoneyUtils.add(modifyPrice, goodModifyPrice);
            }
        }

        // 卡项服务不计入实收金额
        if (TextUtils.isEmpty(serviceBillDetail.cardServiceItemId)
                && serviceBillDetail.total != null) {
            total = serviceBillDetail.total;
        }


        if (serviceBillDetail.billGoods != null
                && serviceBillDetail.billGoods.size() > 0) {
            for (GoodsBillDetail goodsBillDetail : serviceBillDetail.billGoods) {
                if (!TextUtils.isEmpty(goodsBillDetail.cardGoodsId)) {
                    // Card goods lines add nothing to the total.
                    total = MoneyUtils.add(total, "0");
                } else {
                    if (goodsBillDetail.total != null) {
                        total = MoneyUtils.add(total, goodsBillDetail.total);
                    }
                }
            }
        }

        tvModifyPrice.getPaint().setAntiAlias(true);
        // The strike-through flag is OR-ed into the paint's existing flags, so the other paint
        // flags are kept.
        tvModifyPrice.getPaint().setFlags(tvModifyPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tvModifyPrice.setText(modifyPrice);
        tvTotal.setText(total);

        // Must run after both texts are set, because updateTotalVisibility compares the displayed
        // strings.
        updateTotalVisibility();
    }

    /**
     * Builds one goods row, tags it with its line, wires its icons and appends it to ll_goods.
     */
    private void addGoodsView(final GoodsBillDetail goodsBillDetail) {
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        final View view = inflater.inflate(R.layout.item_order_detail, null);
        view.setTag(goodsBillDetail);
        final ImageView ivIcon;
        TextView tvName;
        final ImageView ivDel;
        TextView tvGoodsCodeLabel;
        TextView tvGoodsCode;
        LinearLayout ll_price;
        TextView tvOriginPrice;
        LinearLayout ll_discount;
        TextView tvDiscount;
        final TextView tvNum;
        TextView tvMemberCardLabel;
        LinearLayout ll_num;
        TextView tvAmount;
        TextView tvTotal;
        ImageView ivEdit;

        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        tvName = (TextView) view.findViewById(R.id.tvName);
        ivDel = (ImageView) view.findViewById(R.id.ivDel);
        tvGoodsCodeLabel = (TextView) view.findViewById(R.id.tvGoodsCodeLabel);
        tvGoodsCode = (TextView) view.findViewById(R.id.tvGoodsCode);
        ll_price = (LinearLayout) view.findViewById(R.id.ll_price);
        tvOriginPrice = (TextView) view.findViewById(R.id.tvOriginPrice);
        ll_discount = (LinearLayout) view.findViewById(R.id.ll_discount);
        tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
        tvNum = (TextView) view.findViewById(R.id.tvNum);
        tvMemberCardLabel = (TextView) view
                .findViewById(R.id.tvMemberCardLabel);
        ll_num = (LinearLayout) view.findViewById(R.id.ll_num);
        tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        tvTotal = (TextView) view.findViewById(R.id.tvTotal);
        ivEdit = (ImageView) view.findViewById(R.id.ivEdit);

        // Card lines hide price and discount (INVISIBLE keeps their space) and the quantity block,
        // and show the card name instead.
        if (!TextUtils.isEmpty(goodsBillDetail.cardGoodsId)) {
            ivIcon.setVisibility(View.VISIBLE);
            ll_price.setVisibility(View.INVISIBLE);
            ll_discount.setVisibility(View.INVISIBLE);
            ll_num.setVisibility(View.GONE);
            tvMemberCardLabel.setVisibility(View.VISIBLE);
            tvMemberCardLabel.setText(goodsBillDetail.cardName);
        } else {
            ll_price.setVisibility(View.VISIBLE);
            ll_discount.setVisibility(View.VISIBLE);
            ll_num.setVisibility(View.VISIBLE);
            tvMemberCardLabel.setVisibility(View.GONE);
            // A plain line that carries a card id still shows the card icon.
            if (!TextUtils.isEmpty(goodsBillDetail.cardId)) {
                ivIcon.setVisibility(View.VISIBLE);
            } else {
                ivIcon.setVisibility(View.GONE);
            }
            tvOriginPrice.setText(goodsBillDetail.price);
            // Discount text appears only when the discount is above 0.
            tvDiscount.setText(goodsBillDetail.discount > 0 ? MoneyUtils
                    .formatDiscount(goodsBillDetail.discount) : "");
            tvTotal.setText(goodsBillDetail.total);
        }

        tvGoodsCodeLabel.setText("商品编码：");
        if (!TextUtils.isEmpty(goodsBillDetail.goodsCode)) {
            tvGoodsCode.setText(goodsBillDetail.goodsCode);
        } else {
            tvGoodsCode.setText("");
        }

        // A name containing "</font>" is rendered as HTML spans; if that returns null the name
        // view is left as inflated.
        if (!TextUtils.isEmpty(goodsBillDetail.goodsName)
                && goodsBillDetail.goodsName.contains("</font>")) {
            SpannableString sp = HtmlTextUtils.fromHtml(goodsBillDetail.goodsName);
            if (sp != null) {
                tvName.setText(sp);
            }
        } else {
            tvName.setText(goodsBillDetail.goodsName);
        }

        StringBuilder builder = new StringBuilder();
        // The quantity is formatted and followed by the unit in brackets when one is set, e.g. 2
        // with unit "L" becomes the formatted 2 followed by "(L)".
        builder.append(MoneyUtils.formatNumber(Float.valueOf(goodsBillDetail.num)));

        if (goodsBillDetail.unit != null && goodsBillDetail.unit.length() > 0) {
            builder.append("(" + goodsBillDetail.unit + ")");
        }

        tvNum.setText(builder.toString());
        // Written again outside the branch above, so card lines also show their total.
        tvTotal.setText(goodsBillDetail.total);

        Set<String> userRights = UserSession.getUserRights();

        // The edit and delete icons appear only when the state value is "0" and the user rights
        // contain "4"; init applies the same check to the confirm button.
        if (state != null && "0".equals(state.getValue())
                && userRights.contains("4")) {
            ivEdit.setVisibility(View.VISIBLE);
            ivDel.setVisibility(View.VISIBLE);
        } else {
            ivEdit.setVisibility(View.GONE);
            ivDel.setVisibility(View.GONE);
        }

        // Clicking ivEdit removes the line: card lines by cardGoodsId, so they are recorded for
        // saveAndExit, and plain lines by goodsId. Totals and visibility are updated, then the
        // stock is corrected using the removed line's quantity.
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChanges = true;
                if (!TextUtils.isEmpty(goodsBillDetail.cardGoodsId)) {
                    removeBillGoods(true, goodsBillDetail.cardGoodsId);
                } else {
                    removeBillGoods(false, goodsBillDetail.goodsId);
                }
                updateTotals();
                updateContainerVisibility();

                restoreMaterialStock(goodsBillDetail);
            }
        });

        // Clicking ivDel edits the line: card lines open the quantity dialog with this row's
        // number view, and plain lines first fetch the last buying price and then open the price
        // dialog.
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChanges = true;
                if (!TextUtils.isEmpty(goodsBillDetail.cardGoodsId)) {
                    showQuantityDialog("0", goodsBillDetail.cardId, goodsBillDetail.cardGoodsId, goodsBillDetail.num, goodsBillDetail.localPreNum, tvNum);
                } else {
                    queryLastBuyerPrice("0", goodsBillDetail.goodsId, goodsBillDetail.price, goodsBillDetail.num, goodsBillDetail.discount, goodsBillDetail.total);
                }
            }
        });
        ll_goods.addView(view);
    }

    private InventoryLimitDialog quantityDialog;

    /**
     * Each removed card line that is not countless has its card's remaining count moved from
     * localPreNum to 0. The stock map is attached to the bill, which is returned under
     * "ServiceBillDetail" with RESULT_OK. With no bill the Activity finishes without setting a
     * result.
     */
    private void saveAndExit() {
        if (serviceBillDetail != null) {
            if (removedCardGoods != null && removedCardGoods.size() > 0) {
                for (GoodsBillDetail removedCardGoods : removedCardGoods) {
                    if (removedCardGoods.isNumCountless) {
                        continue;
                    }
                    BillGoodsServiceDetailFragment.updateCardItemLeftNum(removedCardGoods.cardId, removedCardGoods.cardGoodsId, removedCardGoods.localPreNum, 0);
                }
            }
            serviceBillDetail.tempMapMaterialGoods = materialGoodsMap;
            Intent intent = new Intent();
            intent.putExtra("ServiceBillDetail", serviceBillDetail);
            hostActivity.setResult(Activity.RESULT_OK, intent);
            hostActivity.finish();
        } else {
            hostActivity.finish();
        }
    }

    private void loadBill(ServiceBillDetail serviceBillDetail) {
        pickedMaterialGoods.clear();
        if (serviceBillDetail != null) {
            // The map is replaced by the bill's own map on every load, so stock changes made
            // afterwards land in that map; it may be null, which the stock methods check before
            // use.
            materialGoodsMap = serviceBillDetail.tempMapMaterialGoods;
            // A bill with a serviceId draws the service row together with its goods; otherwise it
            // draws only the goods. With a null bill nothing is drawn and the totals keep their
            // old text.
            if (!TextUtils.isEmpty(serviceBillDetail.serviceId)) {
                addServiceView(serviceBillDetail);
            } else {
                addGoodsViews(serviceBillDetail.billGoods);
            }
            updateTotals();
            updateContainerVisibility();
        }
    }

    private void setListener() {
        btnComfirm.setOnClickListener(this);
    }

    /**
     * Material stock entries; each MaterialGood's num is kept at or above its pickedNum by the
     * stock methods.
     */
    private Map<String, MaterialGood> materialGoodsMap = new HashMap<String, MaterialGood>();

    private Map<String, MaterialGood> pickedMaterialGoods = new HashMap<String, MaterialGood>();

    /**
     * Scans every entry and keeps the last match, returning an empty string when none matches;
     * each stored goods must have a non-null goodsId.
     */
    private String findMatchingGoodsId(GoodsBillDetail goodsBill) {
        String goodsId = "";
        for (Map.Entry<String, MaterialGood> entry : materialGoodsMap
                .entrySet()) {
            MaterialGood materialGood = entry.getValue();
            GoodsBillDetail goodsBillDetail = materialGood.goods;
            if (goodsBillDetail != null
                    && goodsBillDetail.goodsId.equals(goodsBill.goodsId)) {
                goodsId = materialGood.goods.goodsId;
            }
        }
        return goodsId;
    }

    /**
     * Same scan as findMatchingGoodsId, but it returns the last matching MaterialGood, or null
     * when none matches.
     */
    private MaterialGood findMaterialGood(String goodsId) {
        MaterialGood materialGood = null;
        for (Map.Entry<String, MaterialGood> entry : materialGoodsMap
                .entrySet()) {
            MaterialGood tempMaterialGood = entry.getValue();
            GoodsBillDetail goodsBillDetail = tempMaterialGood.goods;
            if (goodsBillDetail != null
                    && goodsBillDetail.goodsId.equals(goodsId)) {
                materialGood = tempMaterialGood;
            }
        }
        return materialGood;
    }

    private void addGoodsViews(ArrayList<GoodsBillDetail> goodsBills) {
        if (goodsBills != null && goodsBills.size() > 0) {
            for (GoodsBillDetail goodsBillDetail : goodsBills) {
                addGoodsView(goodsBillDetail);
            }
        }
    }

    /**
     * Builds the service row, then adds its goods rows to ll_goods. The edit icon is always
     * hidden; the delete icon opens the quantity dialog for a card service (its cardServiceItemId
     * serves as the card item id) or the price dialog with type "1".
     */
    private void addServiceView(final ServiceBillDetail serviceBill) {
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        final View view = inflater.inflate(R.layout.item_order_detail, null);
        view.setTag(serviceBill);
        ImageView ivIcon;
        TextView tvName;
        ImageView ivDel;

        TextView tvServiceCodeLabel;
        TextView tvServiceCode;
        LinearLayout ll_price;
        TextView tvOriginPrice;
        LinearLayout ll_discount;
        TextView tvDiscount;
        final TextView tvNum;
        TextView tvMemberCardLabel;
        LinearLayout ll_num;
        TextView tvTotal;
        ImageView ivEdit;

        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        tvName = (TextView) view.findViewById(R.id.tvName);
        ivDel = (ImageView) view.findViewById(R.id.ivDel);
        tvServiceCodeLabel = (TextView) view
                .findViewById(R.id.tvGoodsCodeLabel);
        tvServiceCode = (TextView) view.findViewById(R.id.tvGoodsCode);
        ll_price = (LinearLayout) view.findViewById(R.id.ll_price);
        tvOriginPrice = (TextView) view.findViewById(R.id.tvOriginPrice);
        ll_discount = (LinearLayout) view.findViewById(R.id.ll_discount);
        tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
        tvNum = (TextView) view.findViewById(R.id.tvNum);
        tvMemberCardLabel = (TextView) view
                .findViewById(R.id.tvMemberCardLabel);
        ll_num = (LinearLayout) view.findViewById(R.id.ll_num);
        tvTotal = (TextView) view.findViewById(R.id.tvTotal);
        ivEdit = (ImageView) view.findViewById(R.id.ivEdit);

        ivEdit.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(serviceBill.cardServiceItemId)) {
            ivIcon.setVisibility(View.VISIBLE);
            ll_price.setVisibility(View.INVISIBLE);
            ll_discount.setVisibility(View.INVISIBLE);
            ll_num.setVisibility(View.GONE);
            tvMemberCardLabel.setVisibility(View.VISIBLE);
            tvMemberCardLabel.setText(serviceBill.cardName);
        } else {
            ll_price.setVisibility(View.VISIBLE);
            ll_discount.setVisibility(View.VISIBLE);
            ll_num.setVisibility(View.VISIBLE);
            tvMemberCardLabel.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(serviceBill.cardId)) {
                ivIcon.setVisibility(View.VISIBLE);
            } else {
                ivIcon.setVisibility(View.GONE);
            }
            // The price string is parsed as a float and formatted; an empty price leaves the field
            // as inflated.
            if (!TextUtils.isEmpty(serviceBill.price)) {
                tvOriginPrice.setText(MoneyUtils.formatPrice(Float
                        .parseFloat(serviceBill.price)));
            }
            tvDiscount.setText(serviceBill.discount > 0 ? MoneyUtils
                    .formatDiscount(serviceBill.discount) : "");
            tvTotal.setText(serviceBill.total);
        }

        tvServiceCodeLabel.setText("服务编码：");
        if (!TextUtils.isEmpty(serviceBill.serviceItemCode)) {
            tvServiceCode.setText(serviceBill.serviceItemCode);
        } else {
            tvServiceCode.setText("");
        }

        if (!TextUtils.isEmpty(serviceBill.name)
                && serviceBill.name.contains("</font>")) {
            SpannableString sp = HtmlTextUtils.fromHtml(serviceBill.name);
            if (sp != null) {
                tvName.setText(sp);
            }
        } else {
            tvName.setText(serviceBill.name);
        }
        tvNum.setText(MoneyUtils.formatNumber(Float.valueOf(serviceBill.num)));

        Set<String> userRights = UserSession.getUserRights();

        if (state != null && "0".equals(state.getValue())
                && userRights.contains("4")) {
            ivDel.setVisibility(View.VISIBLE);
        } else {
            ivDel.setVisibility(View.GONE);
        }

        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChanges = true;
                if (!TextUtils.isEmpty(serviceBill.cardServiceItemId)) {
                    showQuantityDialog("1", serviceBill.cardId, serviceBill.cardServiceItemId, serviceBill.num, serviceBill.localPreNum, tvNum);
                } else {
                    queryLastBuyerPrice("1", serviceBill.serviceId, serviceBill.price, serviceBill.num, serviceBill.discount, serviceBill.total);
                }
            }
        });
        // The service's goods rows are added before the service row itself is appended.
        addGoodsViews(serviceBill.billGoods);
        ll_service_items.addView(view);
    }

    private boolean hasMaterialGood(GoodsBillDetail goodsBill) {
        boolean has = false;
        for (Map.Entry<String, MaterialGood> entry : materialGoodsMap
                .entrySet()) {
            MaterialGood materialGood = entry.getValue();
            GoodsBillDetail goodsBillDetail = materialGood.goods;
            if (goodsBillDetail != null
                    && goodsBillDetail.goodsId.equals(goodsBill.goodsId)) {
                has = true;
            }
        }
        return has;
    }

    /**
     * Finds the card by cardId in BillGoodsServiceDetailFragment.memberCardDetails, then the item
     * by id, and returns its countless flag. It returns false when the list is null or nothing
     * matches. The outer loop does not stop, so a later card with the same id can overwrite the
     * result.
     */
    private boolean isCountlessItem(String cardId, String cardItemId) {
        boolean isNumCountless = false;
        if (BillGoodsServiceDetailFragment.memberCardDetails != null) {
            for (MemberDetail mcd : BillGoodsServiceDetailFragment.memberCardDetails) {
                if (mcd.cardId.equals(cardId)) {
                    if (mcd.receptionComsuptionItems != null) {
                        for (ReceptionComsuptionItem compItem : mcd.receptionComsuptionItems) {
                            if (compItem.id.equals(cardItemId)) {
                                isNumCountless = compItem.isNumCountless;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isNumCountless;
    }

    /**
     * When the struck-through price and the total have equal text, the label and struck price are
     * hidden and only the total stays. The comparison is on the strings, so "100" and "100.00"
     * count as different.
     */
    public void updateTotalVisibility() {

        String modifyPrice = tvModifyPrice.getText().toString();
        String total = tvTotal.getText().toString();

        if (!TextUtils.isEmpty(modifyPrice) && !TextUtils.isEmpty(total)
                && modifyPrice.equals(total)) {
            tvService.setVisibility(View.GONE);
            tvModifyPrice.setVisibility(View.GONE);
            tvTotal.setVisibility(View.VISIBLE);
        } else {
            tvService.setVisibility(View.VISIBLE);
            tvModifyPrice.setVisibility(View.VISIBLE);
            tvTotal.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads the "State", "carId" and "ServiceBillDetail" extras. The confirm button shows only for
     * state value "0" with right "4", the same check used for the row icons.
     */
    public void init() {
        state = (State) hostActivity.getIntent().getSerializableExtra("State");
        Set<String> userRights = UserSession.getUserRights();

        if (state != null && "0".equals(state.getValue())
                && userRights.contains("4")) {
            btnComfirm.setVisibility(View.VISIBLE);
        } else {
            btnComfirm.setVisibility(View.GONE);
        }

        carId = hostActivity.getIntent().getStringExtra("carId");
        serviceBillDetail = (ServiceBillDetail) hostActivity.getIntent()
                .getSerializableExtra("ServiceBillDetail");
        loadBill(serviceBillDetail);
    }


    /**
     * Confirm returns the edited bill only when something was touched; otherwise the Activity
     * finishes with no result set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnComfirm:
                if (hasChanges) {
                    saveAndExit();
                } else {
                    hostActivity.finish();
                }
                break;
        }
    }

}
