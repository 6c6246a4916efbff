/*
 * Gathers everything needed to register a new car and its owner on one screen, then submits it as
 * a single AddCarRequest. Typing a 17-character VIN on the custom keyboard triggers an automatic
 * configuration lookup, and the query button opens a model-detail screen instead. Picker dialogs,
 * date pickers and public setters called by the host activity fill shared fields such as the model
 * parts, insurance states, partner tags and levelId. saveClientAndCar validates the form, collects
 * contacts and either builds a new Client or reuses one found by phone number. Pending pictures
 * are uploaded first, then saveCar posts the request, broadcasts the result on EventBus and
 * finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.task2.AddCarTask;
import app.task2.CarModelDetailTask;
import app.task2.ClientLevelListTask;
import app.task2.CompanyClientListTask;
import app.task2.ImageUploader;
import app.task2.NextAnnualSurveyDateTask;
import app.task2.PictureUploadInfoTask;
import timepicker.DateTimePickerDialog;
import app.timepicker.PickerListener;
import app.util3.CameraPermissionHelper;
import app.util3.CarFeatureHelper;
import app.util3.DateUtils;
import app.util3.DialogHelper;
import app.util3.FileUtils;
import app.util3.FormatValidator;
import app.util3.ListUtils;
import app.util3.SoftKeyboardUtils;
import adapter2.PictureUploadAdapter;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import dialog.StateSelectDialog;
import dialog.StateSelectListener;
import listener.CarNumberChangeListener;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddCarRequest;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CarModel;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.CarSeries;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ClientOtherCard;
import com.jalvonex.supercarstore.model.CompanyClientListRequest;
import com.jalvonex.supercarstore.model.CompanyClientResult;
import com.jalvonex.supercarstore.model.Contact;
import com.jalvonex.supercarstore.model.Distributor;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.NextAnnualSurveyDate;
import com.jalvonex.supercarstore.model.PicBean;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.Promoter;
import com.jalvonex.supercarstore.model.QueryCarRequest;
import com.jalvonex.supercarstore.model.QueryNextAnnualSurveyDateRequest;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.ShareHolder;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.TotalModelDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;
import com.jalvonex.supercarstore.view.editText.ScrollEditText;
import com.jalvonex.supercarstore.view.keyboard.CarNumberView;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView2;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 新建车辆
 */
public class AddCarInfoFragment extends BaseProgressFragment implements View.OnClickListener {
    public static final String TAG = AddCarInfoFragment.class.getSimpleName();

    public static int delayMillis = 2000;

    /**
     * Cached in initView before any other setup step, because every toast, dialog, task and
     * navigation call in the fragment uses it as its context.
     */
    private Activity activity;

    // 车牌
    private CarNumberView plateNumberView;//车牌控件
    /**
     * Custom keyboard for the plate slots. It is hidden whenever the VIN keyboard opens, another
     * input is clicked, or a plate is set from outside.
     */
    private KeyBoardView plateKeyboard;

    // 车架号/VIN
    private EditText vinEdit;
    private ImageView vinImage;
    /**
     * Custom keyboard that writes into vinEdit through keyboardListener. The system soft input is
     * disabled for that field in showVinInput, so this is the only way to type a VIN.
     */
    private KeyBoardView2 vinKeyboard;
    /**
     * Shows how many of the 17 VIN characters are still missing. showVinNumberNotice swaps it for
     * vinCompleteRow once the count reaches zero.
     */
    private TextView vinRemainingText;
    private LinearLayout vinQueryButton;
    private LinearLayout vinCompleteRow;
    private ImageView cameraButton;
    private ImageView albumButton;

    // 车型
    private TextView vehicleModelText;

    /**
     * Together with carBrand, carSeries and carModel, this forms the four-part vehicle selection
     * that saveClientAndCar copies into a new ModelDetail. The parts are set one at a time by the
     * setters, all at once by applyModelDetail, and cleared by clearSelectedVehicle.
     */
    private CarLogo carLogo;

    /**
     * 车品牌
     */
    private CarBrand carBrand;
    /**
     * 车系
     */
    private CarSeries carSeries;
    /**
     * 车型
     */
    private CarModel carModel;

    // 车辆配置
    private EditText engineNumberEdit;
    private LinearLayout scanRow;

    // 上牌日期
    private LinearLayout registerDateRow;
    private TextView registerDateText;

    // 车型名称
    private TextView vehicleTypeText;
    private LinearLayout vehicleTypeRow;

    // 燃油类型
    private TextView fuelTypeText;
    private LinearLayout fuelTypeRow;

    // 指导价（万）
    private PriceEditText guidingPriceEdit;
    private LinearLayout guidingPriceRow;

    // 车辆年审类型
    private LinearLayout annualSurveyRow;
    private TextView annualSurveyText;
    /**
     * Selected annual-survey vehicle type. init gives it a default with value "0" when it is still
     * null. Its value is sent with the car and is also used to query the next survey date.
     */
    private State annualSurveyState;
    private TextView annualSurveyDateText;
    private LinearLayout noticeRow;

    // 保险到期日（交强险）
    private LinearLayout insuranceDateRow;
    private TextView insuranceDateText;

    // 保险公司
    private LinearLayout insuranceCompanyRow;
    private TextView insuranceCompanyText;
    /**
     * Stays null until setInsuranceCompany is called. Only its value is sent, and only when it is
     * non-null, so an unset company is left out of the request.
     */
    private State insuranceCompanyState;

    // 保险到期日（商业险）
    private LinearLayout tcInsuranceDateRow;
    private TextView tcInsuranceDateText;

    // 保险公司
    private LinearLayout tcCompanyRow;
    private TextView tcInsuranceCompanyText;
    private State tcInsuranceCompanyState;

    /**
     * 拓展信息面板
     */
    private LinearLayout moreInfoRow;
    /**
     * Shown or hidden by clicks on moreInfoRow. arrowImage is switched to match the new
     * visibility.
     */
    private LinearLayout moreInfoPanel;

    /**
     * 拓展联系人
     */
    private LinearLayout extraContactsPanel;
    private LinearLayout expandRow;
    private LinearLayout collapseRow;

    // 现有客户信息
    private Client existingClient;

    // 客户信息
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText idCardEdit;
    private EditText credentialNumberEdit;
    private EditText addressEdit;
    private ScrollEditText vehicleRemarkEdit;
    private TextView clientLevelText;
    private LinearLayout clientLevelRow;
    private TextView credentialTypeText;

    //  客户标签
    private TextView clientTagText;
    private TextView partnerNameText;
    private TextView partnerTypeText;
    private LinearLayout carInfoRow;
    private LinearLayout birthdayRow;
    private TextView birthdayText;
    private EditText firmEdit;

    // 手机号类型
    private RadioGroup clientTypeGroup;
    private RadioButton mobileRadio;
    private RadioButton companyRadio;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private ScrollEditText clientRemarkEdit;

    // 标签设置
    private Promoter promoter;
    /**
     * Partner tags set by the public setters. clearSharers resets them, and they decide the
     * partnerId or promoterId sent with the client. The client-prefixed trio below is checked
     * before them in saveClientAndCar.
     */
    private ShareHolder shareHolder;
    private Distributor distributor;
    private Promoter clientPromoter;
    private ShareHolder clientShareHolder;
    private Distributor clientDistributor;
    private ImageView partnerImage;
    private State clientLevelState;
    /**
     * Holds "0" or "1" and is set only by clicks on the gender radios. It stays null until one of
     * them is clicked, and a null value is passed into the new Client as-is.
     */
    private String clientGender;
    /**
     * Holds "0" for the mobile radio and "1" for the business radio. It is set in onClick and is
     * independent of the hint and length switch done by the radio group listener.
     */
    private String clientType;
    private StateSelectDialog cardTypePicker;
    private State credentialTypeState;

    // 客户等级选择器
    private StateSelectDialog levelPicker;
    /**
     * Filled by loadCustomerLevels, with a placeholder entry of value "-6" inserted at index 0. It
     * stays empty when loading fails, and onClick then refuses to open the level picker.
     */
    private ArrayList<State> clientLevelList = new ArrayList<>();

    // 联系人列表
    private MyListView contactList;
    private LinearLayout addContactButton;
    /**
     * Backing list for contactList. The row TextWatchers and the gender radios edit these objects
     * in place, and collectContacts reads them at save time.
     */
    private List<Contact> contactItems = new ArrayList<>();
    private ViewHolderAdapter<Contact> contactAdapter;
    // 自定义联系人
    private List<Contact> contactsDraft = new ArrayList<>();
    private List<Contact> otherContacts = new ArrayList<>();

    // 缓存的VIN
    private String lastVin = null;

    private String vehicleType;
    private String fuelType;
    /**
     * Taken from a single-match VIN query or from setLevelId. It is sent with the car only when
     * non-empty.
     */
    public String levelId;

    // 车辆图片
    private RecyclerView vehiclePictureList;
    private PictureUploadAdapter vehiclePictureAdapter;
    private TextView vehiclePicCountText;

