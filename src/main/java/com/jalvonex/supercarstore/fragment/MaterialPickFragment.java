/*
 * Shows a material bill's goods as unpicked and picked rows and lets the user select unpicked
 * goods to start a picking bill or a purchase-and-use flow. init reads the bill header from the
 * launching intent and fetches the inventory setting. It then chains loadBillDetail into
 * loadMaterialBill, whose callback stores the bill and calls refreshGoods. refreshGoods rebuilds
 * the shared goods lists, sorts them, decides which controls are visible and binds the list
 * adapter. allGoods holds unpicked rows first and picked rows after, and the row renderer relies
 * on that order; selection lives in each good's isSelected flag, and selectedGoods is rebuilt from
 * those flags before the pick buttons are updated.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillMainBoardRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillResult;
import com.jalvonex.supercarstore.model.InventoryListInAndOutBillsState;
import com.jalvonex.supercarstore.model.InventorySettingModel;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.PurchaseBatchDetail;
import com.jalvonex.supercarstore.model.QueryDetailByMaterialGoodsRequest;
import com.jalvonex.supercarstore.model.QueryMaterialDetailRequest;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.WaitPickingBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.PurchaseBatchPopup;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.MainBoardTask;
import app.task2.MaterialDetailTask;
import app.task2.PurchaseBatchQueryTask;
import app.task2.SettingDetailTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.TextFormatUtils;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import permission.LocalStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * Uses the BaseProgressFragment hooks getContentView and initView for setup, and its progress
 * dialog methods around network requests; it handles clicks for the select-all row, both pick
 * buttons and the out-stock link.
 */
public class MaterialPickFragment extends BaseProgressFragment implements View.OnClickListener{
    public static final String TAG = MaterialPickFragment.class.getSimpleName();
    private Activity activity;
    private ScrollView scrollView;
    private LinearLayout actionLayout;
    private TextView carNumberView;
    private TextView dateView;
    private TextView modelDescView;
    private TextView uniqueIdView;
    private MyListView listView;
    private ViewHolderAdapter<MaterialGood> goodsAdapter;
    private LinearLayout buttonLayout;
    private LinearLayout selectAllLayout;
    private ImageView selectAllIcon;
    private LinearLayout emptyLayout;
    private TextView outStockView;
    private Button pickButton;
    private Button pickAndUseButton;
    /**
     * Last value computed by getSelectedNum; it is overwritten on every call and read back only
     * through that return value.
     */
    private float selectedTotal = 0;
    /**
     * Goods still to pick, rebuilt from the bill by updateEmptyLayout; for partly picked goods
     * each entry is a clone whose num has been reduced to the remaining quantity.
     */
    private List<MaterialGood> unpickedGoods = new ArrayList<>();
    /**
     * Picked rows: state 4 goods themselves, plus one copyPickedGood row for each good that is
     * only partly picked.
     */
    private List<MaterialGood> pickedGoods = new ArrayList<>();
    private Set<String> permissions;
    /**
     * Backing list of the row adapter. It is handed over when the adapter is built and is
     * afterwards only cleared and refilled by sortGoods, never reassigned.
     */
    private List<MaterialGood> allGoods = new ArrayList<>();
    /**
     * Goods the user has ticked. collectSelected rebuilds it from the flags, or selectAll(true)
     * fills it, and both pick actions read it.
     */
    private List<MaterialGood> selectedGoods = new ArrayList<>();
    /**
     * Decimal strings summed with DecimalUtils: totalCost is the sum of the picked rows'
     * totalCostPrice, and totalPickedNum is the sum of their pickedNum.
     */
    private String totalCost = "0";
    private String totalPickedNum = "0";
    /**
     * loadMaterialBill queries by this id in preference to billId.
     */
    private String materialBillId;
    /**
     * Header sources taken from the launching intent; when both are present, detailResult wins in
     * bindBillHeader and updateButtonVisibility.
     */
    private BillDetailResult detailResult;
    private WaitPickingBillDetail waitPickingDetail;
    private boolean fromBillDetail;
    private String billId;
    /**
     * Material bill from the last successful loadMaterialBill, or the one passed to setBillDetail
     * until the reload returns.
     */
    private MaterialBill bill;
    /**
     * Mirrors the select-all icon, so the next tap on the select-all row knows which way to
     * toggle.
     */
    private boolean allSelected;
    /**
     * Null until loadInventorySetting succeeds with a result object; refreshGoods and
     * updateButtonVisibility choose their path by it.
     */
    private InventorySettingModel settingModel;
    /**
     * When true, the next successful loadMaterialBill also posts the update event; set by
     * reloadMaterialBill and cleared by setBillDetail.
     */
    private boolean needRefresh;
    /**
     * Car cached by bindBillHeader from detailResult; it is not taken from waitPickingDetail.
     */
    private CarInfo car;
    private List<String> valueList = new ArrayList<>();

    /**
     * Empties all four lists, then updateEmptyLayout at once refills unpickedGoods and pickedGoods
     * from bill. allGoods stays empty until sortGoods appends to it, so refreshGoods must call
     * sortGoods next.
     */
    private void clearSelections() {
        selectedGoods.clear();
        unpickedGoods.clear();
        pickedGoods.clear();
        allGoods.clear();
        updateEmptyLayout();
    }

