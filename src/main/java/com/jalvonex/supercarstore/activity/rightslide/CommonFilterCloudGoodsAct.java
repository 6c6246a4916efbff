/*
 * Right-slide filter screen for cloud goods. It fills its inputs from a CommonFilterCloudGoodsInfo
 * passed in the launching intent, lets the user pick a car, goods type, category and car-model
 * levels, and on confirm returns a new CommonFilterCloudGoodsInfo under the same extra key with
 * RESULT_OK. Car and category picks come back through onActivityResult, while the car-model levels
 * and the goods type are set from EventBus messages, so the activity registers in onCreate and
 * unregisters in onDestroy. The choices live in instance fields that the labels mirror, and
 * buildFilterInfo reads them only when confirm is pressed.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CarModel;
import com.jalvonex.supercarstore.model.CarSeries;
import com.jalvonex.supercarstore.model.CloudCategory;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonFilterModelDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SubCloudCategory;
import com.jalvonex.supercarstore.view.ClearEditText;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

// 右边筛选界面
public class CommonFilterCloudGoodsAct extends BaseRightSlideWindowAct implements View.OnClickListener {
    public static final String TAG = CommonFilterCloudGoodsAct.class.getSimpleName();
    private Activity activity;
    private ClearEditText nameInput;// 名称
    private ClearEditText codeInput;// 编码
    private ClearEditText brandInput;// 品牌
    private LinearLayout carLayout;
    private TextView carNumberText;
    private LinearLayout brandLayout;
    private TextView modelText;//车型
    private LinearLayout typeLayout;
    private TextView typeText;// 商品类型
    private LinearLayout categoryLayout;//商品分类
    private TextView categoryText;
    private Button resetButton;// 重置
    private Button confirmButton;// 确定

    /**
     * Car-model hierarchy picked so far, from logo down to model; each level is set on its own by
     * a separate EventBus message, and clearModel clears all of them together.
     */
    private CarLogo logo;
    private CarBrand brand;
    private CarSeries series;
    private CarModel model;
    /**
     * Selected goods type; a value of "-1" means all types and is never copied into the result.
     */
    private State goodsType;
    private String goodsTypeValue;
    private CarItem car;
    private CloudCategory firstCategory;
    private SubCloudCategory secondCategory;
    /**
     * Model filter received in the launching intent; buildFilterInfo sends it back unchanged when
     * no logo, brand or series was picked on this screen, and clearModel drops it.
     */
    private CommonFilterModelDetail restoredModelDetail;

    private void findViews() {
        nameInput = findViewById(R.id.nameInput);
        codeInput = findViewById(R.id.codeInput);
        brandInput = findViewById(R.id.brandInput);
        carLayout = findViewById(R.id.carLayout);
        carNumberText = findViewById(R.id.carNumberText);
        brandLayout = findViewById(R.id.brandLayout);
        modelText = findViewById(R.id.modelText);
        typeLayout = findViewById(R.id.typeLayout);
        typeText = findViewById(R.id.typeText);
        categoryLayout = findViewById(R.id.categoryLayout);
        categoryText = findViewById(R.id.categoryText);
        resetButton = findViewById(R.id.resetButton);
        confirmButton = findViewById(R.id.confirmButton);
    }

    /**
     * Collects the current state into a fresh info object; trimmed text inputs are set only when
     * non-empty, so blank fields stay unset rather than holding empty strings.
     */
    private CommonFilterCloudGoodsInfo buildFilterInfo() {
        CommonFilterCloudGoodsInfo info = new CommonFilterCloudGoodsInfo();
        String nameInputString = nameInput.getEditText().getText().toString().trim();
        String codeInputString = codeInput.getEditText().getText().toString().trim();
        String brandInputString = brandInput.getEditText().getText().toString().trim();

        if (!TextUtils.isEmpty(nameInputString))
            info.name = nameInputString;
        if (!TextUtils.isEmpty(codeInputString))
            info.cloudGoodsCode = codeInputString;
        if (!TextUtils.isEmpty(brandInputString))
            info.brand = brandInputString;

        // modelDetail stays null when no logo, brand or series is set, so the result then carries
        // only the restored car-model filter, if any.
        CommonFilterModelDetail modelDetail = null;
        if (logo != null) {
            modelDetail = new CommonFilterModelDetail();
            modelDetail.logoId = logo.id;
        }
        if (brand != null) {
            if (modelDetail == null)
                modelDetail = new CommonFilterModelDetail();
            modelDetail.brandId = brand.id;
        }
        if (series != null) {
            if (modelDetail == null)
                modelDetail = new CommonFilterModelDetail();
            modelDetail.seriesId = series.id;
        }
        // The description names the deepest level picked: a series gives series.name, a brand
        // without a series gives brand.name, and a logo alone gives logo.name. For example, logo 3
        // and brand 7 with no series yield logoId 3, brandId 7 and description brand.name.
        if (logo != null && brand == null) {
            if (modelDetail == null)
                modelDetail = new CommonFilterModelDetail();
            modelDetail.description = logo.name;
        } else if (brand != null && series == null) {
            if (modelDetail == null)
                modelDetail = new CommonFilterModelDetail();
            modelDetail.description = brand.name;
        } else if (series != null) {
            if (modelDetail == null)
                modelDetail = new CommonFilterModelDetail();
            modelDetail.description = series.name;
        }
        info.modelDetail = modelDetail != null ? modelDetail : restoredModelDetail;

        // The "-1" placeholder made by loadIntentData is skipped here, so an all-types choice
        // leaves cloudGoodsType unset.
        if (goodsType != null && !goodsType.getValue().equals("-1")) {
            info.cloudGoodsType = goodsType.getValue();
            goodsTypeValue = goodsType.getValue();
            info.selectGoodsType = goodsType;
        }

        if (car != null) {
            info.carId = car.carId;
            info.carItem = car;
        }

        // cloudCategoryId comes from the deepest chosen level: first A with second B sends B's id
        // along with both objects, and first A alone sends A's id. A second category without a
        // first sends nothing.
        if (secondCategory != null && firstCategory != null) {
            info.cloudCategoryId = secondCategory.cloudCategoryId;
            info.firstCategory = firstCategory;
            info.secondCategory = secondCategory;
        } else if (secondCategory == null && firstCategory != null) {
            info.cloudCategoryId = firstCategory.cloudCategoryId;
            info.firstCategory = firstCategory;
        }

        return info;
    }

    /**
     * Reads the caller's previous filter and restores the inputs, labels and state fields; with no
     * extra it only sets the hints and the category label, and goodsType stays null.
     */
    private void loadIntentData() {
        CommonFilterCloudGoodsInfo info = (CommonFilterCloudGoodsInfo) activity.getIntent().getSerializableExtra(
                "CommonFilterCloudGoodsInfo");

        nameInput.getEditText().setHint("输入商品名称");
        codeInput.getEditText().setHint("输入商品编码");
        brandInput.getEditText().setHint("请输入品牌");
        categoryText.setText("全部");
        if (info != null) {
            nameInput.setText(info.name);
            nameInput.getEditText().setSelection(nameInput.getEditText().length());
            codeInput.getEditText().setText(info.cloudGoodsCode);
            brandInput.getEditText().setText(info.brand);
            State goodsType = info.selectGoodsType;
            if (goodsType != null) {
                this.goodsType = goodsType;
            } else {
                // Without a stored type, a placeholder State with value "-1" and desc "全部" is
                // used, so the label and the type picker get an all-types state that
                // buildFilterInfo later ignores.
                goodsType = new State();
                this.goodsType = goodsType;
                goodsType.value = "-1";
                goodsType.desc = "全部";
            }
            // Label rule: "-1" shows "全部", "0" or "1" shows the state's desc, and any other value
            // shows an empty label.
            String tempGoodsType = "全部";
            if (goodsType != null && "-1".equals(goodsType.getValue())) {
                tempGoodsType = "全部";
            } else if ((goodsType != null && "0".equals(goodsType.getValue())) || "1".equals(goodsType.getValue())) {
                tempGoodsType = goodsType.getDesc();
            } else {
                tempGoodsType = "";
            }
            goodsTypeValue = this.goodsType.getValue();
            typeText.setText(tempGoodsType);
            CarItem carItem = info.carItem;
            if (carItem != null) {
                car = carItem;
                carNumberText.setText(carItem.carNumber);
            }

            CommonFilterModelDetail modelDetail = info.modelDetail;
            restoredModelDetail = modelDetail;
            if (modelDetail != null) {
                // The model label is replaced only for a non-empty description; otherwise it keeps
                // its layout text.
                if (!TextUtils.isEmpty(modelDetail.description)){
                    modelText.setText(info.modelDetail.description);
                }

            }
            // Also sets the category fields, so an incoming first or second category is sent again
            // on confirm.
            setCategory(info.firstCategory, info.secondCategory);
        }
    }

    /**
     * Clears the text inputs, the car, the goods type, the category and the car-model levels, and
     * resets their labels.
     */
    private void resetFilters() {
        nameInput.setText("");
        codeInput.setText("");
        brandInput.setText("");
        carNumberText.setText("");
        modelText.setText("全部");
        typeText.setText("全部");
        // goodsType becomes null rather than the "-1" placeholder, so the type picker then
        // receives null and cloudGoodsType stays unset on confirm.
        goodsType = null;
        car = null;
        setCategory(null, null);
        // clearModel also drops restoredModelDetail, so after a reset the incoming model filter is
        // no longer sent back.
        clearModel();
    }

    private void bindClickListeners() {
        carLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
    }

    /**
     * Width ratio handed to the right-slide base window; this screen uses 0.7.
     */
    @Override
    public float getWidthRatio() {
        return 0.7f;
    }

    /**
     * Also run for the reset_type_action event, so it must not touch anything but the car-model
     * levels and the model label.
     */
    public void clearModel() {
        logo = null;
        brand = null;
        series = null;
        model = null;
        restoredModelDetail = null;
        modelText.setText("全部");
    }

    /**
     * Only RESULT_OK results are used: request code 66 supplies a CarItem extra, 11 supplies
     * category and subCategory extras, and any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 66:
                if (data == null) {
                    return;
                }

                CarItem carItem = (CarItem) data.getSerializableExtra("CarItem");
                // car takes the extra even when it is null; the car number label changes only for
                // a non-null car.
                car = carItem;
                if (carItem != null) {
                    carNumberText.setText(carItem.carNumber);
                }
                break;
            case 11:
                if (data == null) {
                    return;
                }
                CloudCategory firstCloudClass = (CloudCategory) data.getSerializableExtra("category");
                SubCloudCategory secondCloudClass = (SubCloudCategory) data.getSerializableExtra("subCategory");
                // Both levels are replaced together, so a result that carries only a category
                // clears any earlier sub-category.
                setCategory(firstCloudClass, secondCloudClass);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // The result goes back under the same key that loadIntentData reads, so the caller can
            // pass it in again to restore this state.
            case R.id.confirmButton:
                CommonFilterCloudGoodsInfo info = buildFilterInfo();
                intent = new Intent();
                intent.putExtra("CommonFilterCloudGoodsInfo", info);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                break;
            case R.id.resetButton:
                resetFilters();
                break;
            case R.id.carLayout:
                // Each picker gets the current choice where the navigator accepts one; the
                // car-type and category pickers take none.
                ActivityNavigator.openSelectCarNumber(activity, car);
                break;
            case R.id.brandLayout:
                ActivityNavigator.openSelectCarType(activity);
                break;
            case R.id.typeLayout:
                ActivityNavigator.openSelectCloudGoodsType(activity, goodsType, true);
                break;
            case R.id.categoryLayout:
                ActivityNavigator.openSelectCloudGoodsCategory(activity);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, and the views must be found before
        // loadIntentData writes to them.
        setContentView(R.layout.act_common_filter_cloud_goods);
        super.onCreate(savedInstanceState);
        activity = this;
        EventBus.getDefault().register(this);

        findViews();
        bindClickListeners();
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // activity holds this, so this call undoes the register call made in onCreate.
        EventBus.getDefault().unregister(activity);
    }

    /**
     * Dispatches on the message's action string; a set action whose object is missing is ignored,
     * and reset_type_action clears only the car-model levels.
     */
    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }

        String action = msg.getAction();
        if ("set_model_action".equals(action)) {

            Object modelObject = msg.getObject("CarModel");
            if (modelObject != null) {
                CarModel model = (CarModel) modelObject;
                setModel(model);
            }
        } else if ("reset_type_action".equals(action)) {
            clearModel();
        } else if ("set_logo_action".equals(action)) {

            Object logoObject = msg.getObject("CarLogo");
            if (logoObject != null) {
                CarLogo logo = (CarLogo) logoObject;
                setLogo(logo);
            }
        } else if ("set_brand_action".equals(action)) {

            Object mBrand = msg.getObject("CarBrand");
            if (mBrand != null) {
                CarBrand mCarBrand = (CarBrand) mBrand;
                setBrand(mCarBrand);
            }
        } else if ("set_series_action".equals(action)) {

            Object mseries = msg.getObject("CarSeries");
            if (mseries != null) {
                CarSeries mCarSeries = (CarSeries) mseries;
                setSeries(mCarSeries);
            }
        } else if ("select_manufactory_type_action".equals(action)) {
            // setGoodsType reads desc at once, so this message needs a non-null state object.
            State state = (State) msg.getObject("state");
            setGoodsType(state);
        }
    }

    /**
     * Stores both levels and builds the label as "first-second": A and B give "A-B", A alone gives
     * "A", B alone gives "-B", and neither gives "全部".
     */
    public void setCategory(CloudCategory firstCloudClass, SubCloudCategory secondCloudClass) {
        this.firstCategory = firstCloudClass;
        this.secondCategory = secondCloudClass;
        if (firstCloudClass == null && secondCloudClass == null) {
            categoryText.setText("全部");
        } else {
            StringBuilder builder = new StringBuilder();
            if (firstCloudClass != null) {
                builder.append(firstCloudClass.name);
            }

            if (secondCloudClass != null) {
                builder.append("-");
                builder.append(secondCloudClass.name);
            }
            categoryText.setText(builder.toString());
        }
    }

    public void setGoodsType(State state) {
        goodsType = state;
        typeText.setText(goodsType.desc);
    }

    /**
     * Each car-model setter replaces only its own level and overwrites the shared model label, so
     * the label shows the last level picked; the argument must be non-null.
     */
    public void setBrand(CarBrand carBrand) {
        brand = carBrand;
        modelText.setText(brand.name);
    }

    public void setLogo(CarLogo carLogo) {
        logo = carLogo;
        modelText.setText(logo.name);
    }

    public void setModel(CarModel carModel) {
        model = carModel;
        modelText.setText(model.name);
    }

    public void setSeries(CarSeries carSeries) {
        series = carSeries;
        modelText.setText(series.name);
    }

}