    // 客户图片
    private RecyclerView clientPictureList;
    private PictureUploadAdapter clientPictureAdapter;
    private TextView clientPicCountText;
    private ImageView arrowImage;
    private LinearLayout fragmentRoot;

    // 目标日期
    private int dateTarget;

    private MessageDialog noticeDialog;

    @Override
    protected int getContentView() {
        return R.layout.fragment_add_car_2;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView(View view) {
        // The order matters: views must be bound before listeners are attached, and init uses the
        // activity, the bound views and the listeners' targets.
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    /**
     * Looks up every widget of the layout by id and casts it to its concrete type. A wrong id or
     * type shows up here as a null or a ClassCastException.
     */
    private void bindViews(View view) {
        fragmentRoot = (LinearLayout) view.findViewById(com.netease.nim.uikit.R.id.ll_root);

        // 联系人
        contactList = (MyListView) view.findViewById(R.id.lv_new_contacts);
        addContactButton = (LinearLayout) view.findViewById(R.id.ll_add_contact);

        // 车牌号识别
        vinImage = (ImageView) view.findViewById(R.id.iv_retry_vin);
        cameraButton = (ImageView) view.findViewById(R.id.iv_camera);
        plateNumberView = (CarNumberView) view.findViewById(R.id.car_number_view);
        plateKeyboard = (KeyBoardView) view.findViewById(R.id.keyboard_view);
        albumButton = (ImageView) view.findViewById(R.id.iv_album);

        // 车架号识别
        vinEdit = (EditText) view.findViewById(R.id.et_vin);
        vinKeyboard = (KeyBoardView2) view
                .findViewById(R.id.el_add_car_keyboard);
        vinRemainingText = (TextView) view.findViewById(R.id.tv_vin_bit);
        vinCompleteRow = (LinearLayout) view
                .findViewById(R.id.ll_vin_success);
        vinQueryButton = (LinearLayout) view.findViewById(R.id.ll_query_vin);
        // 车型
        vehicleModelText = (TextView) view.findViewById(R.id.tv_car_model);

        // 配置信息
        engineNumberEdit = (EditText) view.findViewById(R.id.et_engine_number);
        scanRow = (LinearLayout) view.findViewById(R.id.ll_scan_driving_license);
        // 上牌日期
        registerDateRow = (LinearLayout) view
                .findViewById(R.id.ll_register_date);
        registerDateText = (TextView) view
                .findViewById(R.id.tv_register_date_content);
        // 保险截止日期
        insuranceDateText = (TextView) view
                .findViewById(R.id.tv_insurance_date_content);
        insuranceDateRow = (LinearLayout) view
                .findViewById(R.id.ll_insurance_date);
        // 保险公司
        insuranceCompanyText = (TextView) view
                .findViewById(R.id.tv_insurance_company_content);
        insuranceCompanyRow = (LinearLayout) view
                .findViewById(R.id.ll_insurance_company);

        // 展开、收回拓展联系人
        extraContactsPanel = (LinearLayout) view.findViewById(R.id.ll_other_contacts);
        collapseRow = (LinearLayout) view.findViewById(R.id.ll_collapse);
        expandRow = (LinearLayout) view
                .findViewById(R.id.ll_open);

        // 商业险
        tcInsuranceDateText = (TextView) view
                .findViewById(R.id.tv_tc_insurance_date_content);
        tcInsuranceDateRow = (LinearLayout) view
                .findViewById(R.id.ll_tc_insurance_date);
        tcInsuranceCompanyText = (TextView) view
                .findViewById(R.id.tv_tc_insurance_company_content);
        tcCompanyRow = (LinearLayout) view
                .findViewById(R.id.ll_tc_insurance_company);

        // 客户信息
        nameEdit = (EditText) view.findViewById(R.id.et_name);
        phoneEdit = (EditText) view.findViewById(R.id.et_car_phone);
        // 身份证号码
        idCardEdit = (EditText) view.findViewById(R.id.et_car_identity_card);
        // 证件类型
        credentialTypeText = (TextView) view.findViewById(R.id.tv_credential_type);
        // 证件号码
        credentialNumberEdit = (EditText) view.findViewById(R.id.et_credential_number);
        // 详细地址
        addressEdit = (EditText) view.findViewById(R.id.et_client_address);
        // 客户等级
        clientLevelText = (TextView) view.findViewById(R.id.tv_client_level);
        clientTagText = (TextView) view
                .findViewById(R.id.tv_label);
        clientLevelRow = (LinearLayout) view.findViewById(R.id.ll_client_level_tag);
        partnerNameText = (TextView) view
                .findViewById(R.id.tv_setting_label);
        partnerTypeText = (TextView) view
                .findViewById(R.id.tv_setting_text);
        partnerImage = (ImageView) view.findViewById(R.id.iv_clear_label);
        carInfoRow = (LinearLayout) view.findViewById(R.id.ll_car_info);
        // 更多信息
        moreInfoRow = (LinearLayout) view.findViewById(R.id.ll_more_info);
        moreInfoPanel = (LinearLayout) view
                .findViewById(R.id.ll_expansion);
        birthdayText = (TextView) view
                .findViewById(R.id.tv_setting_text3);
        birthdayRow = (LinearLayout) view
                .findViewById(R.id.ll_birthday);
        firmEdit = (EditText) view
                .findViewById(R.id.et_setting_text4);
        mobileRadio = (RadioButton) view
                .findViewById(R.id.rb_mobile_phone);
        companyRadio = (RadioButton) view
                .findViewById(R.id.rb_business_phone);
        maleRadio = (RadioButton) view.findViewById(R.id.rb_male);
        femaleRadio = (RadioButton) view.findViewById(R.id.rb_lady);
        clientRemarkEdit = (ScrollEditText) view
                .findViewById(R.id.et_setting_text5);
        vehicleRemarkEdit = (ScrollEditText) view.findViewById(R.id.et_vehicle_remark);

        // 设置-车辆图片
        vehiclePictureList = (RecyclerView) view
                .findViewById(R.id.rv_vehicle_pic_list);
        // 设置 - 客户图片
        clientPictureList = (RecyclerView) view
                .findViewById(R.id.rv_client_pic_list);
        vehiclePicCountText = (TextView) view
                .findViewById(R.id.tv_vehicle_pic_count);
        clientPicCountText = (TextView) view
                .findViewById(R.id.tv_client_pic_count);
        arrowImage = (ImageView) view
                .findViewById(R.id.iv_arrow);
        // 车型配置
        vehicleTypeRow = (LinearLayout) view.findViewById(R.id.ll_vehicle_type);
        vehicleTypeText = (TextView) view
                .findViewById(R.id.tv_custom_type);
        fuelTypeRow = (LinearLayout) view.findViewById(R.id.ll_fuel_jet_type);
        fuelTypeText = (TextView) view
                .findViewById(R.id.tv_fuel_jet_type);
        guidingPriceRow = (LinearLayout) view.findViewById(R.id.ll_guiding_price);
        guidingPriceEdit = (PriceEditText) view
                .findViewById(R.id.et_guiding_price);
        annualSurveyRow = (LinearLayout) view.findViewById(R.id.ll_annual_survey_car_type);
        annualSurveyText = (TextView) view
                .findViewById(R.id.tv_annual_survey_car_type_content);
        noticeRow = (LinearLayout) view.findViewById(R.id.ll_notice);
        annualSurveyDateText = (TextView) view
                .findViewById(R.id.tv_annual_date);
        // 电话类型
        clientTypeGroup = (RadioGroup) view
                .findViewById(R.id.rg_car_phone_number);
    }

    /**
     * Sets the initial phone mode and plate keyboard, then starts the remote loads. Pictures are
     * configured per type, with 0 for the client and 1 for the vehicle. The EventBus registration
     * made here is undone in onDestroy.
     */
    private void init() {
        // 手机号码
        setPhoneHint(false);
        // 车牌号码键盘
        setupPlateKeyboard();
        // 加载车主客户等级列表
        loadCustomerLevels();
        // 加载车和客户上传图片类型
        loadPictureUploadTypes(0, false);
        loadPictureUploadTypes(1, false);
        // 监听VIP购买成功事件
        EventBus.getDefault().register(this);
        // 初始化车辆年审类型
        if (annualSurveyState == null) {
            State state = new State();
            annualSurveyState = state;
            state.value = "0";
            state.desc = "非营运微/小型载客车辆";
            annualSurveyText.setText(state.getDesc());
        }
    }

    private void setListener() {
        // 添加联系人
        addContactButton.setOnClickListener(this);
        scanRow.setOnClickListener(this);
        // 上牌日期
        registerDateRow.setOnClickListener(this);
        // 客户等级
        clientLevelRow.setOnClickListener(this);
        // 客户生日
        birthdayRow.setOnClickListener(this);
        carInfoRow.setOnClickListener(this);
        partnerImage.setOnClickListener(this);
        // 选择保险到期日期
        insuranceDateRow.setOnClickListener(this);
        // 交强险保险公司
        insuranceCompanyRow.setOnClickListener(this);
        // 选择商业险到期日期
        tcInsuranceDateRow.setOnClickListener(this);
        // 商业保险保险公司
        tcCompanyRow.setOnClickListener(this);

        // 客户类型
        mobileRadio.setOnClickListener(this);
        companyRadio.setOnClickListener(this);
        // 性别
        maleRadio.setOnClickListener(this);
        femaleRadio.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);

        // vinEdit gets all three hooks. Focus and click open the custom keyboard, and the watcher
        // drives the remaining-count display and the automatic lookup.
        vinEdit.setOnFocusChangeListener(focusListener);
        vinEdit.setOnClickListener(clickListener);
        vinEdit.addTextChangedListener(textWatcher);
        // vin键盘监听
        vinKeyboard.setKeyListener(keyboardListener);
        // 查车型
        vinQueryButton.setOnClickListener(this);

        // 控制键盘的显示与隐藏
        nameEdit.setOnFocusChangeListener(focusListener);
        nameEdit.setOnClickListener(clickListener);
        phoneEdit.setOnFocusChangeListener(focusListener);
        phoneEdit.setOnClickListener(clickListener);
        firmEdit.setOnFocusChangeListener(focusListener);
        firmEdit.setOnClickListener(clickListener);
        clientRemarkEdit.setOnFocusChangeListener(focusListener);
        clientRemarkEdit.setOnClickListener(clickListener);
        // 展开、收起联系人
        extraContactsPanel.setOnClickListener(this);
        collapseRow.setOnClickListener(this);

        vehicleTypeRow.setOnClickListener(this);
        fuelTypeRow.setOnClickListener(this);
        annualSurveyRow.setOnClickListener(this);
        noticeRow.setOnClickListener(this);
        moreInfoRow.setOnClickListener(this);
        credentialTypeText.setOnClickListener(this);
        // Only switches the phone hint and maximum length. clientType itself is recorded
        // separately in onClick, from the radio buttons' own click listeners.
        clientTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_mobile_phone:
                        setPhoneHint(false);
                        break;
                    case R.id.rb_business_phone:
                        setPhoneHint(true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Replaces the whole filter array with a single length filter: 11 characters in mobile mode
     * and 12 in fixed-phone mode. Text already longer than the limit is not trimmed here.
     */
    private void setPhoneHint(boolean fixedPhone) {
        if (!fixedPhone) {
            phoneEdit.setHint("请输入手机号码");
            phoneEdit
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else {
            phoneEdit.setHint("请输入手机号或固话号码");
            phoneEdit
                    .setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }
    }

    /**
     * 收起键盘
     */
    private void hideKeyboards() {
        hideVinKeyboard();
        plateKeyboard.setVisibility(View.GONE);
    }


    /**
     * 隐藏Vin键盘
     */
    private void hideVinKeyboard() {
        // Clearing focus matters: the next tap on the VIN field then fires focusListener again and
        // reopens the keyboard.
        vinRemainingText.setVisibility(View.GONE);
        vinEdit.clearFocus();
        vinKeyboard.setVisibility(View.GONE);
    }

    /**
     * Only the shareholder is replaced. Distributor and promoter keep any earlier value, so
     * several tags can be set at once, and saveClientAndCar then resolves them in a fixed order.
     */
    public void setShareHolder(ShareHolder shareHolder) {
        this.shareHolder = shareHolder;
        partnerTypeText.setText("分红股东");
        partnerNameText.setText(shareHolder.partnerName);
        updateClientTypeIcon();
    }

    /**
     * 更新客户类型右侧图标
     */
    private void updateClientTypeIcon() {
        // The clear icon is hidden whenever a client-prefixed tag exists. Otherwise it shows the
        // grey arrow when no plain tag is set, and the source icon when one is.
        if (clientShareHolder == null && clientDistributor == null && clientPromoter == null) {
            partnerImage.setVisibility(View.VISIBLE);
            if (shareHolder == null && distributor == null && promoter == null) {
                partnerImage.setImageResource(R.drawable.icon_next_grey2);
            } else {
                partnerImage.setImageResource(R.drawable.default_car_enterprise_source);
            }
        } else {
            partnerImage.setVisibility(View.GONE);
        }
    }

    /**
     * 设置渠道客户
     */
    public void setDistributor(Distributor distributor) {
        this.distributor = distributor;
        partnerTypeText.setText("渠道客户");
        partnerNameText.setText(distributor.partnerName);
        updateClientTypeIcon();
    }

    /**
     * 设置外部推广员
     */
    public void setPromoter(Promoter promoter) {
        this.promoter = promoter;
        partnerTypeText.setText("外部推广员");
        partnerNameText.setText(promoter.promoterName);
        updateClientTypeIcon();
    }

    /**
     * Re-queries the next survey date right away. queryAnnualSurveyDate returns without a request
     * while no register date has been picked.
     */
    public void setAnnualSurveyType(State annualSurveyCarType) {
        annualSurveyState = annualSurveyCarType;
        annualSurveyText.setText(annualSurveyState.getDesc());
        queryAnnualSurveyDate();
    }

    public void setInsuranceCompany(State insuranceCompanyType) {
        insuranceCompanyState = insuranceCompanyType;
        insuranceCompanyText.setText(insuranceCompanyType.getDesc());
    }

    public void setTcInsuranceCompany(State tcInsuranceCompany) {
        tcInsuranceCompanyState = tcInsuranceCompany;
        tcInsuranceCompanyText.setText(tcInsuranceCompany.getDesc());
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
        vehicleTypeText.setText(vehicleType);
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
        fuelTypeText.setText(fuelType);
    }

    public void setGuidingPrice(String guidingPrice) {
        guidingPriceEdit.setText(guidingPrice);
    }

    public void setLogo(CarLogo logo) {
        carLogo = logo;
        vehicleModelText.setText(logo.name);
    }

    public void setBrand(CarBrand carBrand) {
        this.carBrand = carBrand;
        vehicleModelText.setText(carBrand.name);
    }

    public void setSeries(CarSeries series) {
        carSeries = series;
        vehicleModelText.setText(series.name);
    }

    public void setModel(CarModel model) {
        carModel = model;
        vehicleModelText.setText(model.name);
    }

    public void setPlateNumber(String plateNumber) {
        // Only lengths 1 to 8 are applied. For example, an empty string or a 9-character value is
        // ignored silently and the keyboard stays as it was.
        if (plateNumber.length() > 0 && plateNumber.length() < 9) {
            plateNumberView.setPlateNumber(plateNumber);
            plateKeyboard.setVisibility(View.GONE);
        }
    }

    public void setVin(String vinCode) {
        // lastVin is set before setText so that the watcher sees an unchanged VIN and skips
        // loadVehicleConfig.
        lastVin = vinCode;
        vinEdit.setText(vinCode);
    }

    /**
     * Overwrites all four model parts together, including with nulls from the detail, and shows
     * its description rather than any single part's name.
     */
    public void applyModelDetail(ModelDetail modelDetail, boolean showToast) {
        if (modelDetail == null) return;

        // 车型信息
        carLogo = modelDetail.logo;
        carBrand = modelDetail.brand;
        carSeries = modelDetail.series;
        carModel = modelDetail.model;
        vehicleModelText.setText(modelDetail.description);

        // 提示信息
        if (showToast) {
            ToastUtils.showSampleToast(activity, "已更新车辆配置信息");
        }
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    /**
     * Resets the whole four-part selection, so a later save sends a ModelDetail whose parts are
     * all null.
     */
    public void clearSelectedVehicle() {
        carLogo = null;
        carBrand = null;
        carSeries = null;
        carModel = null;
        vehicleModelText.setText("");
    }

    /**
     * A new dialog is built on every call from the current clientLevelList. Picking the "-6"
     * placeholder, or getting null, clears the selected level and its text instead of storing it.
     */
    public void showClientLevelPicker() {
        levelPicker = new StateSelectDialog(activity, clientLevelList, new StateSelectListener() {
            @Override
            public void onSelected(State level) {
                if (level == null || "-6".equals(level.getValue())) {
                    clientLevelState = null;
                    clientLevelText.setText("");
                } else {
                    clientLevelState = level;
                    clientLevelText.setText(level.desc);
                }
                levelPicker.dismiss();
            }
        });
        levelPicker.setTitleText("请选择客户级别");
        levelPicker.show();
    }

    /**
     * 选择证件类型
     */
    public void showCredentialTypePicker() {
        // Choosing the "-99" entry of the card type list, or null, resets the type and puts the
        // default label text back. Any other entry is kept in credentialTypeState for the paired
        // check in saveClientAndCar.
        cardTypePicker = new StateSelectDialog(activity,
                ClientOtherCard.getCardTypeList(),
                new StateSelectListener() {
                    @Override
                    public void onSelected(State state) {
                        if (state == null || "-99".equals(state.getValue())) {
                            credentialTypeState = null;
                            credentialTypeText.setText("证件类型");
                        } else {
                            credentialTypeState = state;
                            credentialTypeText.setText(state.desc);
                        }
                        cardTypePicker.dismiss();
                    }
                });
        cardTypePicker.setTitleText("请选择证件类型");
        cardTypePicker.show();
    }

    /**
     * 根据车架号查询车型
     */
    private void queryVehicleByVin() {
        // Manual VIN query behind the feature check in onClick. With exactly one match it records
        // levelId and opens the detail screen. With several matches it opens the list screen. In
        // every other case it shows a toast.
        final String vin = vinEdit.getText().toString();

        if (TextUtils.isEmpty(vin)) {
            Toast.makeText(activity, "请输入车架号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The first check already returns on empty text, so this one comes down to the length
        // rule. For example, 16 or 18 characters are rejected.
        if (!TextUtils.isEmpty(vin) && vin.length() != 17) {
            Toast.makeText(activity, "请输入正确的车架号", Toast.LENGTH_SHORT).show();
            return;
        }

        // Blocks repeated taps while the request runs. The button is re-enabled 1000 ms after any
        // response, whether the query succeeded or failed.
        vinQueryButton.setClickable(false);

        QueryCarRequest request = new QueryCarRequest();
        request.vinCode = vin;

        CarModelDetailTask carModelDetailTask = new CarModelDetailTask(activity,
                new TaskListener<ResponseResult<CarModelDetailListResult>>() {
                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<CarModelDetailListResult> response) {
                        dismissProgressDialog();
                        // The hint is overwritten in steps: first the generic failure text, then
                        // the server message when there is a response, then the success text on
                        // success. The toast appears only when no screen was opened, and it shows
                        // whichever hint was assigned last.
                        String hint = activity.getString(R.string.str_query_failed);
                        boolean success = false;
                        if (response != null) {
                            hint = response.msg;
                            if (response.success) {
                                hint = activity.getString(R.string.str_query_success);
                                if (response.resultObject != null) {
                                    if (response.resultObject.vehicleList != null && response.resultObject.vehicleList.size() > 0) {
                                        if (response.resultObject.vehicleList.size() == 1) {
                                            TotalModelDetail result = response.resultObject.vehicleList.get(0);
                                            levelId = result.levelId;
                                            ActivityNavigator.openCarModelDetail(activity, vin, result);
                                        } else {
                                            ActivityNavigator.openCarModelDetailList(activity, vin, response.resultObject);
                                        }
                                        success = true;
                                    }
                                }
                            }
                        }
                        if (!success) {
                            Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                vinQueryButton.setClickable(true);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onProgressUpdate(String... strings) {

                    }
                });

        carModelDetailTask.setRequest(request);
        carModelDetailTask.execute();
    }

    private void loadVehicleConfig(final String vin) {
        // Automatic lookup started by showVinNumberNotice. The first match fills the model parts,
        // vehicle type, fuel type and guiding price without opening any screen. The toasts here
        // tell a unique match from several matches.
        QueryCarRequest request = new QueryCarRequest();
        request.vinCode = vin;
        CarModelDetailTask carModelDetailTask = new CarModelDetailTask(activity,
                new TaskListener<ResponseResult<CarModelDetailListResult>>() {

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<CarModelDetailListResult> response) {
                        dismissProgressDialog();
                        String hint = activity.getString(R.string.str_query_failed);
                        // Starts as true so that the generic hint toast appears only for a null or
                        // unsuccessful response. An empty result gets its own dedicated toast in
                        // the branches below.
                        boolean success = true;
                        if (response != null) {
                            hint = response.msg;
                            if (response.success) {
                                hint = activity.getString(R.string.str_query_success);
                                if (response.resultObject != null) {
                                    if (response.resultObject.vehicleList != null && response.resultObject.vehicleList.size() > 0) {
                                        TotalModelDetail result = response.resultObject.vehicleList.get(0);
                                        boolean showToast;
                                        if (response.resultObject.vehicleList.size() == 1) {
                                            Toast.makeText(activity, "输入的车架号已匹配到唯一的配置信息", Toast.LENGTH_SHORT).show();
                                            showToast = false;
                                        } else if (response.resultObject.vehicleList.size() <= 1) {
                                            showToast = true;
                                        } else {
                                            Toast.makeText(activity, R.string.str_multi_model_vehicle_matched, Toast.LENGTH_SHORT).show();
                                            showToast = false;
                                        }
                                        // The showToast flag is false on both reachable branches,
                                        // since a match toast has already been shown, so
                                        // applyModelDetail stays silent here.
                                        applyModelDetail(result.modelDetail, showToast);

                                        // 设置配置信息
                                        setVehicleType(result.vehicleType);
                                        setFuelType(result.fuelJetType);
                                        setGuidingPrice(result.guidingPrice);
                                    } else {
                                        Toast.makeText(activity, "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                        if (!success) {
                            Toast.makeText(activity, hint, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgressUpdate(String... strings) {
                    }
                });

        carModelDetailTask.setRequest(request);
        carModelDetailTask.execute();
    }

    /**
     * Vin 监听
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence size, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence size, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            showVinNumberNotice();
        }
    };

    /**
     * Vin 键盘输入
     */
    private KeyBoardView2.KeyPressListener keyboardListener = new KeyBoardView2.KeyPressListener() {
        @Override
        public void onDelete() {
            String vin = vinEdit.getText().toString();
            // Removes only the last character and does nothing on empty text. The resulting
            // setText puts the cursor back at the start, which showVinNumberNotice corrects.
            if (vin.length() - 1 >= 0) {
                vinEdit.setText(vin.substring(0, vin.length() - 1));
            }
        }

        @Override
        public void onKeyPressed(String key) {
            String vin = vinEdit.getText().toString();
            // Caps the VIN at 17 characters, so an 18th key press is ignored.
            if (vin.length() + 1 <= 17) {
                vinEdit.setText(vin + key);
            }
        }
    };

    /**
     * For example, with 12 characters typed it shows "还剩5位". At 17 characters the counter is
     * hidden and the complete row is shown. Text longer than 17 skips this display update
     * entirely.
     */
    private void showVinNumberNotice() {
        String vin = vinEdit.getText().toString();
        if (vin.length() <= 17) {
            // setText moves the cursor to the start, so it is pushed back to the end after each
            // change.
            vinEdit.setSelection(vin.length());
            int remain = 17 - vin.length();
            if (remain == 0) {
                vinRemainingText.setText("还剩" + remain + "位");
                vinRemainingText.setVisibility(View.GONE);
                vinCompleteRow.setVisibility(View.VISIBLE);
            } else {
                vinRemainingText.setText("还剩" + remain + "位");
                vinRemainingText.setVisibility(View.VISIBLE);
                vinCompleteRow.setVisibility(View.GONE);
            }
        }

        // The lookup fires only when a full VIN differs from lastVin. Retyping the same VIN, or a
        // VIN pushed in through setVin, only refreshes lastVin.
        if (vin.length() == 17 && !vin.equals(lastVin)) {
            loadVehicleConfig(vin);
            lastVin = vin;
        } else if (vin.length() == 17) {
            lastVin = vin;
        }
    }

    /**
     * Swaps the system keyboard for the custom VIN keyboard and hides the plate keyboard. The
     * remaining-count text is shown only while fewer than 17 characters are typed.
     */
    private void showVinInput() {
        SoftKeyboardUtils.disableSoftInput(vinEdit);
        vinKeyboard.setVisibility(View.VISIBLE);
        if (vinEdit.getText().length() < 17) {
            vinRemainingText.setVisibility(View.VISIBLE);
        } else {
            vinRemainingText.setVisibility(View.GONE);
        }
        plateKeyboard.setVisibility(View.GONE);
        SoftKeyboardUtils.hideKeyboard(nameEdit, activity);
    }

    /**
     * Validates the contact rows and builds otherContacts from them, returning false after a toast
     * on the first error. With no rows at all it returns true and an empty list. A single fully
     * blank row is rejected. A row with only a name or only a phone is rejected. Blank rows next
     * to other rows are dropped silently.
     */
    private boolean collectContacts() {
        contactsDraft.clear();
        otherContacts.clear();

        for (Contact contact : contactItems) {
            contactsDraft.add(contact);
        }

        List<Contact> newContacts = new ArrayList<>();
        for (int i = 0; i < contactsDraft.size(); i++) {
            Contact contact = contactsDraft.get(i);
            // The size check makes a lone blank row an error, while the same blank row next to
            // filled rows falls through to the last branch and is removed.
            if (contactsDraft.size() == 1 && TextUtils.isEmpty(contact.contactName) && TextUtils.isEmpty(contact.contactPhone)) {
                Toast.makeText(activity, "请输入联系人", Toast.LENGTH_SHORT).show();
                return false;
            } else if ((!TextUtils.isEmpty(contact.contactName)) || (!TextUtils.isEmpty(contact.contactPhone))) {
                if (TextUtils.isEmpty(contact.contactName)) {
                    Toast.makeText(activity, "请输入联系人联系人姓名", Toast.LENGTH_SHORT).show();
                    return false;
                } else if (TextUtils.isEmpty(contact.contactPhone)) {
                    Toast.makeText(activity, "请输入联系人手机号", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                newContacts.add(contact);
            }
        }
        //去除新增空白的联系人
        for (int i = 0; i < newContacts.size(); i++) {
            contactsDraft.remove(newContacts.get(i));
        }

        // Each contact is sent as a fresh object carrying id, name, phone, relationship and gender;
        // contactId is set only when it is non-empty.
        for (int i = 0; i < contactsDraft.size(); i++) {
            Contact temp = new Contact();
            if (!TextUtils.isEmpty(contactsDraft.get(i).contactId)) {
                temp.contactId = contactsDraft.get(i).contactId;
            }
            temp.contactName = contactsDraft.get(i).contactName;
            temp.contactPhone = contactsDraft.get(i).contactPhone;
            temp.relationship = contactsDraft.get(i).relationship;
            temp.gender = contactsDraft.get(i).gender;
            otherContacts.add(temp);
        }
        return true;
    }

    /**
     * 加载车主客户等级列表
     */
    private void loadCustomerLevels() {
        // Fetches the client levels with no progress dialog. Only a successful, non-empty result
        // replaces clientLevelList and gets the "-6" placeholder prepended. Any failure leaves the
        // list unchanged and shows nothing.
        ClientLevelListTask clientLevelListTask = new ClientLevelListTask(activity,
                new TaskListener<ResponseResult<ArrayList<State>>>() {
                    @Override
                    public void onPreExecute() {

                    }
                    @Override
                    public void onPostExecute(ResponseResult<ArrayList<State>> response) {
                        if (response != null && response.success) {
                            if (response.resultObject != null) {
                                int size = response.resultObject.size();
                                if (size > 0) {
                                    clientLevelList = response.resultObject;
                                    State state = new State();
                                    state.value = "-6";
                                    state.desc = "选择客户级别";
                                    clientLevelList.add(0, state);
                                }
                            }
                        }
                    }

                    @Override
                    public void onProgressUpdate(String... strings) {
                    }
                });

        clientLevelListTask.execute();
    }

    private void saveCar(AddCarRequest request) {
        // Submits the request. On success it broadcasts the new CarInfo with the refresh action,
        // returns it to the caller as RESULT_OK, finishes the activity and empties the temporary
        // picture directory. On failure it shows the message, except for the duplicate-phone code,
        // which starts a client lookup instead.
        AddCarTask task = new AddCarTask(activity,
                new TaskListener<ResponseResult<CarInfo>>() {
                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onPostExecute(ResponseResult<CarInfo> response) {
                        dismissProgressDialog();
                        String toastMessage = activity.getString(R.string.str_query_failed);
                        boolean success = false;
                        if (response != null) {
                            toastMessage = response.msg;
                            if (response.success) {
                                success = true;
                                // 保存成功后发送消息
                                EventMessage eventMessage = new EventMessage();
                                eventMessage.putObject("CarInfo", response.resultObject);
                                eventMessage.setAction("refresh_client_info_action");
                                EventBus.getDefault().post(eventMessage);

                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("CarInfo", response.resultObject);
                                activity.setResult(Activity.RESULT_OK, resultIntent);
                                activity.finish();
                                FileUtils.clearDirectory(FileUtils.picTempDir);
                            }
                        }
                        if (!success) {
                            if (response != null && "CLIENT.ESM00008".equals(response.code)) {
                                //该手机号已经存在
                                String phone = phoneEdit.getText().toString();
                                // Reads the phone field again at response time rather than using
                                // the value that was validated before the request was sent.
                                searchClient(phone);
                            } else {
                                Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onProgressUpdate(String... strings) {

                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * 根据手机号查找客户是否存在
     */
    private void searchClient(String phone) {
        // Takes only the first page of up to 10 matches and uses the first row. With no rows, or
        // on failure, nothing is shown, so the user gets no message after a duplicate-phone error.
        CompanyClientListRequest request = new CompanyClientListRequest();
        request.key = phone;
        request.start = 0;
        request.max = 10;

        CompanyClientListTask clientListTask = new CompanyClientListTask(activity, new TaskListener<ResponseResult<CompanyClientResult>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<CompanyClientResult> response) {
                String toastMessage = activity.getString(R.string.str_query_failed);
                if (response != null && response.success) {
                    if (response.resultObject != null) {
                        String total = response.resultObject.total;
                        if (response.resultObject.rows != null && response.resultObject.rows.size() > 0) {
                            List<Client> clients = response.resultObject.rows;
                            existingClient = clients.get(0);
                            showBindClientDialog();
                        }
                    }
                }
            }

            @Override
            public void onProgressUpdate(String... strings) {

            }
        });
        clientListTask.setRequest(request);
        clientListTask.execute();
    }

    private void showBindClientDialog() {
        // Confirming calls saveClientAndCar again, and because existingClient is now set the car
        // is attached to that client. Cancelling clears existingClient so the next save creates a
        // new client again.
        MessageDialog messageDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                existingClient = null;
            }

            @Override
            public void onConfirmClick() {
                saveClientAndCar();
            }
        });
        messageDialog.setFinishOnBack(true);
        messageDialog.setTitleText("提示");
        messageDialog.setMessage("当前手机号已存在客户，请输入确认无误，多车客户可以选择绑定");
        messageDialog.setConfirmText("绑定客户");
        messageDialog.setCancelText("重新输入");
        messageDialog.show();
    }

    /**
     * Validates and submits in a fixed order: plate, contacts, car fields, then either the
     * existing-client branch or new-client validation, and finally the pictures. Each failed check
     * shows a toast and returns before anything is sent. The VIN is sent as typed, with no length
     * check here.
     */
    public void saveClientAndCar() {
        // 车牌号
        String plateNumber = plateNumberView.getPlateNumber();
        if (TextUtils.isEmpty(plateNumber)) {
            Toast.makeText(activity, "请输入车牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        // 车牌号 长度
        if (plateNumber.length() != 7 && plateNumber.length() != 8) {
            Toast.makeText(activity, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        final String vin = vinEdit.getText().toString();

        // 收集联系人
        boolean correct = collectContacts();
        if (!correct) {
            return;
        }
        AddCarRequest request = new AddCarRequest();
        if (insuranceCompanyState != null) {
            request.insuranceCompany = insuranceCompanyState.getValue();
        }
        if (tcInsuranceCompanyState != null) {
            request.tcInsuranceCompany = tcInsuranceCompanyState.getValue();
        }
        request.carNumber = plateNumber;
        request.uniqueId = vin;
        // Type and fuel are read from the displayed text, not from the vehicleType and fuelType
        // fields, so values restored into the views are sent even if those fields were never set.
        request.vehicleType = vehicleTypeText.getText().toString();
        request.fuelType = fuelTypeText.getText().toString();
        request.guidingPrice = guidingPriceEdit.getText().toString();
        if (annualSurveyState != null) {
            request.annualSurveyCarType = annualSurveyState.getValue();
        }
        // Dates are sent as the slash-formatted display text, or as empty strings when they were
        // never picked.
        request.registerDate = registerDateText.getText().toString();
        request.insuranceValidDate = insuranceDateText.getText().toString();
        request.tcInsuranceValidDate = tcInsuranceDateText.getText().toString();
        request.engineNumber = engineNumberEdit.getText().toString();
        request.remark = vehicleRemarkEdit.getText().toString();
        if (!TextUtils.isEmpty(levelId)) {
            request.levelId = levelId;
        }
        ModelDetail modelDetail = new ModelDetail();
        modelDetail.logo = carLogo;
        modelDetail.brand = carBrand;
        modelDetail.series = carSeries;
        modelDetail.model = carModel;
        request.modelDetail = modelDetail;

        // 如果客户已存在，只需要添加一辆车即可
        if (existingClient != null) {
            // The name and phone fields are neither read nor validated on this branch. Birthday,
            // firm and remark overwrite the existing client's values even when they are empty.
            existingClient.birthday = birthdayText.getText().toString();
            existingClient.firm = firmEdit.getText().toString();
            existingClient.clientRemark = clientRemarkEdit.getText().toString();
            if (clientLevelState != null) {
                existingClient.clientLevel = clientLevelState.getValue();
            }
            // 客户类型
            if (clientShareHolder != null) {
                existingClient.partnerId = clientShareHolder.partnerId;
            } else if (clientDistributor != null) {
                existingClient.partnerId = clientDistributor.partnerId;
            } else if (clientPromoter != null) {
                existingClient.promoterId = clientPromoter.promoterId;
            }
            // Both blocks run on this branch, so a plain tag overrides a client-prefixed one. For
            // example, if clientShareHolder and distributor are both set, partnerId ends up as the
            // distributor's.
            if (shareHolder != null) {
                existingClient.partnerId = shareHolder.partnerId;
            } else if (distributor != null) {
                existingClient.partnerId = distributor.partnerId;
            } else if (promoter != null) {
                existingClient.promoterId = promoter.promoterId;
            }
            // 联系人
            existingClient.otherContacts = otherContacts;
            request.client = existingClient;
        } else {
            String name = nameEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(activity, "请输入客户姓名", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(phone)) {
                if (mobileRadio.isChecked()) {
                    Toast.makeText(activity, "请输入客户手机号", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "请输入客户联系方式", Toast.LENGTH_SHORT).show();
                }
                return;
            } else {
                // Which check applies follows the mobile radio state, matching the 11- or
                // 12-character limit set by setPhoneHint.
                if (mobileRadio.isChecked()) {
                    if (!FormatValidator.isValidMobile(phone)) {
                        showToast(R.string.str_wrong_phone_format);
                        return;
                    }
                } else {
                    if (!FormatValidator.isValidPhone(phone)) {
                        showToast(R.string.str_wrong_fixed_phone_format);
                        return;
                    }
                }
            }
            String identityCard = idCardEdit.getText().toString();
            if (!TextUtils.isEmpty(identityCard)) {// 校验身份证
                if (!FormatValidator.isValidIdCard(identityCard)) {
                    Toast.makeText(activity, "请输入正确的身份证号",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // 其他证件
            String credentialNumber = credentialNumberEdit.getText().toString();
            // The card type and card number must be given together. Either one alone blocks the
            // save, and both empty is allowed.
            if (!TextUtils.isEmpty(credentialNumber) && credentialTypeState == null) {
                Toast.makeText(activity, "请选择其他证件的类型", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(credentialNumber) && credentialTypeState != null) {
                Toast.makeText(activity, "请填写其他证件号",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Client client = new Client();
            client.clientName = name;
            client.clientPhone = phone;
            client.gender = clientGender;
            client.type = clientType;
            client.birthday = birthdayText.getText().toString();
            client.firm = firmEdit.getText().toString();
            client.clientRemark = clientRemarkEdit.getText().toString();

            // 客户级别选中
            if (clientLevelState != null) {
                client.clientLevel = clientLevelState.getValue();
            }
            client.identityCard = identityCard;
            client.address = addressEdit.getText().toString();

            // 其他证件
            if (credentialTypeState != null && !TextUtils.isEmpty(credentialNumber)) {
                client.credentialType = credentialTypeState.value;
                client.credentialNumber = credentialNumber;
            }

            // 客户类型
            if (clientShareHolder != null) {
                client.partnerId = clientShareHolder.partnerId;
            } else if (clientDistributor != null) {
                client.partnerId = clientDistributor.partnerId;
            } else if (clientPromoter != null) {
                client.promoterId = clientPromoter.promoterId;
            } else if (shareHolder != null) {
                client.partnerId = shareHolder.partnerId;
            } else if (distributor != null) {
                client.partnerId = distributor.partnerId;
            } else if (promoter != null) {
                client.promoterId = promoter.promoterId;
            }

            // 联系人
            client.otherContacts = otherContacts;
            request.client = client;
        }

        // Without a vehicle adapter, meaning the picture config never loaded, the car is saved
        // with no pictures. When nothing is waiting to upload, the already uploaded entries are
        // attached directly. Otherwise the upload runs first and saves afterwards.
        if (vehiclePictureAdapter != null) {
            ArrayList<String> vehicleList = vehiclePictureAdapter.getUnuploadedPaths();
            ArrayList<String> clientList = clientPictureAdapter != null
                    ? clientPictureAdapter.getUnuploadedPaths() : new ArrayList<String>();
            if (ListUtils.isEmpty(vehicleList) && ListUtils.isEmpty(clientList)) {
                // 赋值
                request.pictureList = vehiclePictureAdapter.getUploadedBeans();
                if (clientPictureAdapter != null) {
                    request.client.pictureList = clientPictureAdapter.getUploadedBeans();
                }
                saveCar(request);
            } else {
                uploadPicturesThenSave(request, vehicleList, clientList);
            }
        } else {
            saveCar(request);
        }
    }

    private void queryAnnualSurveyDate() {
        // Needs both a register date and a survey type, and silently returns otherwise. The result
        // line is updated only for a successful response with a non-empty date, and failures leave
        // the previous text in place.
        QueryNextAnnualSurveyDateRequest request = new QueryNextAnnualSurveyDateRequest();
        String registerDate = registerDateText.getText().toString();
        if (TextUtils.isEmpty(registerDate)) {
            return;
        }
        if (annualSurveyState == null) {
            return;
        }

        request.registerDate = registerDate;
        request.annualSurveyCarType = annualSurveyState.getValue();

        NextAnnualSurveyDateTask surveyDateTask = new NextAnnualSurveyDateTask(activity,
                new TaskListener<ResponseResult<NextAnnualSurveyDate>>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(ResponseResult<NextAnnualSurveyDate> response) {
                        String toastText = activity.getString(R.string.str_query_failed);
                        if (response != null && response.success) {
                            if (response.resultObject != null && !TextUtils.isEmpty(response.resultObject.nextAnnualSurveyDate)) {
                                annualSurveyDateText.setText("下次年审日期：" + response.resultObject.nextAnnualSurveyDate);
                            }
                        }
                    }

                    @Override
                    public void onProgressUpdate(String... strings) {

                    }
                });

        surveyDateTask.setRequest(request);
        surveyDateTask.execute();
    }

    /**
     * 添加新的空白联系人
     */
    private void addContact() {
        // New rows start blank with gender "0", which bindContactItem shows as male. The adapter
        // is created on the first add, so contactList has no adapter until then.
        Contact newContact = new Contact();
        newContact.contactName = "";
        newContact.contactPhone = "";
        newContact.relationship = "";
        newContact.gender = "0";
        contactItems.add(newContact);
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        } else {
            setupContactAdapter();
        }
    }

    /**
     * 初始化联系人adapter
     */
    private void setupContactAdapter() {
        contactAdapter = new ViewHolderAdapter<Contact>(activity, contactItems, R.layout.list_item_contact) {
            @Override
            public void convert(ViewHolder holder, Contact contact, int position) {
                bindContactItem(holder, contact, position);
            }
        };
        contactList.setAdapter(contactAdapter);
    }

    /**
     * Binds one contact row. The three fields carry the row position as a tag, and their watchers
     * write edits straight back into contactItems at that index. The gender radios and the delete
     * button act on the bound row and refresh the whole list.
     */
    private void bindContactItem(ViewHolder holder, final Contact contact, final int position) {
        final EditText nameEdit = (EditText) holder.findView(R.id.et_new_contact_name);
        ImageView deleteButton = (ImageView) holder.findView(R.id.iv_new_contact_delete);
        RadioButton male = (RadioButton)holder.findView(R.id.rb_male);
        RadioButton female = (RadioButton)holder.findView(R.id.rb_lady);
        final EditText phoneEdit = (EditText) holder.findView(R.id.et_new_contact_phone);
        final EditText titleEdit = (EditText) holder.findView(R.id.et_new_contact_relationship);

        nameEdit.setOnFocusChangeListener(focusListener);
        nameEdit.setOnClickListener(clickListener);
        phoneEdit.setOnFocusChangeListener(focusListener);
        phoneEdit.setOnClickListener(clickListener);
        titleEdit.setOnFocusChangeListener(focusListener);
        titleEdit.setOnClickListener(clickListener);
        // The watchers read the tag when the text changes, not when the row is bound, to find the
        // contactItems entry to update.
        nameEdit.setTag(position);
        phoneEdit.setTag(position);
        titleEdit.setTag(position);

        // 选中性别
        if("1".equals(contact.gender)){
            male.setChecked(false);
            female.setChecked(true);
        }else{
            male.setChecked(true);
            female.setChecked(false);
        }

        // 编辑框内容填充
        nameEdit.setText(contact.contactName);
        phoneEdit.setText(contact.contactPhone);
        titleEdit.setText(contact.relationship);

        // 删除联系人
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the position captured at bind time. notifyDataSetChanged then rebinds
                // every row so the tags match the shorter list.
                contactItems.remove(position);
                contactAdapter.notifyDataSetChanged();
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    int position = (int) nameEdit.getTag();
                    contactItems.get(position).contactName = editable.toString();
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    int position = (int) phoneEdit.getTag();
                    contactItems.get(position).contactPhone = editable.toString();
                }
            }
        });
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null) {
                    int position = (int) titleEdit.getTag();
                    contactItems.get(position).relationship = editable.toString();
                }
            }
        });
        // Updates the bound Contact object directly and rebinds so the radio pair reflects the new
        // gender.
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.gender = "0";
                contactAdapter.notifyDataSetChanged();
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact.gender = "1";
                contactAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Three fixed type entries that come first in the vehicle picture grid, ahead of the marker
     * entry that showVehiclePictures appends.
     */
    private List<PicBean> vehiclePicTypes() {
        final List<PicBean> list = new ArrayList<>();
        PicBean picBean = new PicBean();
        picBean.type = 7;
        list.add(picBean);

        PicBean picBean2 = new PicBean();
        picBean2.type = 8;
        list.add(picBean2);

        PicBean picBean3 = new PicBean();
        picBean3.type = 9;
        list.add(picBean3);

        return list;
    }

    /**
     * Four fixed type entries that come first in the client picture grid, ahead of the marker
     * entry that showClientPictures appends.
     */
    private List<PicBean> clientPicTypes() {
        final List<PicBean> list = new ArrayList<>();
        PicBean picBean = new PicBean();
        picBean.type = 2;
        list.add(picBean);

        PicBean picBean2 = new PicBean();
        picBean2.type = 3;
        list.add(picBean2);

        PicBean picBean3 = new PicBean();
        picBean3.type = 6;
        list.add(picBean3);

        PicBean picBean4 = new PicBean();
        picBean4.type = 10;
        list.add(picBean4);

        return list;
    }

    /**
     * Starts with slot 1 highlighted and keyboard mode 1. After that, each slot selection passes
     * its index to showPlateKeyboard, which switches the keyboard mode to match.
     */
    private void setupPlateKeyboard() {
        plateNumberView.setListener(new CarNumberChangeListener() {
            @Override
            public void onSlotSelected(int slotIndex, int type) {
                showPlateKeyboard(slotIndex);
            }
        });
        plateNumberView.highlightSlot(1);
        plateKeyboard.setCarNumberView(plateNumberView);
        plateKeyboard.switchMode(1);
    }

    /**
     * Gives focus to the plate keyboard and sets its mode for the slot. It also closes the VIN
     * keyboard and the system keyboard, so only one input method is active at a time.
     */
    private void showPlateKeyboard(int slotIndex) {
        plateKeyboard.requestFocus();
        plateKeyboard.switchMode(slotIndex);
        hideVinKeyboard();
        SoftKeyboardUtils.hideKeyboard(nameEdit, activity);
    }

    /**
     * Builds the vehicle picture grid with four columns and adapter mode 1. The count is freeNum +
     * payNum only while the feature is owned and not expired, otherwise freeNum; for example, 3
     * free and 6 paid give 9 or 3. The buy hint, which shows freeNum + payNum, replaces the
     * unlimited hint when the feature is not owned and vipFeature is not -2, or when it is owned
     * but expired.
     */
    private void showVehiclePictures(PictureUploadTypeResult result) {
        List<Object> list = new ArrayList<>();
        list.addAll(vehiclePicTypes());

        int count;
        if (result.hasVipFeature && result.unExpired) {
            count = result.freeNum + result.payNum;
        } else {
            count = result.freeNum;
        }

        Object object = "str_item_add_pic";
        list.add(object);

        boolean hasVip = result.hasVipFeature;
        if ((!hasVip && result.vipFeature != -2) || (hasVip && !result.unExpired)) {
            String hint = getResources().getString(R.string.str_recommend_buy_vip_feature_hint, result.freeNum + result.payNum);
            vehiclePicCountText.setText(hint);
        } else {
            String hint = getResources().getString(R.string.str_unlimited_upload, count);
            vehiclePicCountText.setText(hint);
        }
        int Column = 4;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, Column);
        vehiclePictureAdapter = new PictureUploadAdapter(list, activity,
                result, gridLayoutManager,
                1);
        vehiclePictureList.setLayoutManager(gridLayoutManager);
        vehiclePictureList.setAdapter(vehiclePictureAdapter);
    }

    /**
     * 客户图片上传的界面布局
     */
    private void showClientPictures(PictureUploadTypeResult result) {
        // Same layout and hint rules as showVehiclePictures, but it uses the client type entries,
        // the client count text and adapter mode 0.
        List<Object> list = new ArrayList<>();
        list.addAll(clientPicTypes());

        int count;
        if (result.hasVipFeature && result.unExpired) {
            count = result.freeNum + result.payNum;
        } else {
            count = result.freeNum;
        }

        Object object = "str_item_add_pic";
        list.add(object);

        boolean hasVip = result.hasVipFeature;
        if ((!hasVip && result.vipFeature != -2) || (hasVip && !result.unExpired)) {
            String hint = getResources().getString(R.string.str_recommend_buy_vip_feature_hint, result.freeNum + result.payNum);
            clientPicCountText.setText(hint);
        } else {
            String hint = getResources().getString(R.string.str_unlimited_upload, count);
            clientPicCountText.setText(hint);
        }
        int Column = 4;//列数
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, Column);
        clientPictureAdapter = new PictureUploadAdapter(list, activity,
                result, gridLayoutManager,
                0);
        clientPictureList.setLayoutManager(gridLayoutManager);
        clientPictureList.setAdapter(clientPictureAdapter);
    }

    private void showDatePicker() {
        // Opens on today's date. The picked value is parsed at minute precision and written back
        // in slash format to the field chosen by dateTarget. A register date also refreshes the
        // next survey date.
        String current = DateUtils.todayDash();
        final DateTimePickerDialog pickerDialog = new DateTimePickerDialog(activity, current);
        pickerDialog.setCyclic(true);
        pickerDialog.setCancelable(true);
        pickerDialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String date) {
                Date dateTime = DateUtils.parseDateMinute(date);
                if (dateTarget == 0) {
                    // 注册日期
                    registerDateText.setText(DateUtils.formatSlashDate(dateTime));
                    // 查询下次年审日期
                    queryAnnualSurveyDate();
                } else if (dateTarget == 1) {
                    // 交强险
                    insuranceDateText.setText(DateUtils.formatSlashDate(dateTime));
                } else if (dateTarget == 2) {
                    // 商业险
                    tcInsuranceDateText.setText(DateUtils.formatSlashDate(dateTime));
                } else if (dateTarget == 3) {
                    // 生日
                    birthdayText.setText(DateUtils.formatSlashDate(dateTime));
                }
                pickerDialog.dismiss();
            }

            @Override
            public void onCancel() {
                pickerDialog.dismiss();
            }
        });
        pickerDialog.show();
    }

    /**
     * 加载图片上传配置，0为客户图片，1为车辆图片
     */
    private void loadPictureUploadTypes(final int pictureUploadType, final boolean justEditItems) {
        PictureUploadInfoTask task = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PictureUploadTypeResult> response) {
                dismissProgressDialog();
                String toastText = activity.getString(R.string.str_query_failed);
                boolean success = true;
                if (response != null && response.success) {
                    if (response.resultObject != null) {
                        if (justEditItems) {
                            if (clientPictureAdapter != null && pictureUploadType == 0) {
                                clientPictureAdapter.updateUploadType(response.resultObject);
                            }
                            if (vehiclePictureAdapter != null && pictureUploadType == 1) {
                                vehiclePictureAdapter.updateUploadType(response.resultObject);
                            }
                        } else {
                            if (pictureUploadType == 0) {
                                //客户信息
                                showClientPictures(response.resultObject);
                            } else {
                                //车辆信息
                                showVehiclePictures(response.resultObject);
                            }
                        }
                    }
                } else {
                    success = false;
                }
                if (!success) {
                    showReloadDialog(pictureUploadType, justEditItems);
                }
            }

            @Override
            public void onProgressUpdate(String... strings) {

            }
        });

        QueryPictureUploadTypeRequest request = new QueryPictureUploadTypeRequest();
        request.pictureUploadType = pictureUploadType;
        task.setRequest(request);
        task.execute();
    }

    /**
     * 重新加载对话框
     */
    private void showReloadDialog(final int pictureUploadType, final boolean justEditItems) {
        // Confirming retries exactly the failed load. Cancelling leaves that picture section
        // unconfigured, and for the vehicle section this makes saveClientAndCar skip pictures.
        MessageDialog reloadDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirmClick() {
                loadPictureUploadTypes(pictureUploadType, justEditItems);
            }
        });
        reloadDialog.setTitleText("提示");
        String messageText = activity.getResources().getString(R.string.str_upload_config_hint);
        reloadDialog.setMessage(messageText);
        reloadDialog.setConfirmText("重新加载");
        reloadDialog.setCancelText("取消");
        reloadDialog.show();
    }

    /**
     * After a feature purchase both picture configs are reloaded in update mode, so the existing
     * grids keep their items and only their limits change.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage eventMessage) {
        String action = eventMessage.getAction();
        if ("vip_feature_bought_success".equals(action)) {
            loadPictureUploadTypes(0, true);
            loadPictureUploadTypes(1, true);
        }
    }

    /**
     * 显示车辆提示信息
     */
    private void showNoticeDialog() {
        // Shows the survey notice with only the confirm button visible, and both actions just
        // dismiss it.
        noticeDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                noticeDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                noticeDialog.dismiss();
            }
        });

        noticeDialog.setFinishOnBack(true);
        noticeDialog.setTitleText("说明");
        String messageText = activity.getResources().getString(R.string.str_car_survey_hint);
        noticeDialog.setMessage(messageText);
        noticeDialog.setConfirmText("确定");
        noticeDialog.setCancelText("取消");
        noticeDialog.setCancelVisible(false);
        noticeDialog.show();
    }


    /**
     * 输入框点击时切换键盘
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.et_vin:
                    showVinInput();
                    break;
                case R.id.et_name:
                    hideKeyboards();
                    break;
                case R.id.et_car_phone:
                    hideKeyboards();
                    break;
                case R.id.et_setting_text4:
                    hideKeyboards();
                    break;
                case R.id.et_setting_text5:
                    hideKeyboards();
                    break;
                case R.id.et_new_contact_name:
                    hideKeyboards();
                    break;
                case R.id.et_new_contact_phone:
                    hideKeyboards();
                    break;
                case R.id.et_new_contact_relationship:
                    hideKeyboards();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reacts only when a field gains focus and does the same switching as clickListener. Losing
     * focus does nothing.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                switch (view.getId()) {
                    case R.id.et_vin:
                        showVinInput();
                        break;
                    case R.id.et_name:
                        hideKeyboards();
                        break;
                    case R.id.et_car_phone:
                        hideKeyboards();
                        break;
                    case R.id.et_new_contact_name:
                        hideKeyboards();
                        break;
                    case R.id.et_new_contact_phone:
                        hideKeyboards();
                        break;
                    case R.id.et_new_contact_relationship:
                        hideKeyboards();
                        break;
                    case R.id.et_setting_text4:
                        hideKeyboards();
                        break;
                    case R.id.et_setting_text5:
                        hideKeyboards();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View view) {

        // Every click in the form, including radio buttons and rows, closes both custom keyboards
        // before it is handled.
        hideKeyboards();
        switch (view.getId()) {
            case R.id.ll_add_contact:
                addContact();
                break;
            case R.id.iv_camera:
                CameraPermissionHelper.startPlateScan(activity, false);
                break;
            case R.id.iv_album:
                CameraPermissionHelper.startVinScan(activity, false);
                break;
            case R.id.iv_clear_label:
                clearSharers();
                break;
            case R.id.ll_query_vin:
                // The VIN query runs only when the "CAR_INFORMATION" feature is valid. Otherwise a
                // confirm dialog is shown and no request is sent.
                boolean hasFeature7 = CarFeatureHelper.hasValidFeature("CAR_INFORMATION");
                if (!hasFeature7) {//若是车型信息查询不存在则返回
                    DialogHelper.showConfirmDialog(activity);
                } else {
                    queryVehicleByVin();
                }
                break;
            case R.id.ll_scan_driving_license:
                ActivityNavigator.openScanDrivingLicense(activity);
                break;
            case R.id.ll_register_date:
                dateTarget = 0;
                showDatePicker();
                break;
            case R.id.ll_client_level_tag:
                // A non-empty list means the server returned at least one level, because the
                // placeholder is only added to a non-empty result.
                if (clientLevelList != null && clientLevelList.size() > 0) {

                    showClientLevelPicker();
                } else {
                    Toast.makeText(activity, "暂无客户级别，请在系统设置添加客户级别", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_birthday:
                dateTarget = 3;
                showDatePicker();
                break;
            case R.id.ll_car_info:
                ActivityNavigator.openPromotersChannelList(activity);
                break;

            case R.id.ll_vehicle_type:
                ActivityNavigator.openSelectVehicleTypeList(activity,vehicleType);
                break;
            case R.id.ll_fuel_jet_type:
                ActivityNavigator.openSelectFuelTypeList(activity,fuelType);
                break;
            case R.id.ll_annual_survey_car_type:
                ActivityNavigator.openAnnualSurveyCarTypeList(activity, annualSurveyState);
                break;

            // 车辆年审提示
            case R.id.ll_notice:
                showNoticeDialog();
                break;

            case R.id.ll_insurance_date:
                dateTarget = 1;
                showDatePicker();
                break;
            case R.id.ll_insurance_company:
                ActivityNavigator.openAddInsuranceCompany(activity, 0);
                break;
            case R.id.ll_tc_insurance_date:
                dateTarget = 2;
                showDatePicker();
                break;
            case R.id.ll_tc_insurance_company:
                ActivityNavigator.openAddInsuranceCompany(activity, 1);
                break;
            case R.id.rb_mobile_phone:
                clientType = "0";
                break;
            case R.id.rb_business_phone:
                clientType = "1";
                break;
            case R.id.rb_male:
                clientGender = "0";
                break;
            case R.id.rb_lady:
                clientGender = "1";
                break;
            // 展开联系人
            case R.id.ll_collapse:
                // A click on ll_collapse shows the extra contacts panel and hides both rows, and a
                // click on the panel itself hides it again and brings both rows back.
                expandRow.setVisibility(View.GONE);
                collapseRow.setVisibility(View.GONE);
                extraContactsPanel.setVisibility(View.VISIBLE);
                break;

            // 收起联系人
            case R.id.ll_other_contacts:
                expandRow.setVisibility(View.VISIBLE);
                collapseRow.setVisibility(View.VISIBLE);
                extraContactsPanel.setVisibility(View.GONE);
                break;
            // 更多信息
            case R.id.ll_more_info:
                // The arrow is chosen from the visibility just set: the top arrow while the panel
                // is open, the plain arrow while it is closed.
                moreInfoPanel.setVisibility(moreInfoPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                arrowImage.setImageResource(moreInfoPanel.getVisibility() == View.GONE ? R.drawable.icon_arrow : R.drawable.icon_arrow_top);
                break;
            case R.id.tv_credential_type:
                showCredentialTypePicker();
                break;
            default:
                break;
        }
    }

    /**
     * 清除已选的客户标签
     */
    private void clearSharers() {
        // Resets only the three plain tags. The client-prefixed tags stay, and the icon is reset
        // to the grey arrow directly rather than through updateClientTypeIcon.
        if (shareHolder != null) {
            shareHolder = null;
        }
        if (distributor != null) {
            distributor = null;
        }
        if (promoter != null) {
            promoter = null;
        }
        partnerNameText.setText("");
        partnerTypeText.setText("");
        partnerImage.setImageResource(R.drawable.icon_next_grey2);
    }

    private void uploadPicturesThenSave(final AddCarRequest request,
                                        final ArrayList<String> vehicleList,
                                        final ArrayList<String> clientList) {
        // Uploads vehicle paths first, then client paths, in one batch. The success callback
        // splits the returned list at the vehicle count; for example, 2 vehicle and 3 client paths
        // give 5 results, where indices 0 to 1 go to the vehicle adapter and 2 to 4 to the client
        // adapter. Afterwards the request is saved. On failure only a toast is shown and nothing
        // is saved.
        ArrayList<String> allList = new ArrayList<>();
        if (!ListUtils.isEmpty(vehicleList)) {
            allList.addAll(vehicleList);
        }
        if (!ListUtils.isEmpty(clientList)) {
            allList.addAll(clientList);
        }

        ImageUploader uploader = new ImageUploader(activity, allList, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(ArrayList<String> uploadedList) {
                int startIndex = 0;
                if(!ListUtils.isEmpty(vehicleList)) {
                    if (uploadedList.size() >= vehicleList.size()) {
                        List<String> temp = uploadedList.subList(0, vehicleList.size());
                        vehiclePictureAdapter.setUploadedUrls(temp);
                        request.pictureList = vehiclePictureAdapter.getUploadedBeans();
                        startIndex += vehicleList.size();
                    }
                } else {
                    request.pictureList = vehiclePictureAdapter.getUploadedBeans();
                }

                // Client URLs are assigned only when the returned size is exactly startIndex plus
                // the client count. A single client picture takes the last returned element.
                if (!ListUtils.isEmpty(clientList) && uploadedList.size() == startIndex + clientList.size()) {
                    List<String> temp = new ArrayList<>();
                    if (clientList.size() > 1) {
                        temp = uploadedList.subList(startIndex, uploadedList.size());
                    } else {
                        temp.add(uploadedList.get(uploadedList.size() - 1));
                    }

                    clientPictureAdapter.setUploadedUrls(temp);
                    request.client.pictureList = clientPictureAdapter.getUploadedBeans();
                } else if (ListUtils.isEmpty(clientList) && clientPictureAdapter != null) {
                    request.client.pictureList = clientPictureAdapter.getUploadedBeans();
                }
                saveCar(request);
            }

            @Override
            public void onFail() {
                String hintText = activity.getResources().getString(R.string.str_upload_pic_error);
                Toast.makeText(activity, hintText, Toast.LENGTH_SHORT).show();
            }
        });
        uploader.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registered, which matches the registration made in init.
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to both picture adapters, which take the picture results
        // from it.
        vehiclePictureAdapter.onActivityResult(requestCode, resultCode, data);
        clientPictureAdapter.onActivityResult(requestCode, resultCode, data);
    }

}
