/*
 * Slide-in filter panel that collects goods search criteria and hands them back to the screen that
 * opened it as a CommonFilterSelectGoodsInfo. The criteria are name, code, car type, brand, stock
 * state, category, supplier, store room and location, tag, and a match-this-model flag. onCreate
 * looks up views, attaches listeners, then reads the launching intent to pick which sections
 * appear and to prefill any earlier filter. Picker rows open other screens through
 * ActivityNavigator, and onActivityResult stores what comes back in the fields and refreshes the
 * labels. Confirm builds the info from those fields and the text inputs, sets RESULT_OK and
 * finishes.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CloudTagBean;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.Location;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.view.ClearEditText;

import permission.LocalStore;

/**
 * ClassName:CommonFilterSelectGoodsAct
 * Description:通用筛选商品act
 */
public class CommonFilterSelectGoodsAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = CommonFilterSelectGoodsAct.class.getSimpleName();
    /**
     * Always this same instance, set in onCreate; used for intent reads, navigation, setResult and
     * finish.
     */
    private Activity activity;
    /**
     * Row that toggles isMatchThisModel; shown only when the intent's isNeedSwitch extra is true.
     */
    private LinearLayout matchSwitchLayout;
    private ImageView matchImage;

    private ClearEditText goodsNameEdit;
    private ClearEditText goodsCodeEdit;
    private ClearEditText carTypeEdit;
    private ClearEditText brandEdit;

    private LinearLayout categoryLayout;
    private LinearLayout inventoryLayout;
    private LinearLayout tagLayout;
    private LinearLayout storeRoomLayout;
    private LinearLayout supplierLayout;
    private LinearLayout alwaysVisibleLayout;

    private TextView categoryText;
    private TextView supplierText;
    private TextView storeRoomText;

    private TextView tagText;
    private TextView inventoryAllText;
    private TextView inventoryInStockText;
    private TextView inventoryOutOfStockText;

    private Button resetButton;
    private Button confirmButton;

    // 库存筛选类型: "0", "1", "3"
    private String inventoryFilterType = "0";
    // 是否匹配本车型
    private boolean isMatchThisModel;

    // 业务数据
    private GoodsCategory firstCategory;
    /**
     * When set, its categoryId replaces firstCategory's in buildFilterInfo because it is written
     * second.
     */
    private GoodsSubCategory secondCategory;
    private SupplierDetail supplierDetail;
    private StoreRoomDetail storeRoomDetail;
    /**
     * Comes back together with storeRoomDetail from the store room picker; both feed the single
     * storeRoomText label.
     */
    private Location location;
    /**
     * Selected tag, taken from the incoming filter or from the tag picker result, and passed back
     * as-is on confirm.
     */
    private CloudTagBean cloudTagBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // content view already in place.
        setContentView(R.layout.act_common_filter_select_goods);
        super.onCreate(savedInstanceState);
        activity = this;
        // Order matters: every view field is null until findViews runs, and both bindListeners and
        // loadIntentData use them.
        findViews();
        bindListeners();
        loadIntentData();
    }

    @Override
    public float getWidthRatio() {
        // Fixed at 0.8 whatever the intent extras are.
        return 0.8f;
    }

    /**
     * Looks up every widget the other methods touch; nothing else assigns these fields.
     */
    private void findViews() {
        matchSwitchLayout = (LinearLayout) findViewById(R.id.match_switch_layout);
        matchImage = (ImageView) findViewById(R.id.importsetting_image_m);

        goodsNameEdit = (ClearEditText) findViewById(R.id.common_filter_goods_name_edit);
        brandEdit = (ClearEditText) findViewById(R.id.common_filter_brand_name_edit);
        goodsCodeEdit = (ClearEditText) findViewById(R.id.common_filter_goods_code_edit);
        carTypeEdit = (ClearEditText) findViewById(R.id.common_filter_car_type_edit);

        categoryLayout = (LinearLayout) findViewById(R.id.common_filter_category_layout);
        categoryText = (TextView) findViewById(R.id.common_filter_category_text);
        tagText = (TextView) findViewById(R.id.common_filter_tag_text);

        inventoryLayout = (LinearLayout) findViewById(R.id.common_filter_inventory_layout);

        supplierText = (TextView) findViewById(R.id.common_filter_supplier_text);
        supplierLayout = (LinearLayout) findViewById(R.id.common_filter_supplier_layout);
        storeRoomText = (TextView) findViewById(R.id.common_filter_location_text);
        alwaysVisibleLayout = (LinearLayout) findViewById(R.id.always_visible_layout);

        tagLayout = (LinearLayout) findViewById(R.id.common_filter_tag_layout);
        storeRoomLayout = (LinearLayout) findViewById(R.id.common_filter_location_layout);

        inventoryAllText = (TextView) findViewById(R.id.common_filter_inventory_all);
        inventoryInStockText = (TextView) findViewById(R.id.common_filter_inventory_in_stock);
        inventoryOutOfStockText = (TextView) findViewById(R.id.common_filter_inventory_out_of_stock);

        resetButton = (Button) findViewById(R.id.reset_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
    }

    /**
     * Paints the three stock buttons so the chosen one has white text on the select drawable and
     * the other two have blue text on the normal drawable. A value other than "0", "1" or "3"
     * matches no branch and leaves the buttons as they were.
     */
    private void updateInventoryButtons() {
        if ("0".equals(inventoryFilterType)) {
            inventoryAllText.setTextColor(Color.parseColor("#ffffff"));
            inventoryAllText.setBackgroundResource(R.drawable.commom_filter_button_select);
            inventoryInStockText.setTextColor(Color.parseColor("#157EFB"));
            inventoryInStockText.setBackgroundResource(R.drawable.commom_filter_button_normal);
            inventoryOutOfStockText.setTextColor(Color.parseColor("#157EFB"));
            inventoryOutOfStockText.setBackgroundResource(R.drawable.commom_filter_button_normal);
        } else if ("1".equals(inventoryFilterType)) {
            inventoryAllText.setTextColor(Color.parseColor("#157EFB"));
            inventoryAllText.setBackgroundResource(R.drawable.commom_filter_button_normal);
            inventoryInStockText.setTextColor(Color.parseColor("#ffffff"));
            inventoryInStockText.setBackgroundResource(R.drawable.commom_filter_button_select);
            inventoryOutOfStockText.setTextColor(Color.parseColor("#157EFB"));
            inventoryOutOfStockText.setBackgroundResource(R.drawable.commom_filter_button_normal);
        } else if ("3".equals(inventoryFilterType)) {
            inventoryAllText.setTextColor(Color.parseColor("#157EFB"));
            inventoryAllText.setBackgroundResource(R.drawable.commom_filter_button_normal);
            inventoryInStockText.setTextColor(Color.parseColor("#157EFB"));
            inventoryInStockText.setBackgroundResource(R.drawable.commom_filter_button_normal);
            inventoryOutOfStockText.setTextColor(Color.parseColor("#ffffff"));
            inventoryOutOfStockText.setBackgroundResource(R.drawable.commom_filter_button_select);
        }
    }

    /**
     * Copies the current selections into a new info object. Text inputs are trimmed and stored
     * only when non-empty, so blank or whitespace-only inputs leave those info fields at their
     * defaults. Example: a name of "  bolt " becomes goodsName "bolt"; a name of "   " leaves
     * goodsName unset.
     */
    private CommonFilterSelectGoodsInfo buildFilterInfo() {
        CommonFilterSelectGoodsInfo commonFilterSelectGoodsInfo = new CommonFilterSelectGoodsInfo();
        commonFilterSelectGoodsInfo.isMatchThisModel = isMatchThisModel;
        // 商品名称
        String name = goodsNameEdit.getEditText().getText().toString().trim();
        // 商品编码
        String code = goodsCodeEdit.getEditText().getText().toString().trim();
        // 适用车型
        String carType = carTypeEdit.getEditText().getText().toString().trim();
        // 商品品牌
        String brand = brandEdit.getEditText().getText().toString().trim();
        commonFilterSelectGoodsInfo.cloudTagBean = cloudTagBean;
        if (!TextUtils.isEmpty(name)) {
            commonFilterSelectGoodsInfo.goodsName = name;
        }
        if (!TextUtils.isEmpty(code)) {
            commonFilterSelectGoodsInfo.goodsCode = code;
        }
        if (!TextUtils.isEmpty(carType)) {
            commonFilterSelectGoodsInfo.matchCarType = carType;
        }
        if (!TextUtils.isEmpty(brand)) {
            commonFilterSelectGoodsInfo.brandName = brand;
        }

        // The stock type is always copied, including "0" for all.
        commonFilterSelectGoodsInfo.inventoryFilterType = inventoryFilterType;
        if (storeRoomDetail != null) {
            commonFilterSelectGoodsInfo.storeRoomDetail = storeRoomDetail;
        }
        if (location != null) {
            commonFilterSelectGoodsInfo.location = location;
        }
        // categoryId is first taken from firstCategory and then overwritten when secondCategory
        // exists, so the second level wins; a first id of 5 and a second id of 12 give categoryId
        // 12.
        if (firstCategory != null) {
            commonFilterSelectGoodsInfo.categoryId = firstCategory.categoryId;
            commonFilterSelectGoodsInfo.firstCategory = firstCategory;
        }
        if (secondCategory != null) {
            commonFilterSelectGoodsInfo.categoryId = secondCategory.categoryId;
            commonFilterSelectGoodsInfo.secondCategory = secondCategory;
        }
        // supplierId mirrors the chosen supplier's id; both stay unset when no supplier was
        // picked.
        if (supplierDetail != null) {
            commonFilterSelectGoodsInfo.supplierDetail = supplierDetail;
            commonFilterSelectGoodsInfo.supplierId = this.supplierDetail.supplierId;
        }
        // Refreshes the category label from the fields; it does not change the info being
        // returned.
        updateCategoryText();
        return commonFilterSelectGoodsInfo;
    }

    /**
     * Sets defaults, reads the launching intent and configures the panel. The All stock button is
     * highlighted up front so it looks selected even when no earlier filter arrives. The tag from
     * an earlier filter is taken here; the rest of that filter is applied at the end through
     * applyFilterInfo.
     */
    private void loadIntentData() {
        inventoryAllText.setTextColor(Color.parseColor("#ffffff"));
        inventoryAllText.setBackgroundResource(R.drawable.commom_filter_button_select);
        CommonFilterSelectGoodsInfo commonFilterSelectGoodsInfo = (CommonFilterSelectGoodsInfo) activity.getIntent().getSerializableExtra("CommonFilterSelectGoodsInfo");
        if (commonFilterSelectGoodsInfo != null) {
            CloudTagBean cloudTagBean = commonFilterSelectGoodsInfo.cloudTagBean;
            if (cloudTagBean != null) {
                this.cloudTagBean = cloudTagBean;
                tagText.setText(cloudTagBean.getTagName());
            }
        }
        // type only ever makes sections visible, except type "0" which hides the supplier row, so
        // any section a type does not name keeps the visibility set by the layout. A missing or
        // unknown type changes none of them.
        String type = activity.getIntent().getStringExtra("type");
        // Both flags default to false, which hides the match switch and the stock section when the
        // extra is absent.
        boolean isNeedSwitch = activity.getIntent().getBooleanExtra("isNeedSwitch", false);
        boolean isShowInventory = activity.getIntent().getBooleanExtra("isShowInventory", false);

        if (isNeedSwitch) {
            matchSwitchLayout.setVisibility(View.VISIBLE);
        } else {
            matchSwitchLayout.setVisibility(View.GONE);
        }

        if (isShowInventory) {
            inventoryLayout.setVisibility(View.VISIBLE);
        } else {
            inventoryLayout.setVisibility(View.GONE);
        }

        goodsNameEdit.getEditText().setHint("请输入商品名称");
        goodsCodeEdit.getEditText().setHint("请输入商品编码");
        carTypeEdit.getEditText().setHint("请输入适用车型");
        brandEdit.getEditText().setHint("请输入商品品牌");
        // Types "3" and "4" show the same sections; "2" shows only the always-visible block.
        if ("0".equals(type)) {
            supplierLayout.setVisibility(View.GONE);
            alwaysVisibleLayout.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.VISIBLE);
            storeRoomLayout.setVisibility(View.VISIBLE);
        } else if ("1".equals(type)) {
            supplierLayout.setVisibility(View.VISIBLE);
            alwaysVisibleLayout.setVisibility(View.VISIBLE);
        } else if ("2".equals(type)) {
            alwaysVisibleLayout.setVisibility(View.VISIBLE);
        } else if ("3".equals(type)) {
            alwaysVisibleLayout.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.VISIBLE);
            storeRoomLayout.setVisibility(View.VISIBLE);
        } else if ("4".equals(type)) {
            alwaysVisibleLayout.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.VISIBLE);
            storeRoomLayout.setVisibility(View.VISIBLE);
        }

        // Applied after the hints and visibility are set, so the earlier values fill the inputs
        // last.
        if (commonFilterSelectGoodsInfo != null) {
            applyFilterInfo(commonFilterSelectGoodsInfo);
        }
    }

    /**
     * Restores an earlier filter into the fields and widgets. Each text input gets its value and
     * the cursor is moved to the end. Category, supplier, store room and location are replaced
     * only when non-null in the incoming info, so a null there keeps whatever the field already
     * held. updateMatchSwitch also writes the restored match flag to LocalStore.
     */
    private void applyFilterInfo(CommonFilterSelectGoodsInfo commonFilterSelectGoodsInfo) {

        // The field takes the incoming value as is; updateInventoryButtons repaints only for "0",
        // "1" or "3".
        inventoryFilterType = commonFilterSelectGoodsInfo.inventoryFilterType;
        updateInventoryButtons();
        this.isMatchThisModel = commonFilterSelectGoodsInfo.isMatchThisModel;
        updateMatchSwitch(isMatchThisModel);
        goodsNameEdit.getEditText().setText(commonFilterSelectGoodsInfo.goodsName);
        goodsNameEdit.getEditText().setSelection(goodsNameEdit.getEditText().length());

        goodsCodeEdit.getEditText().setText(commonFilterSelectGoodsInfo.goodsCode);
        goodsCodeEdit.getEditText().setSelection(goodsCodeEdit.getEditText().length());

        carTypeEdit.getEditText().setText(commonFilterSelectGoodsInfo.matchCarType);
        carTypeEdit.getEditText().setSelection(carTypeEdit.getEditText().length());

        brandEdit.getEditText().setText(commonFilterSelectGoodsInfo.brandName);
        brandEdit.getEditText().setSelection(brandEdit.getEditText().length());

        if (commonFilterSelectGoodsInfo.firstCategory != null) {
            firstCategory = commonFilterSelectGoodsInfo.firstCategory;
        }
        if (commonFilterSelectGoodsInfo.secondCategory != null) {
            secondCategory = commonFilterSelectGoodsInfo.secondCategory;
        }
        // Called after both category levels are restored so the label shows the pair.
        updateCategoryText();
        if (commonFilterSelectGoodsInfo.supplierDetail != null) {

            supplierText.setText(commonFilterSelectGoodsInfo.supplierDetail.supplierName);
            supplierDetail = commonFilterSelectGoodsInfo.supplierDetail;
        }
        if (commonFilterSelectGoodsInfo.storeRoomDetail != null) {
            storeRoomDetail = commonFilterSelectGoodsInfo.storeRoomDetail;

        }
        if (commonFilterSelectGoodsInfo.location != null) {
            location = commonFilterSelectGoodsInfo.location;
        }
        // Run once after both room and location are restored, so the label reflects the two
        // together.
        updateStoreRoomText();
    }

    /**
     * Joins the store room name and the location name with a dash into one label, or shows "全部"
     * when neither is set. Example: room "A" with location "3" gives "A-3"; room "A" alone gives
     * "A".
     */
    private void updateStoreRoomText() {
        StringBuilder stringBuilder = new StringBuilder();
        if (storeRoomDetail != null) {
            stringBuilder.append(storeRoomDetail.storeRoomName);
        }
        if (location != null) {
            stringBuilder.append("-");
            stringBuilder.append(location.locationName);
        }
        String string = stringBuilder.toString();
        if (string != null && string.length() > 0) {
            storeRoomText.setText(stringBuilder.toString());
        } else {
            storeRoomText.setText("全部");
        }

    }

    /**
     * Clears the text inputs, labels and picked selections, and sets stock back to "0" with its
     * buttons repainted. isMatchThisModel, its switch image and section visibility are left as
     * they are.
     */
    private void resetFilter() {
        inventoryFilterType = "0";
        goodsNameEdit.setText("");
        goodsCodeEdit.setText("");
        carTypeEdit.setText("");
        brandEdit.setText("");
        storeRoomText.setText("");
        categoryText.setText("");
        supplierText.setText("");
        tagText.setText("");
        supplierDetail = null;
        firstCategory = null;
        secondCategory = null;
        storeRoomDetail = null;
        location = null;
        cloudTagBean = null;
        updateInventoryButtons();
    }

    /**
     * Shows the open or closed switch image and persists the flag through LocalStore, so each
     * toggle and each restored filter writes it.
     */
    private void updateMatchSwitch(boolean match) {
        if (match) {
            matchImage.setImageResource(R.drawable.buying_apply_state_open);
        } else {
            matchImage.setImageResource(R.drawable.buying_apply_state_close);
        }
        LocalStore.setMatchThisModel(match);
    }

    /**
     * Every clickable row and button goes to onClick, which dispatches on the view id.
     */
    private void bindListeners() {
        matchSwitchLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        inventoryLayout.setOnClickListener(this);
        supplierLayout.setOnClickListener(this);
        inventoryAllText.setOnClickListener(this);
        inventoryInStockText.setOnClickListener(this);
        inventoryOutOfStockText.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
        storeRoomLayout.setOnClickListener(this);
    }

    /**
     * Receives picks from the screens opened in onClick; any result code but RESULT_OK keeps the
     * current selection. The request codes match the extras read: 1 tag, 10 category, 66 supplier,
     * 8888 store room and location.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1:
                // A null tag in the result clears the current tag and blanks its label.
                CloudTagBean cloudTagBean = (CloudTagBean) data.getSerializableExtra("param_tag_bean");
                this.cloudTagBean = cloudTagBean;
                if (cloudTagBean != null) {
                    tagText.setText(cloudTagBean.getTagName());
                } else {
                    tagText.setText("");
                }
                break;
            case 10:
                if (data == null) {
                    return;
                }
                // Both levels are replaced together, so a result without subCategory clears an
                // earlier second category.
                firstCategory = (GoodsCategory) data.getSerializableExtra("category");
                secondCategory = (GoodsSubCategory) data.getSerializableExtra("subCategory");
                updateCategoryText();
                break;
            case 66:
                // The label text changes only when a supplier comes back.
                supplierDetail = (SupplierDetail) data.getSerializableExtra("SupplierDetail");
                if (supplierDetail != null) {
                    supplierText.setText(supplierDetail.supplierName);
                }
                break;
            case 8888:
                if (data == null) {
                    return;
                }
                // Room and location are replaced together; when both come back null the label
                // falls back to "全部".
                storeRoomDetail = (StoreRoomDetail) data.getSerializableExtra("StoreRoomDetail");
                location = (Location) data.getSerializableExtra("Location");
                updateStoreRoomText();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.match_switch_layout:
                // Flips the flag and persists it at once through updateMatchSwitch, before confirm
                // is pressed.
                isMatchThisModel = !isMatchThisModel;
                updateMatchSwitch(isMatchThisModel);
                break;
            case R.id.common_filter_category_layout:
                ActivityNavigator.openSelectGoodsCategoryNotEdit(activity);
                break;
            case R.id.common_filter_inventory_all:
                inventoryFilterType = "0";
                updateInventoryButtons();
                break;
            case R.id.common_filter_inventory_in_stock:
                inventoryFilterType = "1";
                updateInventoryButtons();
                break;
            case R.id.common_filter_inventory_out_of_stock:
                inventoryFilterType = "3";
                updateInventoryButtons();

                break;
            case R.id.common_filter_supplier_layout:
                ActivityNavigator.openSelectSupplier(activity, supplierDetail);
                break;
            case R.id.common_filter_location_layout:
                ActivityNavigator.openSelectStoreRoomLocation(activity, true);
                break;
            case R.id.common_filter_tag_layout:
                // Passes the current tag id, or null when no tag is chosen.
                ActivityNavigator.openFilterGoodsTag(activity, cloudTagBean != null ? cloudTagBean.getTagId() : null);
                break;

            case R.id.reset_button:
                resetFilter();
                break;
            case R.id.confirm_button:
                // The info goes out under the same extra key that loadIntentData reads, so passing
                // it back when reopening the panel restores these values.
                CommonFilterSelectGoodsInfo commonFilterSelectGoodsInfo = buildFilterInfo();
                Intent intent = new Intent();
                intent.putExtra("CommonFilterSelectGoodsInfo", commonFilterSelectGoodsInfo);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the first-level name, then a dash and the second-level name when present, or clears
     * the label when neither is set. Example: "Engine" with "Filters" gives "Engine-Filters".
     */
    public void updateCategoryText() {
        if (firstCategory == null && secondCategory == null) {
            categoryText.setText("");
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            if (firstCategory != null) {
                stringBuilder.append(firstCategory.name);
            }
            if (secondCategory != null) {
                stringBuilder.append("-");
                stringBuilder.append(secondCategory.name);
            }
            categoryText.setText(stringBuilder.toString());
        }
    }
}
