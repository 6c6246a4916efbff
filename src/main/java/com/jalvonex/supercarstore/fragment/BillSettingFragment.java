/*
 * Shows and edits the store's bill-opening settings: a multi-bill switch, cloud service and cloud
 * goods switches each with a chosen category and sub-category, and a reverse-settlement switch
 * with a deadline. When the view is created it finds the views, registers the seven clickable
 * views with onClick, and starts SettingDetailTask. The task's result is copied into the fields,
 * switch images and panels by bindSettingModel. Clicks flip the boolean fields and the matching UI
 * together, and picker results come back through onActivityResult. saveSettings checks those same
 * fields, builds a BillSettingRequest and, on success, posts an event and finishes the host
 * activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.task2.BillSettingSaveTask;
import app.task2.SettingDetailTask;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillCategory;
import com.jalvonex.supercarstore.model.BillSettingModel;
import com.jalvonex.supercarstore.model.BillSettingRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import de.greenrobot.event.EventBus;

import org.android.tools.Toast.ToastUtils;

/**
 * 开单设置
 *
 */
public class BillSettingFragment extends BaseProgressFragment implements
        View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = BillSettingFragment.class
            .getSimpleName();
    /**
     * Host activity, cached in initView. The task callbacks, toasts and navigator calls all use
     * it, so it must be set before init runs.
     */
    private Activity activity;
    // 是否开启多人次开单
    private boolean multiBill;
    private LinearLayout multiBillLayout;
    private ImageView multiBillSwitch;

    // 是否使用云服务
    private boolean usingCloudService;
    private LinearLayout cloudServiceLayout;
    private TextView cloudServiceText;
    private ImageView cloudServiceSwitch;

    // 是否使用云商品
    private boolean usingCloudGoods;
    private LinearLayout cloudGoodsLayout;
    private TextView cloudGoodsText;
    private ImageView cloudGoodsSwitch;

    /**
     * Panels holding the category pickers. Each is visible only while its cloud switch is on and
     * set to GONE otherwise.
     */
    private LinearLayout serviceCategoryPanel;
    private LinearLayout serviceCategoryButton;
    private TextView serviceCategoryText;
    private LinearLayout goodsCategoryPanel;
    private LinearLayout goodsCategoryButton;
    private TextView goodsCategoryText;
    /**
     * Current category choices, where null means nothing chosen. They are filled from the loaded
     * settings or from a picker result. saveSettings rejects a missing pair while the matching
     * cloud switch is on. Turning a cloud switch off does not clear them.
     */
    private GoodsCategory selectedGoodsCategory;
    private ServiceCategory selectedServiceCategory;
    private GoodsSubCategory selectedGoodsSubCategory;
    private ServiceSubCategory selectedServiceSubCategory;

    // 是否开启反结算
    private boolean openReverseSettlement;
    private LinearLayout reverseSettlementLayout;
    private TextView reverseSettlementLabel;
    private ImageView reverseSettlementSwitch;
    private LinearLayout reverseSettlementDeadlinePanel;
    private LinearLayout deadlineButton;
    private TextView deadlineTitleText;
    private TextView deadlineDescriptionText;
    /**
     * Deadline code sent to the server. The shown texts map "0", "1" and "2" to one, two and three
     * months. It stays null until bindSettingModel or a picker result sets it.
     */
    private String reverseSettlementDeadlineType;

    @Override
    protected int getContentView() {
        return R.layout.layout_bill_setting;
    }

    @Override
    protected void initView(View view) {
        // Order matters: the activity and view fields must exist before listeners are attached and
        // before init's callback binds data into the views.
        activity = getActivity();
        findViews(view);
        setListener();
        init();

    }

    // =================================================================================================
    // init
    // =================================================================================================

    private void findViews(View view) {
        multiBillLayout = (LinearLayout) view
                .findViewById(R.id.multi_bill_layout);
        multiBillSwitch = (ImageView) view.findViewById(R.id.multi_bill_switch);
        cloudServiceLayout = (LinearLayout) view
                .findViewById(R.id.cloud_setting_service_layout);
        cloudServiceText = (TextView) view
                .findViewById(R.id.cloud_setting_service_text);
        cloudServiceSwitch = (ImageView) view
                .findViewById(R.id.cloud_setting_service_switch);
        cloudGoodsLayout = (LinearLayout) view
                .findViewById(R.id.cloud_setting_goods_layout);
        cloudGoodsText = (TextView) view
                .findViewById(R.id.cloud_setting_goods_text);
        cloudGoodsSwitch = (ImageView) view
                .findViewById(R.id.cloud_setting_goods_switch);

        serviceCategoryPanel = (LinearLayout) view
                .findViewById(R.id.cloud_setting_service_category);
        serviceCategoryButton = (LinearLayout) view
                .findViewById(R.id.service_category_button);
        serviceCategoryText = (TextView) view
                .findViewById(R.id.service_category_text);
        goodsCategoryPanel = (LinearLayout) view
                .findViewById(R.id.cloud_goods_category);
        goodsCategoryButton = (LinearLayout) view
                .findViewById(R.id.goods_category_button);
        goodsCategoryText = (TextView) view
                .findViewById(R.id.goods_category_text);

        reverseSettlementLayout = (LinearLayout) view
                .findViewById(R.id.reverse_settlement_layout);
        reverseSettlementLabel = (TextView) view
                .findViewById(R.id.reverse_settlement_label);
        reverseSettlementSwitch = (ImageView) view
                .findViewById(R.id.reverse_settlement_switch);
        reverseSettlementDeadlinePanel = (LinearLayout) view
                .findViewById(R.id.reverse_settlement_deadline_panel);

        deadlineButton = (LinearLayout) view
                .findViewById(R.id.reverse_settlement_deadline_button);
        deadlineTitleText = (TextView) view
                .findViewById(R.id.reverse_settlement_deadline_text);
        deadlineDescriptionText = (TextView) view
                .findViewById(R.id.reverse_settlement_deadline_description_text);

    }

    /**
     * Stores the code first, then updates the two texts. Any other value, null included, is still
     * stored but leaves the previous texts on screen. For example, "1" shows the two-month title
     * and description.
     */
    private void setReverseSettlementDeadline(String type) {
        this.reverseSettlementDeadlineType = type;

        if ("0".equals(reverseSettlementDeadlineType)) {
            deadlineTitleText.setText("一个月");
            deadlineDescriptionText
                    .setText("车单可在操作结账的日期后一个月内操作反结算");
        } else if ("1".equals(reverseSettlementDeadlineType)) {
            deadlineTitleText.setText("二个月");
            deadlineDescriptionText
                    .setText("车单可在操作结账的日期后二个月内操作反结算");
        } else if ("2".equals(reverseSettlementDeadlineType)) {
            deadlineTitleText.setText("三个月");
            deadlineDescriptionText
                    .setText("车单可在操作结账的日期后三个月内操作反结算");
        }
    }

    /**
     * Loads the current settings asynchronously. The progress dialog is shown from onPreExecute
     * until onPostExecute.
     */
    private void init() {
        SettingDetailTask task = new SettingDetailTask(
                activity,
                new TaskCallback<ResponseResult<SettingDetailResult>>() {

                    @Override
                    public void onProgressUpdate(String... arg0) {

                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<SettingDetailResult> result) {
                        dismissProgressDialog();
                        // Fallback message for a null result. A non-null result replaces it with
                        // the server's msg, even when the call failed.
                        String msg = activity.getString(
                                R.string.exception_please_retry);
                        boolean isSuccess = false;
                        if (result != null) {
                            msg = result.msg;
                            isSuccess = result.success;
                            if (isSuccess) {
                                // A successful response without a result object binds nothing and
                                // shows no toast, so the layout defaults stay on screen.
                                if (result.resultObject != null) {
                                    bindSettingModel(result.resultObject.billSettingModel);
                                }
                            }
                        }

                        if (!isSuccess) {
                            ToastUtils.showSampleToast(activity, msg);
                        }
                    }
                });
        // execute returns at once. The fields stay at their defaults until onPostExecute binds the
        // response.
        task.execute();
    }

    /**
     * Copies the four flags into the fields first, so later clicks toggle from the server state.
     * It then sets each switch image, hint text and panel visibility to match.
     */
    private void bindSettingModel(BillSettingModel billSettingModel) {
        if (billSettingModel != null) {
            multiBill = billSettingModel.multiBill;
            usingCloudService = billSettingModel.usingCloudService;
            usingCloudGoods = billSettingModel.usingCloudGoods;
            openReverseSettlement = billSettingModel.openReverseSettlement;

            if (multiBill) {
                multiBillSwitch.setImageResource(R.drawable.switch_open);
            } else {
                multiBillSwitch.setImageResource(R.drawable.switch_close);
            }
            if (usingCloudGoods) {
                cloudGoodsSwitch.setImageResource(R.drawable.switch_open);
                cloudGoodsText
                        .setText("开启时，接车单添加商品使用系统自带云商品，匹配适用车型");
                goodsCategoryPanel.setVisibility(View.VISIBLE);
                // A selection is rebuilt only when its id is non-empty; with an empty id any
                // earlier selection is kept. Only id and name are filled, which is all the text
                // and save code read. The category text is refreshed only when the model carries a
                // goods category.
                if (billSettingModel.goodsCategory != null) {
                    if (!TextUtils
                            .isEmpty(billSettingModel.goodsCategory.firstCategoryId)) {
                        selectedGoodsCategory = new GoodsCategory();
                        selectedGoodsCategory.categoryId = billSettingModel.goodsCategory.firstCategoryId;
                        selectedGoodsCategory.name = billSettingModel.goodsCategory.firstCategoryName;
                    }

                    if (!TextUtils
                            .isEmpty(billSettingModel.goodsCategory.secondCategoryId)) {
                        selectedGoodsSubCategory = new GoodsSubCategory();
                        selectedGoodsSubCategory.categoryId = billSettingModel.goodsCategory.secondCategoryId;
                        selectedGoodsSubCategory.name = billSettingModel.goodsCategory.secondCategoryName;
                    }
                    updateGoodsCategoryText();
                }
            } else {
                cloudGoodsText.setText("关闭时，使用自有系统");
                cloudGoodsSwitch.setImageResource(R.drawable.switch_close);
                goodsCategoryPanel.setVisibility(View.GONE);
            }

            if (usingCloudService) {
                cloudServiceSwitch.setImageResource(R.drawable.switch_open);
                cloudServiceText
                        .setText("开启时，接车单添加服务使用系统自带云服务，系统匹配车况");
                serviceCategoryPanel.setVisibility(View.VISIBLE);
                // Same rebuilding rule as for goods, applied to the service category and
                // sub-category.
                if (billSettingModel.serviceCategory != null) {
                    if (!TextUtils
                            .isEmpty(billSettingModel.serviceCategory.firstCategoryId)) {
                        selectedServiceCategory = new ServiceCategory();
                        selectedServiceCategory.categoryId = billSettingModel.serviceCategory.firstCategoryId;
                        selectedServiceCategory.name = billSettingModel.serviceCategory.firstCategoryName;
                    }

                    if (!TextUtils
                            .isEmpty(billSettingModel.serviceCategory.secondCategoryId)) {
                        selectedServiceSubCategory = new ServiceSubCategory();
                        selectedServiceSubCategory.categoryId = billSettingModel.serviceCategory.secondCategoryId;
                        selectedServiceSubCategory.name = billSettingModel.serviceCategory.secondCategoryName;
                    }
                    updateServiceCategoryText();
                }
            } else {
                cloudServiceText.setText("关闭时，使用自有系统");
                cloudServiceSwitch.setImageResource(R.drawable.switch_close);
                serviceCategoryPanel.setVisibility(View.GONE);
            }

            if (openReverseSettlement) {
                reverseSettlementSwitch.setImageResource(R.drawable.switch_open);
                reverseSettlementDeadlinePanel.setVisibility(View.VISIBLE);

                // An open switch with no stored type falls back to "0", so the deadline row always
                // has text.
                if (billSettingModel.reverseSettlementDeadlineType == null) {
                    setReverseSettlementDeadline("0");
                } else {
                    setReverseSettlementDeadline(billSettingModel.reverseSettlementDeadlineType);
                }
            } else {
                // Even when reverse settlement is off, the type is reset to "0". Turning it on
                // later and saving then sends the one-month code unless another deadline is
                // picked.
                reverseSettlementSwitch.setImageResource(R.drawable.switch_close);
                reverseSettlementDeadlinePanel.setVisibility(View.GONE);
                setReverseSettlementDeadline("0");
            }
        } else {
            // With no model at all, only the deadline is set. The switches keep their layout
            // images while the flags stay false.
            setReverseSettlementDeadline("0");
        }
    }

    /**
     * Every toggle row and picker button goes to onClick, which dispatches on the view id.
     */
    private void setListener() {
        multiBillLayout.setOnClickListener(this);
        cloudServiceLayout.setOnClickListener(this);
        cloudGoodsLayout.setOnClickListener(this);
        serviceCategoryButton.setOnClickListener(this);
        goodsCategoryButton.setOnClickListener(this);
        reverseSettlementLayout.setOnClickListener(this);
        deadlineButton.setOnClickListener(this);
    }

    /**
     * Joins the category and sub-category names with a dash. Category "A" with sub-category "B"
     * gives "A-B". A sub-category alone gives "-B". With neither chosen, the text is cleared.
     */
    public void updateGoodsCategoryText() {
        if (selectedGoodsCategory != null
                || selectedGoodsSubCategory != null) {
            StringBuilder sb = new StringBuilder();
            if (selectedGoodsCategory != null) {
                sb.append(selectedGoodsCategory.name);
            }
            if (selectedGoodsSubCategory != null) {
                sb.append("-");
                sb.append(selectedGoodsSubCategory.name);
            }
            goodsCategoryText.setText(sb.toString());
        } else {
            goodsCategoryText.setText("");
        }
    }


    /**
     * Same join as updateGoodsCategoryText, applied to the service selection.
     */
    public void updateServiceCategoryText() {
        if (selectedServiceCategory != null
                || selectedServiceSubCategory != null) {
            StringBuilder sb = new StringBuilder();
            if (selectedServiceCategory != null) {
                sb.append(selectedServiceCategory.name);
            }
            if (selectedServiceSubCategory != null) {
                sb.append("-");
                sb.append(selectedServiceSubCategory.name);
            }
            serviceCategoryText.setText(sb.toString());
        } else {
            serviceCategoryText.setText("");
        }
    }

    /**
     * Checks input before anything is sent. With a cloud switch on, both category and sub-category
     * must be chosen; otherwise a toast names the missing one and the method returns without a
     * request.
     */
    public void saveSettings() {

        BillSettingRequest request = new BillSettingRequest();
        BillSettingModel settingModel = new BillSettingModel();
        request.billSettingModel = settingModel;

        // Local copies of the flags; these values are what get written into the model below.
        boolean usingCloudService = this.usingCloudService;
        if (usingCloudService) {
            if (selectedServiceCategory == null) {
                ToastUtils.showSampleToast(activity, "请选择云服务所属分类");
                return;
            } else if (selectedServiceSubCategory == null) {
                ToastUtils.showSampleToast(activity, "请选择云服务所属分类细类");
                return;
            }
        }

        boolean usingCloudGoods = this.usingCloudGoods;
        if (usingCloudGoods) {
            if (selectedGoodsCategory == null) {
                ToastUtils.showSampleToast(activity, "请选择云商品所属分类");
                return;
            } else if (selectedGoodsSubCategory == null) {
                ToastUtils.showSampleToast(activity, "请选择云商品所属分类细类");
                return;
            }
        }

        // Selections are copied even when their cloud switch is off. Only the category ids go into
        // the request, not the names.
        settingModel.multiBill = multiBill;
        settingModel.usingCloudService = usingCloudService;
        settingModel.usingCloudGoods = usingCloudGoods;
        settingModel.openReverseSettlement = openReverseSettlement;
        // The BillCategory is created on first use so the matching sub-category id can be added to
        // the same object. request.billSettingModel is the same object as settingModel, so writing
        // through either path fills the request.
        if (selectedGoodsCategory != null) {
            if (settingModel.goodsCategory == null) {
                settingModel.goodsCategory = new BillCategory();
                request.billSettingModel.goodsCategory.firstCategoryId = selectedGoodsCategory.categoryId;
            } else {
                settingModel.goodsCategory.firstCategoryId = selectedGoodsCategory.categoryId;
            }
        }
        if (selectedGoodsSubCategory != null) {
            if (settingModel.goodsCategory == null) {
                settingModel.goodsCategory = new BillCategory();
                request.billSettingModel.goodsCategory.secondCategoryId = selectedGoodsSubCategory.categoryId;
            } else {
                settingModel.goodsCategory.secondCategoryId = selectedGoodsSubCategory.categoryId;
            }
        }
        if (selectedServiceCategory != null) {
            if (settingModel.serviceCategory == null) {
                settingModel.serviceCategory = new BillCategory();
                request.billSettingModel.serviceCategory.firstCategoryId = selectedServiceCategory.categoryId;
            } else {
                settingModel.serviceCategory.firstCategoryId = selectedServiceCategory.categoryId;
            }
        }
        if (selectedServiceSubCategory != null) {
            if (settingModel.serviceCategory == null) {
                settingModel.serviceCategory = new BillCategory();
                request.billSettingModel.serviceCategory.secondCategoryId = selectedServiceSubCategory.categoryId;
            } else {
                settingModel.serviceCategory.secondCategoryId = selectedServiceSubCategory.categoryId;
            }
        }

        // A null type is left out, so the model's own default value is sent.
        if (reverseSettlementDeadlineType != null) {
            request.billSettingModel.reverseSettlementDeadlineType = reverseSettlementDeadlineType;
        }

        // The save runs asynchronously with the same progress dialog and toast handling as the
        // load.
        BillSettingSaveTask task = new BillSettingSaveTask(activity,
                new TaskCallback<ResponseResult<Void>>() {

                    @Override
                    public void onProgressUpdate(String... arg0) {

                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<Void> result) {
                        dismissProgressDialog();
                        String msg = activity.getString(
                                R.string.exception_please_retry);
                        boolean isSuccess = false;
                        if (result != null) {
                            msg = result.msg;
                            isSuccess = result.success;
                            if (isSuccess) {
                                // Other subscribers learn of the save through the
                                // "bill_setting_success" action. The activity is then finished, so
                                // the screen closes only on success.
                                EventMessage eventMessage = new EventMessage();
                                eventMessage.setAction("bill_setting_success");
                                EventBus.getDefault().post(eventMessage);
                                activity.finish();
                            }
                        }

                        // On failure the screen stays open with the user's edits intact. The toast
                        // shows the server msg or the fallback text.
                        if (!isSuccess) {
                            ToastUtils.showSampleToast(activity, msg);
                        }
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Receives picker results for this fragment. Codes 11, 10 and 55 carry service category, goods
     * category and deadline choices; any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:// 选择服务分类
                // Cancelled or data-less results return early, so an earlier selection survives a
                // back press.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                // Both extras are replaced together. If "subCategory" is absent,
                // getSerializableExtra yields null and saveSettings asks for a sub-category while
                // cloud service is on.
                selectedServiceCategory = (ServiceCategory) data
                        .getSerializableExtra("category");
                selectedServiceSubCategory = (ServiceSubCategory) data
                        .getSerializableExtra("subCategory");
                updateServiceCategoryText();
                break;
            case 10:// 选择商品分类
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                // Same replacement as the service branch. A missing "category" extra sets the
                // goods category to null, and the text then shows only "-" and the sub-category
                // name.
                selectedGoodsCategory = (GoodsCategory) data
                        .getSerializableExtra("category");
                selectedGoodsSubCategory = (GoodsSubCategory) data
                        .getSerializableExtra("subCategory");
                updateGoodsCategoryText();
                break;

            case 55: // 选择反结算期限
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                if (data == null) {
                    return;
                }
                // A missing extra yields null. setReverseSettlementDeadline stores that null and
                // leaves the texts as they were.
                String type = data.getStringExtra("reverseSettlementDeadlineType");
                setReverseSettlementDeadline(type);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each toggle flips its flag and updates the matching image, hint and panel in the same
        // step, so the field and the screen stay in step.
        switch (v.getId()) {
            case R.id.multi_bill_layout:
                if (multiBill) {
                    multiBill = false;
                    multiBillSwitch.setImageResource(R.drawable.switch_close);
                } else {
                    multiBill = true;
                    multiBillSwitch.setImageResource(R.drawable.switch_open);
                }
                break;

            // Hiding the category panel keeps the selection, so turning the switch back on shows
            // the earlier choice again.
            case R.id.cloud_setting_service_layout:
                if (usingCloudService) {
                    usingCloudService = false;
                    cloudServiceSwitch.setImageResource(R.drawable.switch_close);
                    cloudServiceText.setText("关闭时，使用自有系统");
                    serviceCategoryPanel.setVisibility(View.GONE);
                } else {
                    usingCloudService = true;
                    cloudServiceSwitch.setImageResource(R.drawable.switch_open);
                    cloudServiceText
                            .setText("开启时，接车单添加服务使用系统自带云服务，系统匹配车况");
                    serviceCategoryPanel.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.cloud_setting_goods_layout:
                if (usingCloudGoods) {
                    usingCloudGoods = false;
                    cloudGoodsSwitch.setImageResource(R.drawable.switch_close);
                    cloudGoodsText.setText("关闭时，使用自有系统");
                    goodsCategoryPanel.setVisibility(View.GONE);
                } else {
                    usingCloudGoods = true;
                    cloudGoodsSwitch.setImageResource(R.drawable.switch_open);
                    cloudGoodsText
                            .setText("开启时，接车单添加商品使用系统自带云商品，匹配适用车型");
                    goodsCategoryPanel.setVisibility(View.VISIBLE);
                }
                break;

            // Opens the service category picker through ActivityNavigator. A picker result is read
            // in onActivityResult from the "category" and "subCategory" extras.
            case R.id.service_category_button:
                ActivityNavigator
                        .openSelectServiceCategory(activity, true);
                break;
            case R.id.goods_category_button:
                ActivityNavigator.openSelectGoodsCategory(activity,
                        true);
                break;

            // Turning reverse settlement on keeps the last deadline type, so the panel reappears
            // with its previous text.
            case R.id.reverse_settlement_layout:
                if (openReverseSettlement) {
                    openReverseSettlement = false;
                    reverseSettlementSwitch
                            .setImageResource(R.drawable.switch_close);
                    reverseSettlementDeadlinePanel.setVisibility(View.GONE);
                } else {
                    openReverseSettlement = true;
                    reverseSettlementSwitch
                            .setImageResource(R.drawable.switch_open);
                    reverseSettlementDeadlinePanel.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.reverse_settlement_deadline_button:
                // Passes the current type, which may still be null, to the deadline picker.
                ActivityNavigator.openSelectReverseSettlementDate(activity, reverseSettlementDeadlineType);
                break;
        }
    }
}
