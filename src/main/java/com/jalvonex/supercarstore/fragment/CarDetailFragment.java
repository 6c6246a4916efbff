/*
 * Shows one car's details and lets the user act on that car. The car is found by the "carId" extra
 * of the host activity's intent. initView registers with EventBus, binds the views, wires the
 * click listeners and calls init. init sets the permission-gated bill buttons and starts the car
 * detail and picture-upload-type requests. Each async task's onPostExecute fills shared fields:
 * carDetail, client, modelDetailList and pictureUploadType. Later click handlers read those
 * fields, so most actions guard on carDetail and do nothing until the detail load has succeeded. A
 * "refresh_car_detail" event re-runs init, and onDestroy unregisters from the bus.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import recycleradapter.ItemClickListener;
import recycleradapter.RecyclerAdapter;
import callback.ActionCallback;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.BindOrUnbindClientRequest;
import com.jalvonex.supercarstore.model.CarBind;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PicBean;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryCarRequest;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.Reception;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.ShareResult;
import com.jalvonex.supercarstore.model.TotalModelDetail;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.RoundedImageView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.WeChatConfig;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import recyclerholder.RecyclerViewHolder;
import permission.UserSession;
import share.ShareSheet;
import app.task2.BillQueryCarTask;
import app.task2.BindOrUnbindClientTask;
import app.task2.CarDetailTask;
import app.task2.CarModelDetailTask;
import app.task2.DeleteCarBindTask;
import app.task2.PictureUploadInfoTask;
import app.task2.SettingDetailTask;
import app.util3.CarFeatureHelper;
import app.util3.DialogHelper;
import app.util3.ListUtils;
import app.util3.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * Implements View.OnClickListener itself, so every view wired in setListener routes its clicks
 * through the single onClick switch on the view id.
 */
public class CarDetailFragment extends BaseProgressFragment implements View.OnClickListener{
    private static final String TAG = CarDetailFragment.class.getSimpleName();

    private ScrollView scrollView;
    private RoundedImageView carImage;
    private TextView vehicleModelText;
    private TextView vinText;
    private TextView carNumberText;
    private LinearLayout shareLayout;
    private TextView vehicleTypeText;
    private TextView fuelTypeText;
    private TextView guidingPriceText;
    private TextView annualSurveyTypeText;
    private TextView nextAnnualSurveyText;
    private LinearLayout modelConfigLayout;
    private LinearLayout queryLayout;
    private LinearLayout explainLayout;
    private TextView registerDateText;
    private TextView priceRangeText;
    private TextView engineNumberText;
    private TextView insuranceDateText;
    private TextView insuranceCompanyText;
    private TextView tcInsuranceDateText;
    private TextView tcInsuranceCompanyText;
    private RelativeLayout clientLayout;
    private TextView clientNameText;
    private ImageView genderIcon;
    private ImageView clientLevelIcon;
    private TextView clientPhoneText;
    private TextView clientRemarkText;
    private ImageView clientTypeIcon;
    private TextView bindButton;
    private RecyclerView pictureRecyclerView;
    private Activity activity;
    private TextView remarkText;
    /**
     * The last successful detail result. It stays null until loadCarDetail gets a successful
     * response, and most handlers check it before use.
     */
    public CarInfoDetailResult carDetail;
    private TextView queryButton;
    private TextView editButton;
    private TextView carInfoButton;
    private TextView remindingCountText;
    private Button billButton;
    private Button createBillButton;
    /**
     * Re-read from the intent on every loadCarDetail call. deleteCar builds its request from this
     * field rather than from carDetail.
     */
    private String carId;
    /**
     * Held in a field so the dialog's own listener can dismiss it after navigating.
     */
    private MessageDialog pendingBillDialog;
    /**
     * Mirrors the loaded car's bound client: fillCarInfo sets it and bindClient overwrites it. The
     * bind button shows the unbind confirmation when this is non-null and opens the client list
     * when it is null.
     */
    private Client client;
    /**
     * Vehicle list from the most recent VIN model query. It stays null until queryCarModel gets a
     * response with a result object.
     */
    private List<TotalModelDetail> modelDetailList;
    /**
     * Loaded silently by init. If it is still null when a picture is tapped, the click loads it
     * again before opening the image viewer.
     */
    private PictureUploadTypeResult pictureUploadType;
    /**
     * shareCarInfo creates a new API handle and request on each call. The share sheet callbacks
     * read these fields later, when the user picks a target.
     */
    private IWXAPI wxApi;
    private SendMessageToWX.Req wxRequest;
    /**
     * Held in a field so its confirm and cancel callbacks can dismiss it.
     */
    private MessageDialog unbindDialog;

    @Override
    protected void initView(View view) {
        // Must be assigned before init runs, because loadCarDetail and every task callback use
        // activity.
        activity = getActivity();
        // Registers before the first load, so a "refresh_car_detail" event re-runs init from then
        // on. onDestroy does the matching unregister.
        EventBus.getDefault().register(this);
        bindViews(view);
        setListener();
        init();
    }