    /**
     * Splits bill.materialGoods into picked and unpicked rows, recomputes totalPickedNum and sets
     * the empty-state layout. It appends without clearing, so callers must empty the lists first,
     * as clearSelections does.
     */
    private void updateEmptyLayout() {
        if (bill != null && bill.materialGoods != null) {
            totalPickedNum = "0";
            for (MaterialGood material : bill.materialGoods) {
                // State 4 goods go into the picked list as they are, with num overwritten by
                // pickedNum so the row shows the picked amount.
                if (material.materialGoodsStateOption != null && "4".equals(material.materialGoodsStateOption.getValue())) {
                    material.num = material.pickedNum;
                    pickedGoods.add(material);
                    totalPickedNum = DecimalUtils.add2(totalPickedNum, String.valueOf(material.pickedNum));
                } else {
                    // Example: num 5 and pickedNum 2 give a picked copy with num 2 and an unpicked
                    // clone with num 3, and add 2 to totalPickedNum. With pickedNum 0, only the
                    // clone with num 5 is added.
                    MaterialGood copy = (MaterialGood) material.clone();
                    if (material.pickedNum > 0) {
                        MaterialGood picked = copyPickedGood(material);
                        totalPickedNum = DecimalUtils.add2(totalPickedNum,String.valueOf(picked.pickedNum));
                        pickedGoods.add(picked);
                        copy.num = Float.valueOf(DecimalUtils.subtract2(String.valueOf(material.num),String.valueOf(material.pickedNum)));
                    }
                    unpickedGoods.add(copy);
                }
            }
            // With a material bill id, the empty layout shows exactly when nothing is picked.
            // Without an id, it shows only when nothing is picked but something is left to pick,
            // so a bill with no goods at all shows nothing.
            if (bill != null && !TextUtils.isEmpty((bill.materialBillId))) {
                if (pickedGoods.size() == 0) {
                       emptyLayout.setVisibility(View.VISIBLE);
                } else {
                       emptyLayout.setVisibility(View.GONE);
                }
            } else {
                if (pickedGoods.size() == 0 && unpickedGoods.size() > 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else if (pickedGoods.size() > 0 && unpickedGoods.size() == 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else if (pickedGoods.size() > 0 && unpickedGoods.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // With no bill or no goods the lists stay empty and totalPickedNum is not reset on
            // this path.
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the selected goods to the purchase-and-picking screen; it runs straight from the
     * pick-and-use click or after the confirmPurchase dialog is confirmed.
     */
    private void goToAddPurchase() {
        InventoryAddPurchaseBillResult result = new InventoryAddPurchaseBillResult();
        result.materialGoods = new ArrayList<>();
        result.materialGoods.addAll(selectedGoods);
        ActivityNavigator.openInventoryPurchaseAndPicking(activity, result);
    }

    /**
     * Rebuilds all row data from bill and redraws. Without a settingModel, refreshViews(true)
     * resets selection and buttons; with one, updateButtonVisibility applies the setting's rules.
     * calcTotalCost runs before the adapter is notified because every row prints totalCost. The
     * adapter is built once on allGoods, and later calls only notify it.
     */
    private void refreshGoods() {
        clearSelections();
        sortGoods();
        if (settingModel == null) {
            refreshViews(true);
        } else {
            updateButtonVisibility();
        }
        calcTotalCost();
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        } else {
            goodsAdapter = new ViewHolderAdapter<MaterialGood>(activity, allGoods, com.jalvonex.supercarstore.R.layout.inventory_material_list_item) {
                @Override
                public void convert(ViewHolder viewHolder, final MaterialGood good, final int position) {
                    final LinearLayout rootLayout = (LinearLayout) viewHolder.findView(R.id.ll_root);
                    LinearLayout pickedTitleLayout = (LinearLayout) viewHolder.findView(R.id.ll_picked_title);
                    TextView totalView = (TextView) viewHolder.findView(R.id.tv_total_num);
                    TextView totalCostView = (TextView) viewHolder.findView(R.id.tv_total_cost);
                    TextView viewDetailView = (TextView) viewHolder.findView(R.id.tv_view_detail);
                    ImageView checkIconView = (ImageView) viewHolder.findView(R.id.iv_check_icon);
                    RemoteImageView goodsLogoView = (RemoteImageView) viewHolder.findView(R.id.iv_goods_logo);
                    ImageView logoView = (ImageView) viewHolder.findView(R.id.iv_local_or_cloud_tag);
                    TextView goodsNameView = (TextView) viewHolder.findView(R.id.tv_goods_name);
                    TextView goodsCodeView = (TextView) viewHolder.findView(R.id.tv_goods_code);
                    LinearLayout layoutPickedCost = (LinearLayout) viewHolder.findView(R.id.ll_total_cost_picked);
                    TextView textViewPickedCost = (TextView) viewHolder.findView(R.id.tv_cost);
                    TextView numView = (TextView) viewHolder.findView(R.id.tv_num);
                    LinearLayout layoutNumber = (LinearLayout) viewHolder.findView(R.id.ll_other_number);
                    TextView inventoryNumView = (TextView) viewHolder.findView(R.id.tv_inventory_num);
                    TextView tvWaitNum = (TextView) viewHolder.findView(R.id.tv_wait_num);
                    TextView stateView = (TextView) viewHolder.findView(R.id.tv_state);
                    View dividerSmall = viewHolder.findView(R.id.divider_wait_in_small);
                    View divider1 = viewHolder.findView(R.id.divider1);
                    View dividerBig = viewHolder.findView(R.id.divider_wait_in_big);
                    LinearLayout waitInLayout = (LinearLayout) viewHolder.findView(R.id.ll_wait_in);
                    TextView waitInNum = (TextView) viewHolder.findView(R.id.tv_wait_in_num);
                    LinearLayout totalCostLayout = (LinearLayout) viewHolder.findView(R.id.ll_total_cost);
                    TextView totalCostTextView = (TextView) viewHolder.findView(R.id.tv_cost_total);

                    //showTag
                    GoodsBillDetail goodsDetail = good.goods;
                    // The cloud tag shows when the goods carries either a cloud goods id or a
                    // cloud tag id; goods without goods data never show it.
                    if (goodsDetail != null) {
                        if (!TextUtils.isEmpty(goodsDetail.cloudGoodsId) || !TextUtils.isEmpty(good.goods.cloudTagId)) {
                            logoView.setVisibility(View.VISIBLE);
                        } else {
                            logoView.setVisibility(View.GONE);
                        }
                    } else {
                        logoView.setVisibility(View.GONE);
                    }
                    // The picked section title appears once, on the first picked row. Example: 3
                    // unpicked and 2 picked rows put it at position 3.
                    if (pickedGoods.size() > 0 && position == unpickedGoods.size()) {
                        pickedTitleLayout.setVisibility(View.VISIBLE);
                    } else {
                        pickedTitleLayout.setVisibility(View.GONE);
                    }
                    viewDetailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openInAndOutBills();
                        }
                    });
                    // For a one-row list divider1 is hidden here, though the unpicked branch below
                    // can make it visible again.
                    if (allGoods.size() == 1) {
                        divider1.setVisibility(View.GONE);
                    }
                    // The small divider is dropped under the last unpicked row, directly above the
                    // picked section.
                    if (position == unpickedGoods.size() - 1) {
                        dividerSmall.setVisibility(View.GONE);
                    } else {
                        dividerSmall.setVisibility(View.VISIBLE);
                    }
                    // Every row is given the same picked total and cost text; they appear in the
                    // picked title, which is visible on one row only.
                    totalView.setText(DecimalUtils.formatFloat(Float.valueOf(totalPickedNum)));
                    // Cost figures need permission 169; otherwise they are masked.
                    if (permissions.contains("169")) {
                        totalCostView.setText("，合计成本 ¥" + totalCost);
                    } else {
                        totalCostView.setText("***");
                    }
                    // The placeholder is set before any load. The remote thumbnail is loaded only
                    // while the list is not measuring and the goods has a thumbnail url.
                    goodsLogoView.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
                    if (good.goods != null) {
                        if (!listView.isMeasuring()) {
                            goodsLogoView.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
                            if (!TextUtils.isEmpty(good.goods.thumbnail)) {
                                goodsLogoView.loadUrl(good.goods.thumbnail);
                            }
                        }
                        // Names carrying font markup go through highlightRedText. If that returns
                        // null, the name view keeps whatever text it had.
                        if (TextUtils.isEmpty(good.goods.goodsName) || !good.goods.goodsName.contains("</font>")) {
                            goodsNameView.setText(good.goods.goodsName);
                        } else {
                            SpannableString nameSpanner = TextFormatUtils.highlightRedText(good.goods.goodsName);
                            if (nameSpanner != null) {
                                goodsNameView.setText(nameSpanner);
                            }
                        }
                        if (!TextUtils.isEmpty(good.goods.goodsCode)) {
                            goodsCodeView.setText("编码：" + good.goods.goodsCode);
                        } else {
                            goodsCodeView.setText("编码：");
                        }
                        // alarmNum is parsed as a float and shown formatted; an empty value shows
                        // 无.
                        if (!TextUtils.isEmpty(good.goods.alarmNum)) {
                            tvWaitNum.setText(DecimalUtils.formatFloat(Float.valueOf(Float.parseFloat(good.goods.alarmNum))));
                        } else {
                            tvWaitNum.setText("无");
                        }
                    } else {
                        goodsLogoView.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
                        goodsLogoView.loadUrl("");
                        goodsNameView.setText(("") );
                        goodsCodeView.setText(("") );
                        tvWaitNum.setText("0.00");
                    }

                    // num is the remaining quantity on unpicked rows and the picked quantity on
                    // picked rows, as set in updateEmptyLayout.
                    inventoryNumView.setText(DecimalUtils.formatFloat(Float.valueOf(good.inventoryTotalNum)));
                    numView.setText("×" + DecimalUtils.formatFloat(Float.valueOf(good.num)));
                    // Rows with a null state option skip all the wait-in, cost and selection setup
                    // below; only their check image is set.
                    if (good.materialGoodsStateOption != null) {
                        stateView.setText(good.materialGoodsStateOption.getDesc());
                        // State 3 rows show the count waiting for inbound and become a link to
                        // their purchase bills.
                        if("3".equals(good.materialGoodsStateOption.getValue())) {
                            waitInLayout.setVisibility(View.VISIBLE);
                            dividerBig.setVisibility(View.VISIBLE);
                            waitInNum.setText("（" + good.purchaseBillGoodsWaitInventoryInNum + "）");
                            //点击待入库按钮
                            waitInLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // One purchase bill id opens that bill's detail directly.
                                    // Several are fetched as batches and shown in a popup. A null
                                    // or empty list does nothing.
                                    if(good.purchaseBillIds != null) {
                                        if(good.purchaseBillIds.size() == 1
                                                ) {
                                            String purchaseBillId = good.purchaseBillIds.get(0);
                                            ActivityNavigator.openInventoryPurchaseBillDetail(activity, false,purchaseBillId, false);
                                        } else if(good.purchaseBillIds.size() > 1) {
                                            queryPurchaseBatches(good);
                                        }
                                    }
                                }
                            });
                        } else {
                            waitInLayout.setVisibility(View.GONE);
                            dividerBig.setVisibility(View.GONE);
                        }
                        // Picked rows have no checkbox and a transparent background; a tap opens
                        // 退料 for the row. They show cost instead of stock figures.
                        if ("4".equals(good.materialGoodsStateOption.getValue())) {
                            layoutNumber.setVisibility(View.GONE);
                            layoutPickedCost.setVisibility(View.VISIBLE);
                            // The picked cost uses two decimals and needs permission 169; an empty
                            // totalCostPrice shows ¥0.
                            if (permissions.contains("169")) {
                                if(!TextUtils.isEmpty(good.totalCostPrice)) {
                                    textViewPickedCost.setText("¥" + DecimalUtils.formatTwoDecimalsFloat(Float.valueOf(good.totalCostPrice).floatValue()));
                                } else {
                                    textViewPickedCost.setText("¥0");
                                }
                            } else {
                                textViewPickedCost.setText("¥***");
                            }
                            checkIconView.setVisibility(View.GONE);
                            rootLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ActivityNavigator.openReturnMaterial(activity, good);
                                }
                            });
                            rootLayout.setBackgroundColor(activity.getResources().getColor(cn.udesk.R.color.transparent));
                        } else {
                            layoutPickedCost.setVisibility(View.GONE);
                            layoutNumber.setVisibility(View.VISIBLE);
                            // Only rows with isCanSelect get a checkbox and a click handler; the
                            // rest get a transparent background and their click listener is
                            // removed.
                            if (good.isCanSelect) {
                                checkIconView.setVisibility(View.VISIBLE);
                            } else {
                                checkIconView.setVisibility(View.GONE);
                            }
                            // divider1 shows only under the last row of the whole list.
                            if (position == allGoods.size() - 1) {
                                divider1.setVisibility(View.VISIBLE);
                            } else {
                                divider1.setVisibility(View.GONE);
                            }
                            if (good.isCanSelect) {
                                rootLayout.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.common_btn_selector);
                                rootLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Toggles the tapped row's flag by its position in
                                        // allGoods. collectSelected then rebuilds selectedGoods
                                        // and refreshes the pick buttons, and the select-all icon
                                        // is rechecked. The toggle must come first because both of
                                        // those read the flags.
                                        for (int i = 0; i < allGoods.size(); i++) {
                                            if (i == position) {
                                                if (allGoods.get(i).isSelected) {
                                                    allGoods.get(i).isSelected = false;
                                                } else {
                                                    allGoods.get(i).isSelected = true;
                                                }
                                            }
                                        }
                                        goodsAdapter.notifyDataSetChanged();
                                        collectSelected();
                                        updateSelectAllIcon();
                                    }
                                });
                            } else {
                                rootLayout.setOnClickListener(null);
                                rootLayout.setBackgroundColor(activity.getResources().getColor(cn.udesk.R.color.transparent));
                            }
                        }
                    }
                    // The check image follows isSelected on every row, including rows whose
                    // checkbox is hidden.
                    if (good.isSelected) {
                        checkIconView.setImageResource(com.jalvonex.supercarstore.R.drawable.check_true);
                    } else {
                        checkIconView.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
                    }
                }
            };
            listView.setAdapter(goodsAdapter);
        }
    }

    /**
     * Fills the car and date header from detailResult if present, otherwise from
     * waitPickingDetail; with neither, the header is left untouched. Dates pass through
     * DateUtils.formatDotFromDash, and an empty date clears the view.
     */
    private void bindBillHeader() {
        if (detailResult != null) {
            if (!TextUtils.isEmpty(detailResult.dateCreated)) {
                String date = DateUtils.formatDotFromDash(detailResult.dateCreated);
                dateView.setText(date);
            } else {
                dateView.setText("");
            }
            // When detailResult.car is null, the car fields keep their previous text and car is
            // not updated.
            if (detailResult.car != null) {
                car = detailResult.car;
                carNumberView.setText(car.carNumber);
                if (car.modelDetail != null) {
                    modelDescView.setVisibility(View.VISIBLE);
                    modelDescView.setText(car.modelDetail.description);
                } else {
                    modelDescView.setVisibility(View.GONE);
                }
                uniqueIdView.setText(car.uniqueId);
            }
        } else if (waitPickingDetail != null) {
            if (!TextUtils.isEmpty(waitPickingDetail.dateCreated)) {
                String date = DateUtils.formatDotFromDash(waitPickingDetail.dateCreated);
                dateView.setText(date);
            } else {
                dateView.setText("");
            }
            // An empty car number leaves the view unchanged, unlike the date, which is cleared.
            if (!TextUtils.isEmpty(waitPickingDetail.carNumber)) {
                carNumberView.setText(waitPickingDetail.carNumber);
            }
            if (waitPickingDetail.modelDetail != null) {
                modelDescView.setVisibility(View.VISIBLE);
                modelDescView.setText(waitPickingDetail.modelDetail.description);
            } else {
                modelDescView.setVisibility(View.GONE);
            }
            uniqueIdView.setText(waitPickingDetail.uniqueId);
        }
    }

    /**
     * Builds a separate picked row from a partly picked good: state value 4 with its label, num
     * equal to pickedNum, and the cost, ids, stock and purchase links copied over. good.goods must
     * be set, since its fields are read directly. Only the listed goods fields go into the new
     * GoodsBillDetail, and isSelected and isCanSelect keep their defaults.
     */
    private MaterialGood copyPickedGood(MaterialGood good) {
        MaterialGood picked = new MaterialGood();
        //赋值pickedNum到num
        picked.pickedNum = good.pickedNum;
        picked.materialGoodsStateOption = new State();
        picked.materialGoodsStateOption.value = "4";
        picked.materialGoodsStateOption.desc = "已领料";
        picked.num = picked.pickedNum;
        picked.totalCostPrice = good.totalCostPrice;
        picked.materialGoodsId = good.materialGoodsId;
        picked.goods = new GoodsBillDetail();
        picked.goods.goodsId = good.goods.goodsId;
        picked.goods.goodsName = good.goods.goodsName;
        picked.goods.goodsCode = good.goods.goodsCode;
        picked.goods.alarmNum = good.goods.alarmNum;
        //获取商品放图列表
        picked.goods.thumbnail = good.goods.thumbnail;
        picked.goods.images = good.goods.images;
        picked.inventoryTotalNum = good.inventoryTotalNum;
        picked.purchaseBillGoods = good.purchaseBillGoods;

        picked.inventoryInGoods = good.inventoryInGoods;
        return picked;
    }

    /**
     * Sums num over the selectedGoods entries that are still flagged, stores the sum in
     * selectedTotal and returns it. Example: selected goods with num 2 and 1.5 give 3.5; an empty
     * selection gives 0.
     */
    private float getSelectedNum() {
        selectedTotal = 0;
        for (int i = 0; i < selectedGoods.size(); i++) {
            MaterialGood material = selectedGoods.get(i);
            if (material.isSelected) {
                selectedTotal = selectedTotal + (material.num);
            }
        }
        return selectedTotal;
    }

    /**
     * Recomputes totalCost from "0" as the decimal sum of the picked rows' totalCostPrice,
     * skipping empty values; with no picked rows it stays "0".
     */
    private void calcTotalCost() {
        totalCost = "0";
        if (pickedGoods != null && pickedGoods.size() > 0){
            for (MaterialGood materialGood : pickedGoods) {
                if (!TextUtils.isEmpty(materialGood.totalCostPrice)) {
                    totalCost = DecimalUtils.add2(totalCost,materialGood.totalCostPrice);
                }
            }
        }
    }

    /**
     * Loads the permission set that later code reads directly, so initView runs this before init
     * starts any request. Permission 71 shows the button bar, and within it permission 410 shows
     * the purchase-and-use button.
     */
    private void initPermissions() {
        //检测领料权限
        permissions = LocalStore.getAclSet();
        if (permissions.contains("71")) {
            buttonLayout.setVisibility(View.VISIBLE);
            if(permissions.contains("410")) {
                pickAndUseButton.setVisibility(View.VISIBLE);
            } else {
                pickAndUseButton.setVisibility(View.GONE);
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only unpicked rows count. With no unpicked rows the loop never clears selectAll, so the icon
     * shows as checked.
     */
    private void updateSelectAllIcon() {
        boolean selectAll = true;
        for (int i = 0; i < unpickedGoods.size(); i++) {
            if (!unpickedGoods.get(i).isSelected) {
                selectAll = false;
                break;
            }
        }
        if (selectAll) {
            selectAllIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.check_true);
            allSelected = true;
        } else {
            selectAllIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
            allSelected = false;
        }
    }

    /**
     * Sets the flag on every unpicked good. true rebuilds selectedGoods as all unpicked goods, and
     * false empties it. Callers update the icon, allSelected and the buttons themselves.
     */
    private void selectAll(boolean selectAll) {
        if (selectAll) {
            selectedGoods.clear();
            for (int i = 0; i < unpickedGoods.size(); i++) {
                MaterialGood good = unpickedGoods.get(i);
                good.isSelected = true;
                selectedGoods.add(good);
            }
        } else {
            selectedGoods.clear();
            for (int i = 0; i < unpickedGoods.size(); i++) {
                MaterialGood good = unpickedGoods.get(i);
                good.isSelected = false;
            }
        }
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the in/out bills list filtered to state values 5 and 3 for this material bill; before
     * the bill loads, the id passed is empty.
     */
    private void openInAndOutBills() {
        State pickState = new State();
        pickState.value = "5";
        pickState.desc = "领料出库";
        State unPickState = new State();
        unPickState.value = "3";
        unPickState.desc = "退料入库";
        InventoryListInAndOutBillsState state = new InventoryListInAndOutBillsState();
        state.stateList = new ArrayList<>();
        state.stateList.add(pickState);
        state.stateList.add(unPickState);
        String materialBillId = "";
        if(bill != null) {
            materialBillId = bill.materialBillId;
        }
        ActivityNavigator.openInventoryListInAndOutBills(activity, state, materialBillId);
    }

    /**
     * Looks up the purchase batches behind one material good and shows them in a popup anchored to
     * the scroll view. A null good sends the request without a materialGoodsId.
     */
    private void queryPurchaseBatches(final MaterialGood good) {
        QueryDetailByMaterialGoodsRequest request = new QueryDetailByMaterialGoodsRequest();
        if (good != null) {
            request.materialGoodsId = good.materialGoodsId;
        }
        PurchaseBatchQueryTask task = new PurchaseBatchQueryTask(activity, new TaskCallback<ResponseResult<List<PurchaseBatchDetail>>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<PurchaseBatchDetail>> result) {
                dismissProgressDialog();
                String errorMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean success = false;
                if(result != null) {
                    errorMsg = result.msg;
                    // A successful response with a null list shows neither the popup nor a toast.
                    if(result.success) {
                        success =true;
                        if(result.resultObject != null) {
                            List<PurchaseBatchDetail> batches = result.resultObject;
                            PurchaseBatchPopup.show(activity, scrollView, good, batches);
                        }
                    }
                }
                if(!success) {
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Fetches the material bill by materialBillId if set, otherwise by billId. Its callback
     * dismisses the progress dialog that loadBillDetail opened, so one dialog spans both requests.
     * On success it stores bill, notifies listeners if needRefresh is set, and then refreshGoods
     * rebuilds the list.
     */
    private void loadMaterialBill() {
        QueryMaterialDetailRequest request = new QueryMaterialDetailRequest();
        if (!TextUtils.isEmpty(materialBillId)) {
            request.materialBillId = materialBillId;
        } else if (!TextUtils.isEmpty(billId)) {
            request.billId = billId;
        }
        MaterialDetailTask task = new MaterialDetailTask(activity,
                new TaskCallback<ResponseResult<MaterialBill>>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(String... values) {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<MaterialBill> result) {
                        dismissProgressDialog();
                        String errorMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                        boolean success = false;
                        if (result != null) {
                            errorMsg = result.msg;
                            if (result.success) {
                                success = true;
                                if (result.resultObject != null) {
                                    bill = result.resultObject;
                                    // The event carries detailResult with the new bill attached,
                                    // so subscribers to update_materials_list_action get the fresh
                                    // goods. detailResult may be null here, and the event is
                                    // posted anyway.
                                    if (needRefresh) {
                                        EventMessage message = new EventMessage();
                                        message.setAction("update_materials_list_action");
                                        if(detailResult != null) {
                                            detailResult.materialBill = bill;
                                        }
                                        message.putObject("BillDetailResult", detailResult);
                                        EventBus.getDefault().post(message);
                                    }
                                    refreshGoods();
                                }
                            }
                        }
                        // Whenever a result arrives, result.msg replaces the generic text, so a
                        // failed response shows its own message.
                        if (!success) {
                            Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Fetches the inventory setting into settingModel. Success only stores it and does not redraw;
     * refreshGoods reads it on its next run, so if the bill arrives first, that run takes the
     * no-setting path.
     */
    private void loadInventorySetting() {
        SettingDetailTask settingDetailTask = new SettingDetailTask(activity, new TaskCallback<ResponseResult<SettingDetailResult>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<SettingDetailResult> result) {
                String errorMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean success = false;
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            settingModel = result.resultObject.inventorySettingModel;
                        }
                    }
                }
                // On failure the manual picking controls are hidden and refreshViews(false) hides
                // them again, so no picking is offered without a setting.
                if (!success) {
                    pickButton.setVisibility(View.GONE);
                    selectAllLayout.setVisibility(View.GONE);
                    pickAndUseButton.setVisibility(View.GONE);
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    refreshViews(false);
                }
            }
        });
        settingDetailTask.execute();
    }

    /**
     * Goods are selectable only when there is no setting or auto deduction is off. The only caller
     * is the auto deduction branch, so in practice every good becomes unselectable.
     */
    private void updateCanSelect() {
        for (MaterialGood good : allGoods) {
            if (settingModel == null || !settingModel.isAutoDeduction) {
                good.isCanSelect = true;
            } else {
                good.isCanSelect = false;
            }
        }
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * true resets the list to a selectable, fully unselected state; false only hides the pick
     * button and the select-all row.
     */
    private void refreshViews(boolean reLoad) {
        if (reLoad) {
            // Has no effect here when called from refreshGoods, since that path runs only while
            // settingModel is null.
            updateButtonVisibility();
            actionLayout.setVisibility(View.GONE);
            markSelectable();
            // After clearSelections, selectedGoods is empty, so this shows the disabled button
            // state before resetSelection clears the flags.
            updateActionButtons();
            resetSelection();
        } else {
            pickButton.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every unpicked flag and the select-all state without touching the buttons;
     * refreshViews has already updated them.
     */
    private void resetSelection() {
        selectAll(false);
        selectAllIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
        allSelected = false;
    }

    /**
     * Does nothing until settingModel is loaded. With auto deduction on, manual picking controls
     * are hidden and every good becomes unselectable, and the action layout shows unless the
     * bill's state value is 1 or 2. Otherwise picking is offered: from a bill detail only while
     * its state value is 0, elsewhere depending on permission 71, and the action layout is hidden.
     */
    private void updateButtonVisibility() {
        if (settingModel != null) {
            if (settingModel.isAutoDeduction) {
                pickButton.setVisibility(View.GONE);
                selectAllLayout.setVisibility(View.GONE);
                pickAndUseButton.setVisibility(View.GONE);
                // stateOption is read without a null check on both header sources, so a loaded
                // detailResult or waitPickingDetail must carry it.
                if (detailResult != null && ( (
                        "2".equals(detailResult.stateOption.getValue()) ||
                        "1".equals(detailResult.stateOption.getValue())
                ))) {
                    actionLayout.setVisibility(View.GONE);
                } else {
                    if (waitPickingDetail != null && ( (
                            "2".equals(waitPickingDetail.stateOption.getValue()) ||
                            "1".equals(waitPickingDetail.stateOption.getValue())
                    ))) {
                        actionLayout.setVisibility(View.GONE);
                    } else {
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                }
                updateCanSelect();
            } else {
                // A bill detail in any state other than 0 locks all goods. A null detailResult or
                // stateOption leaves the controls as they were.
                if (fromBillDetail) {
                    if (detailResult != null && detailResult.stateOption != null) {
                        if ("0".equals(detailResult.stateOption.getValue())) {
                            buttonLayout.setVisibility(View.VISIBLE);
                            // Select-all is offered only while some goods remain unpicked.
                            if (unpickedGoods.size() > 0) {
                                selectAllLayout.setVisibility(View.VISIBLE);
                            } else {
                                selectAllLayout.setVisibility(View.GONE);
                            }
                            markSelectable();
                            updateActionButtons();
                        } else {
                            pickButton.setVisibility(View.GONE);
                            selectAllLayout.setVisibility(View.GONE);
                            pickAndUseButton.setVisibility(View.GONE);
                            for (MaterialGood good : allGoods) {
                                good.isCanSelect = false;
                            }
                            if (goodsAdapter != null) {
                                goodsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    if (permissions.contains("71")) {
                        pickButton.setVisibility(View.VISIBLE);
                    } else {
                        pickButton.setVisibility(View.GONE);
                    }
                    if (unpickedGoods.size() > 0) {
                        selectAllLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectAllLayout.setVisibility(View.GONE);
                    }
                    markSelectable();
                    updateActionButtons();
                }
                actionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets isCanSelect on every non-picked good that has a state; it never clears the flag, so
     * picked goods and goods without a state keep their earlier value.
     */
    private void markSelectable() {
        for (MaterialGood good : allGoods) {
            if (good.materialGoodsStateOption != null && !"4".equals(good.materialGoodsStateOption.getValue())) {
                good.isCanSelect = true;
            }
        }
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders each list by sequence and then builds allGoods from them.
     */
    private void sortGoods() {
        Collections.sort(unpickedGoods, new Comparator<MaterialGood>() {
            @Override
            public int compare(MaterialGood materialGood1, MaterialGood materialGood2) {
                // Compares sequence as integers, so a lower sequence comes first within each
                // section.
                return Integer.valueOf(materialGood1.sequence) - Integer.valueOf(materialGood2.sequence);
            }

        });
        Collections.sort(pickedGoods, new Comparator<MaterialGood>() {
            @Override
            public int compare(MaterialGood materialGood1, MaterialGood materialGood2) {
                return Integer.valueOf(materialGood1.sequence) - Integer.valueOf(materialGood2.sequence);
            }

        });
        // Unpicked rows come first, then picked rows; the row header and divider checks depend on
        // this order. allGoods must be empty beforehand, which clearSelections ensures.
        for (MaterialGood unPicked : unpickedGoods) {
            allGoods.add(unPicked);
        }
        for (MaterialGood picked : pickedGoods) {
            allGoods.add(picked);
        }
    }


    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.inventory_material_list_frag;
    }

    @Override
    protected void initView(View view) {
        // Order matters: views must exist before listeners and permissions touch them, and init
        // needs both because its requests end in refreshGoods.
        activity = getActivity();
        findViews(view);
        setListener();
        initPermissions();
        init();
    }

    private void findViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.sl_root);
        actionLayout = (LinearLayout) view.findViewById(R.id.ll_action);
        carNumberView = (TextView) view.findViewById(R.id.tv_car_number);
        dateView = (TextView) view.findViewById(R.id.tv_date);
        modelDescView = (TextView) view.findViewById(R.id.tv_model_desc);
        uniqueIdView = (TextView) view.findViewById(R.id.tv_unique_id);
        listView = (MyListView) view.findViewById(R.id.lst_material_goods);
        buttonLayout = (LinearLayout) view.findViewById(R.id.ll_buttons);
        selectAllLayout = (LinearLayout) view.findViewById(R.id.ll_select_all);
        selectAllIcon = (ImageView) view.findViewById(R.id.iv_check_icon);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        outStockView = (TextView) view.findViewById(R.id.tv_out_stock);
        pickButton = (Button) view.findViewById(R.id.btn_pick);
        pickAndUseButton = (Button) view.findViewById(R.id.btn_pick_and_use);
    }

    /**
     * Rebuilds selectedGoods from the isSelected flags across allGoods, then updates the pick
     * buttons with the new total.
     */
    private void collectSelected() {
        selectedGoods.clear();
        if (allGoods != null && allGoods.size() > 0) {
            for (MaterialGood material : allGoods) {
                if (material.isSelected) {
                    selectedGoods.add(material);
                }
            }
        }
        updateActionButtons();
    }

    private void setListener() {
        selectAllLayout.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        pickAndUseButton.setOnClickListener(this);
        outStockView.setOnClickListener(this);
    }

    /**
     * Returns a detail result that reflects the current split. If detailResult has a bill, its
     * bill is replaced by a copy holding id, state and the unpicked goods, and the picked rows go
     * into hasPickedMaterialGood. This changes the detailResult field itself.
     */
    public BillDetailResult buildDetailResult() {
        if (detailResult != null && detailResult.materialBill != null) {
            MaterialBill newBill = new MaterialBill();
            MaterialBill origin = detailResult.materialBill;
            newBill.materialBillId = origin.materialBillId;
            newBill.materialBillStateOption = origin.materialBillStateOption;
            newBill.materialGoods = new ArrayList<>();
            newBill.materialGoods.addAll(unpickedGoods);
            detailResult.materialBill = newBill;
            detailResult.hasPickedMaterialGood = new ArrayList<>();
            detailResult.hasPickedMaterialGood.addAll(pickedGoods);
        } else if (bill != null) {
            detailResult = new BillDetailResult();
            if (waitPickingDetail != null) {
                detailResult.car = new CarInfo();
                detailResult.car.carId = bill.carId;
                detailResult.car.carNumber = waitPickingDetail.carNumber;
                detailResult.car.uniqueId = waitPickingDetail.uniqueId;
                detailResult.car.modelDetail = waitPickingDetail.modelDetail;
                detailResult.dateCreated = waitPickingDetail.dateCreated;
                detailResult.materialBill = new MaterialBill();
                detailResult.materialBill.materialBillId = bill.materialBillId;
                detailResult.materialBill.materialBillStateOption = bill.materialBillStateOption;
                detailResult.materialBill.materialGoods = new ArrayList<>();
                detailResult.materialBill.materialGoods.addAll(unpickedGoods);
                detailResult.hasPickedMaterialGood = new ArrayList<>();
                detailResult.hasPickedMaterialGood.addAll(pickedGoods);
            }
        }
        return detailResult;
    }

    /**
     * Fetches the bill detail for billId with a progress dialog. On success it replaces
     * detailResult, takes the material bill id from it and chains loadMaterialBill, which closes
     * the dialog; every other outcome closes the dialog here.
     */
    public void loadBillDetail() {
        BillMainBoardRequest request = new BillMainBoardRequest();
        request.billId = billId;
        MainBoardTask task = new MainBoardTask(activity, new TaskCallback<ResponseResult<BillDetailResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                String errorMsg = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean success = false;
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            detailResult = result.resultObject;
                            if(detailResult.materialBill != null) {
                                materialBillId = detailResult.materialBill.materialBillId;
                            }
                            loadMaterialBill();
                        } else {
                            dismissProgressDialog();
                        }
                    }
                }
                if (!success) {
                    dismissProgressDialog();
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Enables both pick buttons and appends the selected total when it is above 0. At 0 both are
     * disabled and reset to plain labels with flat colours.
     */
    public void updateActionButtons() {
        float total = getSelectedNum();
        if (total > 0) {
            pickButton.setEnabled(true);
            pickButton.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.blue_btn_selector);
            pickButton.setText("领料（" + DecimalUtils.formatFloat(Float.valueOf(total)) + "）");
            pickAndUseButton.setEnabled(true);
            pickAndUseButton.setBackgroundResource(com.jalvonex.supercarstore.R.drawable.grey_btn_selector);
            pickAndUseButton.setText("即采即用（" + DecimalUtils.formatFloat(Float.valueOf(total)) + "）");
        } else {
            pickButton.setEnabled(false);
            pickButton.setBackgroundColor(Color.parseColor("#D7E5F6"));
            pickButton.setText("领料");
            pickAndUseButton.setEnabled(false);
            pickAndUseButton.setBackgroundColor(Color.parseColor("#CFE4FE"));
            pickAndUseButton.setText("即采即用");
        }
    }

    /**
     * Asks for confirmation with the given message; only confirm continues to goToAddPurchase, and
     * cancel does nothing.
     */
    public void confirmPurchase(String msg) {
        ConfirmDialog dialog = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... params) {
                goToAddPurchase();
            }

            @Override
            public void onCancelClick() {

            }
        }, new Void[0]);
        dialog.setMessage(msg);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Reloads the bill from the server; needRefresh decides whether the reload also posts the
     * update event.
     */
    public void reloadMaterialBill(boolean needRefresh) {
        totalPickedNum = "0";
        this.needRefresh = needRefresh;
        loadMaterialBill();
    }

    /**
     * Applies a bill passed in by the caller and reloads it from the server; result and, on the
     * detailResult path, its materialBill must be non-null. The event is suppressed, and totals
     * are reset before the reload rebuilds them.
     */
    public void setBillDetail(BillDetailResult result) {
        totalPickedNum = "0";
        this.needRefresh = false;
        bill = result.materialBill;
        if (waitPickingDetail != null && bill != null) {
            // With a wait-picking header, the bill id is written both to materialBillId and back
            // into waitPickingDetail.
            materialBillId = waitPickingDetail.materialBillId = bill.materialBillId;
        } else if (detailResult != null) {
            detailResult.materialBill = bill;
            materialBillId = result.materialBill.materialBillId;
        }
        totalCost = "0";
        loadMaterialBill();
    }

    /**
     * Reads the header sources and the bill-detail flag from the launching intent, requests the
     * setting if none is cached, and fills the header at once from intent data. billId comes from
     * waitPickingDetail first, otherwise from detailResult; with neither, nothing is loaded.
     */
    public void init() {
        detailResult = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
        waitPickingDetail = (WaitPickingBillDetail) activity.getIntent().getSerializableExtra("WaitPickingBillDetail");
        fromBillDetail =activity.getIntent().getBooleanExtra("isFromBillDetail", false);
        if (settingModel == null) {
            loadInventorySetting();
        }
        bindBillHeader();
        if (waitPickingDetail != null) {
            billId = waitPickingDetail.billId;
            loadBillDetail();
        } else if (detailResult != null) {
            billId = detailResult.billId;
            loadBillDetail();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_all:
                // Toggles on allSelected rather than recounting flags; selectAll(true) fills
                // selectedGoods directly, so collectSelected is not needed before the buttons
                // update.
                if (allSelected) {
                    selectAll(false);
                    selectAllIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.check_false);
                    allSelected = false;
                } else {
                    selectAll(true);
                    selectAllIcon.setImageResource(com.jalvonex.supercarstore.R.drawable.check_true);
                    allSelected = true;
                }
                updateActionButtons();
                break;
            case R.id.btn_pick:
                // Opens a new picking bill holding the selected goods and the car id, taking bill
                // id and state from detailResult on a bill detail and from the loaded bill
                // elsewhere.
                String carId = "";
                if (fromBillDetail) {
                    MaterialBill newBill = new MaterialBill();
                    if (detailResult != null) {
                        // If detailResult has no materialBill, the new bill is opened without a
                        // goods list.
                        if (detailResult.materialBill != null) {
                            MaterialBill origin = detailResult.materialBill;
                            newBill.materialBillId = origin.materialBillId;
                            newBill.materialBillStateOption = origin.materialBillStateOption;
                            newBill.materialGoods = new ArrayList<>();
                            newBill.materialGoods.addAll(selectedGoods);
                        }
                        if (detailResult.car != null) {
                            carId = detailResult.car.carId;
                        }
                    }
                    ActivityNavigator.openInventoryAddPickingBill(activity, newBill,carId);
                } else {
                    MaterialBill newBill = new MaterialBill();
                    if (bill != null) {
                        newBill.materialBillId = bill.materialBillId;
                        newBill.materialBillStateOption = bill.materialBillStateOption;
                        carId = bill.carId;
                    }
                    newBill.materialGoods = new ArrayList<>();
                    newBill.materialGoods.addAll(selectedGoods);
                    ActivityNavigator.openInventoryAddPickingBill(activity, newBill,carId);
                }
                break;
            case R.id.btn_pick_and_use:
                // Purchase-and-use needs at least one selected good; otherwise it stops with a
                // toast.
                if(selectedGoods.size() == 0) {
                    ToastUtils.showSampleToast(activity, "请选择要即采即用的商品");
                    return;
                }
                boolean hasPurchased = false;
                String cardNumber = "";
                int countPurchased = 0;
                // Each selected good is given the car number, and the car id when it comes from
                // detailResult, before it is passed on. Goods already purchased are counted, and
                // cardNumber ends up holding the name of the last one that has goods data.
                // Example: three selected, two with hasPurchase, give a count of 2 and the plural
                // message.
                for(MaterialGood good : selectedGoods) {
                    //赋值车牌号
                    if(detailResult != null && detailResult.car != null) {
                        good.carNumber = detailResult.car.carNumber;
                        good.carId = detailResult.car.carId;
                    } else if(waitPickingDetail != null) {
                        good.carNumber = waitPickingDetail.carNumber;
                    }
                    if(good.hasPurchase) {
                        hasPurchased = true;
                        countPurchased ++;
                        if(good.goods != null) {
                            cardNumber = good.goods.goodsName;
                        }
                    }
                }
                // The confirmation path returns early, so in that case goToAddPurchase runs only
                // from the dialog's confirm.
                if(hasPurchased) {
                    String msg = "";
                    if(countPurchased > 1) {
                        msg = "【" + cardNumber + "】 等" + countPurchased + "商品已做过采购，确定要带入这些商品继续采购？";
                    } else {
                        msg ="【" + cardNumber + "】 商品已做过采购，确定要带入商品继续采购？";
                    }
                    confirmPurchase(msg);
                    return;
                }
                goToAddPurchase();
                break;
            case R.id.tv_out_stock:
                openInAndOutBills();
                break;
        }
    }
}