    private void setListener() {
        shareLayout.setOnClickListener(this);
        modelConfigLayout.setOnClickListener(this);
        queryLayout.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        billButton.setOnClickListener(this);
        createBillButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        carInfoButton.setOnClickListener(this);
        clientLayout.setOnClickListener(this);
        explainLayout.setOnClickListener(this);
    }

    private void init() {
        // Button visibility depends only on the session permission set, so it is set before any
        // request returns. The upload type is then loaded without a progress dialog; the null list
        // and index 0 are ignored because the viewer is not opened in that mode.
        updateButtonVisibility();
        loadCarDetail();
        loadPictureUploadType(false, null, 0);
    }

    /**
     * Requires carDetail to be non-null. clientPhone and clientId stay unset when the car has no
     * bound client.
     */
    private CarItem buildCarItem() {
        CarItem carItem = new CarItem();
        carItem.carId = carDetail.carId;
        carItem.carNumber = carDetail.carNumber;
        carItem.uniqueId = carDetail.uniqueId;
        if (carDetail.client != null) {
            carItem.clientPhone = carDetail.client.clientPhone;
            carItem.clientId = carDetail.client.clientId;
        }
        return carItem;
    }

    private void updateButtonVisibility() {
        // Each button is shown only when the session permission set contains its code: "424" for
        // the work-bill button and "179" for the create-bill button.
        Set<String> aclSet = UserSession.getAclSet();
        if (aclSet.contains("424")) {
            billButton.setVisibility(View.VISIBLE);
        } else {
            billButton.setVisibility(View.GONE);
        }

        if (aclSet.contains("179")) {
            createBillButton.setVisibility(View.VISIBLE);
        } else {
            createBillButton.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        scrollView = (ScrollView)view.findViewById(R.id.book_scrollView);
        carImage = (RoundedImageView)view.findViewById(R.id.car_image);
        vehicleModelText = (TextView)view.findViewById(R.id.tv_type);
        vinText = (TextView)view.findViewById(R.id.vin_text);
        carNumberText = (TextView)view.findViewById(R.id.car_number_text);
        shareLayout = (LinearLayout)view.findViewById(R.id.share_layout);
        modelConfigLayout = (LinearLayout)view.findViewById(R.id.model_config_layout);
        explainLayout = (LinearLayout)view.findViewById(R.id.explain_layout);
        queryLayout = (LinearLayout)view.findViewById(R.id.query_layout);
        queryButton = (TextView)view.findViewById(R.id.query_button);
        editButton = (TextView)view.findViewById(R.id.edit_button);
        carInfoButton = (TextView)view.findViewById(R.id.car_info_button);
        remindingCountText = (TextView)view.findViewById(R.id.reminding_count_text);
        vehicleTypeText = (TextView)view.findViewById(R.id.vehicle_type_text);
        fuelTypeText = (TextView)view.findViewById(R.id.fuel_type_text);
        guidingPriceText = (TextView)view.findViewById(R.id.guiding_price_text);
        annualSurveyTypeText = (TextView)view.findViewById(R.id.annual_survey_type_text);
        nextAnnualSurveyText = (TextView)view.findViewById(R.id.next_annual_survey_text);
        registerDateText = (TextView)view.findViewById(R.id.register_date_text);
        priceRangeText = (TextView)view.findViewById(R.id.price_range_text);
        engineNumberText = (TextView)view.findViewById(R.id.engine_number_text);
        remarkText = (TextView)view.findViewById(R.id.remark_text);
        insuranceDateText = (TextView)view.findViewById(R.id.insurance_date_text);
        insuranceCompanyText = (TextView)view.findViewById(R.id.insurance_company_text);
        tcInsuranceDateText = (TextView)view.findViewById(R.id.tc_insurance_date_text);
        tcInsuranceCompanyText = (TextView)view.findViewById(R.id.tc_insurance_company_text);
        clientLayout = (RelativeLayout)view.findViewById(R.id.client_layout);
        clientNameText = (TextView)view.findViewById(R.id.client_name_text);
        genderIcon = (ImageView)view.findViewById(R.id.iv_reception_client_gender_icon);
        clientLevelIcon = (ImageView)view.findViewById(R.id.cus_birthday_lev);
        clientPhoneText = (TextView)view.findViewById(R.id.client_phone_text);
        clientRemarkText = (TextView)view.findViewById(R.id.client_remark_text);
        clientTypeIcon = (ImageView)view.findViewById(R.id.iv_client_type_icon);
        bindButton = (TextView)view.findViewById(R.id.bind_button);
        pictureRecyclerView = (RecyclerView)view.findViewById(R.id.value_add_picture_list);
        // The client section starts hidden; fillCarInfo shows it only when the loaded car has a
        // bound client.
        clientLayout.setVisibility(View.GONE);
        billButton = (Button)view.findViewById(R.id.btn_add_single_bill);
        createBillButton = (Button)view.findViewById(R.id.btn_create_bill_form);
    }

    public void loadCarDetail() {
        // Stored in the carId field, which deleteCar reads later.
        carId = activity.getIntent().getStringExtra("carId");
        CarDetailTask orderDetailTask = new CarDetailTask(activity, new TaskCallback<ResponseResult<CarInfoDetailResult>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ResponseResult<CarInfoDetailResult> result) {
                // Starts as the generic failure text. It is replaced by the server message
                // whenever a result arrives, so a null result toasts the generic text and an
                // unsuccessful result toasts result.msg.
                String errorMsg = activity.getString(R.string.common_service_failed);
                boolean success = false;
                if(result != null){
                    errorMsg = result.msg;
                    if (result.success) {
                        success = true;
                        // fillCarInfo reads only its argument, so the views fill correctly even
                        // though carDetail is assigned on the following line.
                        fillCarInfo(result.resultObject);
                        carDetail = result.resultObject;
                    }
                }
                if(!success){
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        orderDetailTask.execute(carId);
    }

    private void fillCarInfo(CarInfoDetailResult carInfoDetailResult) {
        // A null detail leaves every view showing whatever it already showed.
        if (carInfoDetailResult == null) {
            return;
        }
        // The default car drawable is set first, then the URL load is requested.
        carImage.showResource(R.drawable.yc_v2_img_car_default);
        carImage.loadUrl(carInfoDetailResult.imagePath);

        // Runs even when pictureList is null or empty; showPictureList then shows a single
        // placeholder item.
        showPictureList(carInfoDetailResult.pictureList);

        // An empty plate number leaves the text view's previous content in place rather than
        // clearing it.
        if (!TextUtils.isEmpty(carInfoDetailResult.carNumber)) {
            carNumberText.setText(carInfoDetailResult.carNumber);
        }
        if (!TextUtils.isEmpty(carInfoDetailResult.vehicleType)) {
            vehicleTypeText.setText(carInfoDetailResult.vehicleType);
            vehicleTypeText.setVisibility(View.VISIBLE);
        } else {
            vehicleTypeText.setVisibility(View.GONE);
        }

        fuelTypeText.setText(carInfoDetailResult.fuelType);

        // The price is followed by a unit suffix. When the price is empty, only the suffix is
        // shown.
        if (!TextUtils.isEmpty(carInfoDetailResult.guidingPrice)) {
            guidingPriceText.setText(carInfoDetailResult.guidingPrice + "万");
        } else {
            guidingPriceText.setText("万");
        }

        // Badge rule: a count of zero or less hides the badge, 1 to 99 shows the number, and
        // anything larger is capped. For example, a count of 150 shows "99+".
        if(carInfoDetailResult.untreatedRemindingNum > 0){
            remindingCountText.setVisibility(View.VISIBLE);
            if (carInfoDetailResult.untreatedRemindingNum > 99) {
                remindingCountText.setText("99+");
            } else {
                remindingCountText.setText(carInfoDetailResult.untreatedRemindingNum + "");
            }
        }else{
            remindingCountText.setVisibility(View.GONE);
        }

        // The survey type text is only updated when the option exists; otherwise the previous text
        // stays.
        if(carInfoDetailResult.annualSurveyCarTypeOption != null){
            annualSurveyTypeText.setText(carInfoDetailResult.annualSurveyCarTypeOption.desc);
        }
        // With no next survey date, the fixed label is followed by a prompt to set the register
        // date.
        if (!TextUtils.isEmpty(carInfoDetailResult.nextAnnualSurveyDate)) {
            nextAnnualSurveyText.setText("下次年审日期：" + carInfoDetailResult.nextAnnualSurveyDate);
        } else {
            nextAnnualSurveyText.setText("下次年审日期：请设置注册日期");
        }

        // Model text precedence: modelDetail.description first, then the plain type string, then a
        // fixed "no model" placeholder.
        if (carInfoDetailResult.modelDetail != null) {
            vehicleModelText.setText(carInfoDetailResult.modelDetail.description);
        } else {
            if (!TextUtils.isEmpty(carInfoDetailResult.type)) {
                vehicleModelText.setText(carInfoDetailResult.type);
            } else {
                vehicleModelText.setText("未有车型");
            }
        }

        vinText.setText(carInfoDetailResult.uniqueId);

        registerDateText.setText(carInfoDetailResult.registerDate);

        // Cleared explicitly when there is no price range option, unlike the survey type above.
        if(carInfoDetailResult.priceRangeOption != null){
            priceRangeText.setText(carInfoDetailResult.priceRangeOption.getDesc());
        }else{
            priceRangeText.setText("");
        }

        engineNumberText.setText(carInfoDetailResult.engineNumber);
        insuranceDateText.setText(carInfoDetailResult.insuranceValidDate);

        // Both insurance company lines show the same label prefix, followed by the option's
        // description or a fixed "none" text.
        if (carInfoDetailResult.insuranceCompanyOption != null) {
            insuranceCompanyText.setText("承保公司：" + carInfoDetailResult.insuranceCompanyOption.getDesc());
        } else {
            insuranceCompanyText.setText("承保公司：无");
        }

        tcInsuranceDateText.setText(carInfoDetailResult.tcInsuranceValidDate);

        if(carInfoDetailResult.tcInsuranceCompanyOption != null){
            tcInsuranceCompanyText.setText("承保公司：" + carInfoDetailResult.tcInsuranceCompanyOption.getDesc());
        }else{
            tcInsuranceCompanyText.setText("承保公司：无");
        }

        // An empty remark falls back to a fixed "no remark" text.
        remarkText.setText(TextUtils.isEmpty(carInfoDetailResult.remark) ? "暂无备注" : carInfoDetailResult.remark);

        //绑定客户
        if(carInfoDetailResult.client != null){

            // Client type "1" gets the company icon; any other value, including null, gets the
            // individual icon.
            clientTypeIcon.setImageResource("1".equals(carInfoDetailResult.client.type) ? R.drawable.yc_icon_company : R.drawable.yc_icon_individual);

            // Storing the client makes the next bind button click show the unbind confirmation
            // instead of the client list.
            client = carInfoDetailResult.client;
            bindButton.setText("解绑");
            // With a bound client, the button reads as unbind and is visible only when the
            // permission set contains "64".
            if (UserSession.getAclSet().contains("64")) {
                bindButton.setVisibility(View.VISIBLE);
            } else {
                bindButton.setVisibility(View.GONE);
            }

            clientLayout.setVisibility(View.VISIBLE);
            // Final copies are captured by the listener below, so tapping the phone number calls
            // with this load's name and number.
            final String clientName = carInfoDetailResult.client.clientName;
            final String clientPhone = carInfoDetailResult.client.clientPhone;
            clientNameText.setText(clientName);
            clientPhoneText.setText(clientPhone);
            clientPhoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.callPhone(activity, clientName, clientPhone);
                }
            });
            // Gender value "1" shows the male icon and "0" the female icon; any other value or a
            // missing option hides the icon.
            if (carInfoDetailResult.client.genderOption != null) {
                if ("1".equals(carInfoDetailResult.client.genderOption.getValue())) {
                    genderIcon.setVisibility(View.VISIBLE);
                    genderIcon.setImageResource(R.drawable.icon_male);
                } else if ("0".equals(carInfoDetailResult.client.genderOption.getValue())) {
                    genderIcon.setVisibility(View.VISIBLE);
                    genderIcon.setImageResource(R.drawable.icon_female);
                } else {
                    genderIcon.setVisibility(View.GONE);
                }
            } else {
                genderIcon.setVisibility(View.GONE);
            }

            //设置客户等级
            if (carInfoDetailResult.client.clientLevelOption != null) {
                // The icon is made visible whenever a level option exists. Values other than "0",
                // "1" and "2" leave whatever image was set before.
                clientLevelIcon.setVisibility(View.VISIBLE);
                if ("0".equals(carInfoDetailResult.client.clientLevelOption.getValue())){
                    clientLevelIcon.setImageResource(R.drawable.lv0);
                }else if ("1".equals(carInfoDetailResult.client.clientLevelOption.getValue())) {
                    clientLevelIcon.setImageResource(R.drawable.lv1);
                }else if ("2".equals(carInfoDetailResult.client.clientLevelOption.getValue())){
                    clientLevelIcon.setImageResource(R.drawable.lv2);
                }
            } else {
                clientLevelIcon.setVisibility(View.GONE);
            }

            clientRemarkText.setText(!TextUtils.isEmpty(carInfoDetailResult.client.clientRemark) ? carInfoDetailResult.client.clientRemark : "暂无备注");
        }else{
            // Clearing the client makes the bind button open the client list. That button is
            // visible only when the permission set contains "63".
            client = null;
            bindButton.setText("绑定");

            if (UserSession.getAclSet().contains("63")) {
                bindButton.setVisibility(View.VISIBLE);
            } else {
                bindButton.setVisibility(View.GONE);
            }

            clientLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.car_detail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens this car's consumption history by plate number and id. It does nothing before
            // the detail has loaded.
            case R.id.query_button:
                if (carDetail != null) {
                    ActivityNavigator.openCarConsumptionHistory(activity, carDetail.carNumber, carDetail.carId);
                }
                break;
            case R.id.btn_add_single_bill:
                // true selects the work-bill flow, which opens car-wash reception creation. false
                // opens the reception car-owner info page. openBillPage decides whether either
                // page opens.
                openBillPage(true);
                break;
            case R.id.btn_create_bill_form:
                openBillPage(false);
                break;
            case R.id.edit_button:
                if (carDetail != null) {
                    ActivityNavigator.openCarCheckRecordList(activity, carDetail.carId);
                }
                break;
            case R.id.car_info_button:
                openCarInfoEdit();
                break;
            case R.id.bind_button:
                // The bound client decides the action: confirm an unbind, or open the client list.
                // bindClient performs the bind when it is given a client.
                if(client != null){
                    showUnbindDialog();
                }else{
                    ActivityNavigator.openClientListDefault(activity);
                }
                break;
            case R.id.client_layout:
                //跳转到客户信息页
                if(carDetail != null){
                    Client client = carDetail.client;
                    if(client != null){
                        ActivityNavigator.openClientDetailById(activity, client.clientId);
                    }
                }
                break;
            case R.id.share_layout: {
                // Checks the VIN currently displayed, not carDetail. The return ends onClick just
                // as the break in the other branches would.
                if (TextUtils.isEmpty(vinText.getText())) {
                    Toast.makeText(activity, "车架号为空，无法分享", Toast.LENGTH_SHORT).show();
                    return;
                }
                shareCarInfo();
                break;
            }
            case R.id.model_config_layout: {
                // Checks run in order and the first failure toasts and stops. For example, "ABC"
                // passes the empty check but its length of 3 is not 17, so the length message
                // shows. A 17-character VIN still needs carDetail.cloudCarModelId, which
                // queryCarModel fills when the query returns exactly one model.
                String vin = vinText.getText().toString();
                if (TextUtils.isEmpty(vin)) {
                    Toast.makeText(activity, "请输入车架号", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!TextUtils.isEmpty(vin) && vin.length() != 17) {
                    Toast.makeText(activity, "非17位的车架号，请确认", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (carDetail != null && TextUtils.isEmpty(carDetail.cloudCarModelId)) {
                    Toast.makeText(activity, "当前车架号未选中具体车型，请点击配置详情进行选择", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (modelDetailList != null && modelDetailList.size() > 0 && TextUtils.isEmpty(carDetail.cloudCarModelId)) {
                    Toast.makeText(activity, "当前车架号含多种车型信息，请点击配置详情进行选择", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Passes the whole detail object to the maintenance manual page.
                ActivityNavigator.openMaintenanceManual(activity, carDetail);
                break;
            }
            case R.id.query_layout:
                // The model query needs the "CAR_INFORMATION" feature; without it a confirm dialog
                // from DialogHelper is shown instead.
                if (!CarFeatureHelper.hasValidFeature("CAR_INFORMATION")) {
                    DialogHelper.showConfirmDialog(activity);
                    break;
                }
                queryCarModel();
                break;
            case R.id.explain_layout:
                showExplainDialog();
                break;
        }
    }

    private void shareCarInfo() {
        // Falls back to a fixed placeholder when the displayed VIN is empty, so the shared text
        // always has a value.
        String vin = vinText.getText().toString();
        if(TextUtils.isEmpty(vin)){
            vin = "无";
        }
        ShareResult carShareResult = new ShareResult();
        carShareResult.title = "车辆信息";
        carShareResult.content = "车架号：" + vin;

        // The message is plain text: the content string goes into a WXTextObject and the title
        // becomes the message description.
        WXTextObject textObj = new WXTextObject();
        textObj.text = carShareResult.content;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = carShareResult.title;

        // A fresh API handle and request are built on every share. They are stored in fields so
        // the two sheet callbacks below can send the same request later.
        wxApi = WXAPIFactory.createWXAPI(activity, WeChatConfig.APP_ID);
        wxRequest = new SendMessageToWX.Req();
        // Gives the request a transaction tag derived from "textshare" by
        // ShareSheet.buildTransaction.
        wxRequest.transaction  = ShareSheet.buildTransaction("textshare");
        wxRequest.message = msg;

        ShareSheet shareSheet = new ShareSheet(activity);
        shareSheet.setSessionListener(new ActionCallback() {
            @Override
            public void onAction(Object... args) {
                // The scene is set only when the user taps a target: session for a chat and
                // timeline for the feed. The same request object is then sent.
                wxRequest.scene = SendMessageToWX.Req.WXSceneSession;
                wxApi.sendReq(wxRequest);
            }
        });
        shareSheet.setTimelineListener(new ActionCallback() {
            @Override
            public void onAction(Object... args) {
                wxRequest.scene = SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(wxRequest);
            }
        });
        shareSheet.show(com.netease.nim.uikit.R.id.ll_root);
    }

    private void showExplainDialog() {
        // The dialog is informational, so both listener methods do nothing.
        MessageDialog messageDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {

            }

            @Override
            public void onCancelClick() {

            }
        });
        messageDialog.setTitleText("说明");
        messageDialog.setMessage(activity.getResources().getString(R.string.car_info_desc));
        messageDialog.setConfirmText("确定");
        messageDialog.setCancelText("取消");
        // Hides the cancel button, leaving only the confirm button.
        messageDialog.setCancelVisible(false);

        messageDialog.show();
    }

    private void queryCarModel() {
        final String vin = vinText.getText().toString();
        // Same VIN validation as the model config branch: an empty VIN or a length other than 17
        // toasts and stops before any request is made.
        if (TextUtils.isEmpty(vin)) {
            Toast.makeText(activity, "请输入车架号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(vin) && vin.length() != 17) {
            Toast.makeText(activity, "请输入正确的车架号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disables the query row while the request runs, so repeated taps cannot start parallel
        // queries. It is re-enabled 1000 ms after the response arrives.
        queryLayout.setClickable(false);
        QueryCarRequest queryCarRequest = new QueryCarRequest();
        queryCarRequest.vinCode = vin;
        CarModelDetailTask carModelDetailTask = new CarModelDetailTask(activity, new TaskCallback<ResponseResult<CarModelDetailListResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(final ResponseResult<CarModelDetailListResult> result) {
                dismissProgressDialog();
                String errorMsg = activity.getString(R.string.common_service_failed);
                boolean success = false;
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        // After a successful response the message is replaced by the success
                        // string. If the vehicle list then turns out empty or the result object is
                        // null, success stays false and that string is toasted.
                        errorMsg = activity.getString(R.string.resp_query_carModelDetail_success);
                        if (result.resultObject != null) {
                            modelDetailList = result.resultObject.vehicleList;

                            if(modelDetailList != null && modelDetailList.size() > 0){
                                success = true;

                                // Exactly one match stores its cloudCarModelId into carDetail,
                                // which later lets the model config branch pass, and opens that
                                // model's detail page. Two or more matches open the selection list
                                // with the whole result.
                                if (modelDetailList.size() == 1) {
                                    TotalModelDetail modelDetail = modelDetailList.get(0);
                                    carDetail.cloudCarModelId = modelDetail.cloudCarModelId;
                                    ActivityNavigator.openCarModelDetail(activity, vin, modelDetail);
                                } else {
                                    ActivityNavigator.openCarModelDetailList(activity, vin, result.resultObject);
                                }
                            }else{
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
                // Runs after the toast on both the success and failure paths, so the row always
                // becomes clickable again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryLayout.setClickable(true);
                    }
                }, 1000);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        carModelDetailTask.setRequest(queryCarRequest);
        carModelDetailTask.execute();
    }

    private void openBillPage(final boolean isWorkBill) {
        // Does nothing until the detail has loaded, since the bill pages need buildCarItem and the
        // plate number.
        if (carDetail == null) {
            return;
        }

        SettingDetailTask settingDetailTask = new SettingDetailTask(activity, new TaskCallback<ResponseResult<SettingDetailResult>>() {
            @Override
            public void onPreExecute() {
                // The progress dialog shown here stays up across the follow-up unfinished-bill
                // query, which dismisses it in its own onPostExecute.
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<SettingDetailResult> result) {
                String errorMsg = activity.getString(R.string.common_service_failed);
                boolean success = false;
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        success = true;

                        SettingDetailResult resultObject = result.resultObject;
                        // When a bill setting model exists, its multiBill flag is passed to
                        // checkUnfinishedBill, which keeps the progress dialog open. Otherwise the
                        // dialog is dismissed and the chosen bill page opens directly.
                        if (resultObject != null && resultObject.billSettingModel != null) {
                            boolean multiBill = resultObject.billSettingModel.multiBill;
                            checkUnfinishedBill(isWorkBill, multiBill);
                        } else {
                            dismissProgressDialog();
                            // 没有设定值，就不校验。
                            // 去新开单
                            if(isWorkBill){
                                ActivityNavigator.openCarWashReceptionCreate(activity, buildCarItem(), carDetail.carNumber);
                            }else {
                                ActivityNavigator.openReceptionCarOwnerInfo(activity, buildCarItem());
                            }
                        }
                    }
                }
                // A failed settings request dismisses the dialog and toasts the message without
                // opening any page.
                if (!success) {
                    dismissProgressDialog();
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        settingDetailTask.execute();
    }

    public void checkUnfinishedBill(final boolean isWorkBill, final boolean multiBill) {

        // carId is left unset when carDetail is null.
        BillRequest billRequest = new BillRequest();
        if (carDetail != null) {
            billRequest.carId = carDetail.carId;
        }

        BillQueryCarTask task = new BillQueryCarTask(activity, new TaskCallback<ResponseResult<BillQueryCarResult>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(final ResponseResult<BillQueryCarResult> result) {
                dismissProgressDialog();
                String errorMsg = activity.getString(R.string.common_service_failed);
                boolean success = false;
                if (result != null) {
                    if (result.success) {
                        success = true;
                        BillQueryCarResult billQueryCarResult = result.resultObject;
                        if (billQueryCarResult != null) {
                            // Outcomes of the unfinished-bill check. Open receptions with
                            // multiBill true show the pending-bill dialog. Open receptions with
                            // multiBill false toast and open the first reception's detail. No
                            // receptions opens the chosen new-bill page. A successful result with
                            // a null resultObject opens nothing.
                            if (billQueryCarResult.receptions != null && billQueryCarResult.receptions.size() > 0) {
                                // 有未完成的接待单时，判断是否允许有多张工单
                                if (multiBill) {
                                    showPendingBillDialog(isWorkBill);
                                } else {
                                    Reception reception = result.resultObject.receptions.get(0);

                                    if (reception != null) {
                                        Toast.makeText(activity, "该车牌（" + carDetail.carNumber + "）还有未完成的接待单", Toast.LENGTH_LONG).show();
                                        //跳转到接待单详情
                                        BillDetailResult billDetailResult = new BillDetailResult();
                                        // Only billId is filled in the detail object passed to the
                                        // reception detail page.
                                        billDetailResult.billId = reception.billId;
                                        ActivityNavigator.openReceptionRecordDetailDefault(activity, billDetailResult, true, true);
                                    }
                                }
                            } else {
                                // 没有，就去新开单
                                if(isWorkBill){
                                    ActivityNavigator.openCarWashReceptionCreate(activity, buildCarItem(), carDetail.carNumber);
                                }else {
                                    ActivityNavigator.openReceptionCarOwnerInfo(activity, buildCarItem());
                                }
                            }
                        }
                    }
                }
                // A null or unsuccessful result opens the new-bill page, just as a query with no
                // receptions does.
                if (!success) {
                    // 这里查询失败，按没有查到序列号对待，去新开单
                    if(isWorkBill){
                        ActivityNavigator.openCarWashReceptionCreate(activity, buildCarItem(), carDetail.carNumber);
                    }else {
                        ActivityNavigator.openReceptionCarOwnerInfo(activity, buildCarItem());
                    }
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(billRequest);
        task.execute();
    }

    public void confirmDeleteCar() {
        // Confirming calls deleteCar; cancelling does nothing. The isShowing check guards show on
        // this newly built dialog.
        ConfirmDialog<Void> dialog = new ConfirmDialog<Void>(activity, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... object) {
                deleteCar();
            }

            @Override
            public void onCancelClick() {
            }
        }, new Void[0]);
        dialog.setMessage("您确认要删除该车辆");
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void deleteCar() {
        CarBind carBind = new CarBind();
        // Uses the carId read from the intent, so deletion works even if the detail load failed.
        carBind.carId = carId;

        DeleteCarBindTask task = new DeleteCarBindTask(activity, new TaskCallback<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(final ResponseResult<Void> result) {
                dismissProgressDialog();
                String errorMsg = activity.getString(R.string.common_service_failed);
                boolean success = false;
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        success = true;
                        // On success the message "refresh_client_info_action" is posted so
                        // subscribers can refresh, and the host activity is finished. Failure only
                        // toasts.
                        ToastUtils.showSampleToast(activity, "删除成功");
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("refresh_client_info_action");
                        EventBus.getDefault().post(eventMessage);
                        activity.finish();
                    }
                }
                if (!success) {
                    ToastUtils.showSampleToast(activity, errorMsg);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setCarBind(carBind);
        task.execute();
    }


    /**
     * Opens the edit page with the loaded detail and a null third argument. It does nothing before
     * the detail has loaded.
     */
    public void openCarEditPage() {
        if (carDetail != null) {
            ActivityNavigator.openEditCarInfo(activity, carDetail, null);
        }
    }

    private void openCarInfoEdit() {
        // Opens the reminding list for this car. The CarInfo it passes carries only the id and the
        // plate number.
        if (carDetail != null) {
            CarInfo carInfo = new CarInfo();
            carInfo.carId = carDetail.carId;
            carInfo.carNumber = carDetail.carNumber;
            ActivityNavigator.openReceptionDetailRemindingList(activity, carInfo);
        }
    }

    public void bindClient(Client client) {
        // Must be assigned before the request is built, because unbindClient reads clientId from
        // this field. true asks the task to bind rather than unbind.
        this.client = client;

        unbindClient(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only when registered avoids an EventBus call for a subscriber that is not
        // on the bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // Called when an EventMessage is posted
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage event){
        // Delivered on the main thread. Only the "refresh_car_detail" action is handled, and it
        // re-runs init: button visibility, the detail load and a silent upload-type load.
        if ("refresh_car_detail".equals(event.getAction())) {
            init();
        }
    }

    private void showUnbindDialog(){
        unbindDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                // false asks the task to unbind the client currently held in the client field from
                // this car.
                unbindClient(false);
                unbindDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                unbindDialog.dismiss();
            }
        });

        unbindDialog.setTitleText("温馨提示");
        unbindDialog.setMessage("确认解绑此客户 ?");
        unbindDialog.setConfirmText("确定");
        unbindDialog.show();
    }

    private void unbindClient(boolean bindClient){

        // The request carries at most one car, and only when the detail has loaded, plus the
        // current client's id when there is one.
        BindOrUnbindClientRequest bindOrUnbindClientRequest = new BindOrUnbindClientRequest();
        if (carDetail != null) {
            CarInfo carInfo = new CarInfo();
            carInfo.carId = carDetail.carId;
            bindOrUnbindClientRequest.cars.add(carInfo);
        }
        if(client != null){
            bindOrUnbindClientRequest.clientId = client.clientId;
        }
        BindOrUnbindClientTask task = new BindOrUnbindClientTask(activity, new TaskCallback<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(final ResponseResult<Void> result) {
                dismissProgressDialog();
                String errorMsg = activity.getString(R.string.common_service_failed);
                boolean success = false;
                if (result != null) {
                    errorMsg = result.msg;
                    if (result.success) {
                        success = true;
                        // On success "refresh_client_info_action" is posted and the server message
                        // is toasted. This method does not reload the car detail itself.
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.setAction("refresh_client_info_action");
                        EventBus.getDefault().post(eventMessage);
                        String successStr = errorMsg;
                        Toast.makeText(activity,successStr,Toast.LENGTH_SHORT).show();
                    }
                }
                if (!success) {
                    Toast.makeText(activity,errorMsg,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        task.setRequest(bindOrUnbindClientRequest);
        // The flag passed to the task selects bind (true, from bindClient) or unbind (false, from
        // the confirmation dialog).
        task.setBind(bindClient);
        task.execute();
    }

    private void showPendingBillDialog(final boolean isWorkBill) {
        pendingBillDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                // Confirming starts a new bill of the kind originally requested, even though
                // unfinished bills exist.
                if(isWorkBill){
                    ActivityNavigator.openCarWashReceptionCreate(activity, buildCarItem(), carDetail.carNumber);
                }else {
                    ActivityNavigator.openReceptionCarOwnerInfo(activity, buildCarItem());
                }
                pendingBillDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                // Cancelling opens the reception search filtered by this car's plate number.
                ActivityNavigator.openReceptionListSearch(activity, carDetail.carNumber);
                pendingBillDialog.dismiss();
            }
        });
        pendingBillDialog.setFinishOnBack(true);
        pendingBillDialog.setTitleText("提示");
        pendingBillDialog.setMessage("该车（" + carDetail.carNumber + "）仍有未完成单据，点击接待进行新开单据");
        pendingBillDialog.setConfirmText("接待");
        pendingBillDialog.setCancelText("查看单据");
        pendingBillDialog.show();
    }

    private void showPictureList(final ArrayList<PicBean> pictures) {
        ArrayList<PicBean> list;
        // A null or empty list is replaced by a one-item list holding null, so the row still shows
        // a single default image.
        if (ListUtils.isEmpty(pictures)) {
            list = new ArrayList<>();
            list.add(null);
        } else {
            list = pictures;
        }
        // convert is called for the null placeholder too. It always sets the default drawable
        // first, and only loads a URL and sets the type label for an item with a non-empty
        // picture.
        RecyclerAdapter<PicBean> pictureAdapter = new RecyclerAdapter<PicBean>(activity, R.layout.item_picture, list) {

            @Override
            public void convert(RecyclerViewHolder holder, PicBean item) {
                RemoteImageView pictureImage = holder.getView(R.id.precord_image);
                TextView picTypeText = holder.getView(R.id.tv_type);
                pictureImage.showResource(R.drawable.yc_v2_img_car_default);
                if (item != null && !TextUtils.isEmpty(item.picture)) {
                    pictureImage.loadUrl(item.picture);
                    String text = PicBean.getTypeText(item.type);
                    if (!TextUtils.isEmpty(text)) {
                        picTypeText.setText(text);
                        picTypeText.setVisibility(View.VISIBLE);
                    } else {
                        picTypeText.setVisibility(View.GONE);
                    }
                }
            }
        };
        pictureAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object item, int index) {
                return false;
            }

            @Override
            public void onItemClick(ViewGroup parent, View view, Object item, int index) {
                // Checks the original list, so tapping the null placeholder does nothing.
                if (ListUtils.isEmpty(pictures)) {
                    return;
                }
                // Collects every picture's URL in list order; the tapped index selects the
                // starting image in the viewer.
                ArrayList<String> pictureUrls = new ArrayList<String>();
                for (PicBean pic : pictures) {
                    pictureUrls.add(pic.picture);
                }
                // When the upload type is not loaded yet, it is fetched with a progress dialog and
                // the viewer opens once the response arrives. Otherwise the viewer opens at once.
                if (pictureUploadType == null) {
                    loadPictureUploadType(true, pictureUrls, index);
                } else {
                    openBigImages(pictureUrls, index);
                }
            }
        });

        // The pictures are laid out as one horizontal row.
        pictureRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        pictureRecyclerView.setAdapter(pictureAdapter);
    }

    private void openBigImages(ArrayList<String> picUrls, int index) {
        // Every URL is wrapped as a remote, non-local image entry.
        ArrayList<ValueAddBigImageBean> bigImageList = new ArrayList<>();
        for (String str : picUrls) {
            ValueAddBigImageBean bean = new ValueAddBigImageBean();
            bean.isLocalImage = false;
            bean.url = str;
            bigImageList.add(bean);
        }
        // Passes the start index, the loaded upload type (which may be null), and the constant 1.
        ActivityNavigator.openValueAddBigImage(activity, bigImageList, index, pictureUploadType, 1);
    }

    private void loadPictureUploadType(final boolean isShowProgress, final ArrayList<String> picUrls, final int index) {
        PictureUploadInfoTask pictureUploadInfoTask = new PictureUploadInfoTask(activity, new TaskCallback<ResponseResult<PictureUploadTypeResult>>() {
            @Override
            public void onPreExecute() {
                // isShowProgress also means "open the viewer afterwards". init passes false, so
                // its silent load only stores the result.
                if (isShowProgress) {
                    showProgressDialog();
                }
            }

            @Override
            public void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {
                if (isShowProgress) {
                    dismissProgressDialog();
                }
                String errorMsg = activity.getString(R.string.common_service_failed);
                if (result != null) {
                    if (result.success) {
                        if (result.resultObject != null) {
                            // The field is replaced only by a successful, non-null result, so a
                            // failed reload keeps any earlier value.
                            pictureUploadType = result.resultObject;
                        }
                    }
                }
                // The viewer opens whether or not the request succeeded; on failure
                // pictureUploadType keeps its previous value, possibly null.
                if (isShowProgress) {
                    openBigImages(picUrls, index);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        QueryPictureUploadTypeRequest queryPictureUploadTypeRequest = new QueryPictureUploadTypeRequest();
        // The request asks for upload type 1.
        queryPictureUploadTypeRequest.pictureUploadType = 1;
        pictureUploadInfoTask.setRequest(queryPictureUploadTypeRequest);
        pictureUploadInfoTask.execute();
    }

}
