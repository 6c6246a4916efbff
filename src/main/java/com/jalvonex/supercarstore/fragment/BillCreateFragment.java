/*
 * Collects the fields of a new repair-reception bill and saves it through background tasks. The
 * plate, VIN, vehicle model, client, contact, mileage, fuel level, plan finish time and remark
 * come from this form's views and from public setters, and submitBill packs them into one
 * BillDetailRequest. Pressing a submit button starts a chain: look up the car by plate, check that
 * car for unfinished receptions, then save. Some server error codes divert that chain into binding
 * an existing client or opening an open reception. A full 17-character VIN starts a model lookup
 * that fills model, type, fuel and price fields, and the save reads those fields later. Bill
 * settings loaded at start decide printing, whether several open bills are allowed, and a plate
 * prefix.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import listener.CarNumberChangeListener;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.ReceptionCreateCarOwnerAct;
import com.jalvonex.supercarstore.model.BillDetailRequest;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.BillQueryCarResult;
import com.jalvonex.supercarstore.model.BillRequest;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CarModel;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.CarSeries;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.CompanyClientListRequest;
import com.jalvonex.supercarstore.model.CompanyClientResult;
import com.jalvonex.supercarstore.model.Customer;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.QueryCarRequest;
import com.jalvonex.supercarstore.model.Reception;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.TotalModelDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.dialog.StateListDialog;
import com.jalvonex.supercarstore.view.keyboard.CarNumberView;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.android.tools.Toast.ToastUtils;
import org.android.tools.screen.ScreenUtils;

import permission.LocalStore;
import app.task2.BillQueryCarTask;
import app.task2.BillSaveTask;
import app.task2.CarListTask;
import app.task2.CarModelDetailTask;
import app.task2.CompanyClientListTask;
import app.task2.SettingDetailTask;
import app.timepicker.PickerListener;
import app.timepicker.TimePickerDialog;
import app.util3.CameraPermissionHelper;
import app.util3.CarFeatureHelper;
import app.util3.DateUtils;
import app.util3.DialogHelper;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

/**
 * Handles clicks on most form rows and buttons itself. The VIN, new-client and mileage edits
 * instead use the clickListener and focusListener fields, which switch between the custom
 * keyboards.
 */
public class BillCreateFragment extends BaseProgressFragment implements View.OnClickListener {

    private static final String TAG = BillCreateFragment.class.getSimpleName();
    /**
     * Host activity, cached in initView before anything else runs. Tasks, toasts and navigation
     * all use it, and initCarNumberFromIntent casts it to ReceptionCreateCarOwnerAct.
     */
    private Activity activity;

    /**
     * Bound existing client. While it is null, submitBill reads the new-client form. showClient
     * and queryClientByKey set it, and choosing to re-enter in the existing-client dialog clears
     * it.
     */
    private Client client;
    /**
     * Contact shown under a bound client. showClient rebuilds it from the client, showCustomer
     * replaces it, and it is handed to the contact editor. submitBill reads the contact text
     * views, not this field.
     */
    private Customer customer;
    /**
     * Car whose plate exactly matched in the last plate lookup. Its carId goes into the save
     * request. A lookup with no exact match resets it to null.
     */
    private CarItem selectedCarItem;
    /**
     * Last VIN already handled. onVinTextChanged queries the model only when a 17-character VIN
     * differs from it. setVin and the intent's uniqueId set it before setting the text, so the
     * watcher does not query again.
     */
    private String lastVin;
    private ScrollView scrollView;
    private LinearLayout rootLayout;
    /**
     * Open receptions of the car, stored by checkUnfinishedReception. The save-error branch in
     * submitBill reuses this list to open the first one.
     */
    private List<Reception> receptions = new ArrayList<Reception>();

    // 车牌输入
    private CarNumberView carNumberView;
    private KeyBoardView keyboard;

    // 车架号输入
    private EditText vinEdit;
    private KeyBoardView2 vinKeyboard;
    private TextView vinRemainingText;
    private LinearLayout vinRemainingLayout;

    // 车辆信息参数
    private LinearLayout sourceTypeLayout;
    /**
     * Selected bill source. Only its id goes into the request. It is null until a source is shown
     * and again after clearSourceType.
     */
    public  SourceTypeInfo sourceType;
    private TextView sourceTypeText;
    private LinearLayout oilMeterLayout;
    private ViewHolderAdapter<State> oilMeterAdapter;
    /**
     * The VIN model lookup or the setters below fill this field, fuelType and guidingPrice. They
     * are cleared to empty when a lookup fails or matches nothing, and submitBill copies only the
     * non-empty ones.
     */
    private String vehicleType;
    private String fuelType;
    private String guidingPrice;
    /**
     * Car level id. It is set by setLevelId or by a configuration query with exactly one result,
     * and it is sent as carInfo.levelId only when not empty.
     */
    public String levelId;
    private TextView carDescriptionText;
    private LinearLayout newClientLayout;
    private LinearLayout queryVinLayout;

    // 新客户资料
    private EditText newClientNameEdit;
    private EditText newClientPhoneEdit;
    private EditText companyRemarkEdit;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    /**
     * Plan finish time kept as date plus hours and minutes. submitBill and isPlanTimeInvalid
     * append ":00" before using it. The default, the time picker and the pickup-time dialog each
     * overwrite it.
     */
    private String planFinishTimeText;

    // 已绑定客户
    private LinearLayout clientDetailLayout;
    private TextView clientNameText;
    private ImageView levelIcon;
    private ImageView genderIcon;
    private TextView vipText;
    private TextView clientPhoneText;
    private LinearLayout clientLevelLayout;

    // 联系人
	private LinearLayout customerLayout;
	private TextView customerNameText;
    private TextView customerPhoneText;

    // 底部操作
    private ImageView waitInStoreIcon;
    private EditText mileageEdit;
    private LinearLayout fuelLayout;
    private TextView fuelText;
    private LinearLayout planFinishLayout;
    private TextView planFinishText;
    private TextView pickupTimeButton;
    private LinearLayout remarkLayout;
    private TextView remarkText;
    private Button submitButton;
    private Button checkoutButton;
    /**
     * Starts true and flips on each tap of the wait switch icon. The request always carries the
     * current value.
     */
    private boolean waitInStore = true;

    /**
     * Read from the reception settings. When true, the checkout button first asks for a printer
     * choice, and onBillCreated requests a reception print unless skipPrint was set.
     */
    private boolean needPrint;
    /**
     * Read from the reception settings and passed unchanged to the detail screen after saving.
     */
    private boolean needPrintBill;
    private boolean skipPrint = false; // 为 true 时开单后不打印接待单
    /**
     * Plate passed in the intent under "carNumber". When it is non-empty, applyBillSetting does
     * not overwrite the plate with the preset prefix.
     */
    private String carNumberArg;
    /**
     * Last successfully saved bill. Once set, its car id takes priority over the argument in
     * checkUnfinishedReception.
     */
    private BillDetailResult billResult;
    /**
     * Read from the bill settings. When true, a car with open receptions gets a choice dialog.
     * When false, the first open reception is opened and this screen closes.
     */
    private boolean multiBill;
    /**
     * Kept in a field so the selection callback can dismiss the dialog it belongs to.
     */
    private StateListDialog pickupTimeDialog;

    @Override
    protected int getContentView() {
        return R.layout.fragment_bill_create;
    }

    /**
     * Looks up every view by id. It must run before setListener and init, which dereference these
     * fields. The root layout id comes from another module's R class.
     */
    private void bindViews(View v) {
        rootLayout = (LinearLayout) v.findViewById(com.netease.nim.uikit.R.id.ll_root);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);

        // 车牌和车架号输入
        carNumberView = (CarNumberView) v.findViewById(R.id.carNumberView);
        keyboard = (KeyBoardView) v.findViewById(R.id.keyboard);
        vinEdit = (EditText) v.findViewById(R.id.vin_edit);
        vinKeyboard = (KeyBoardView2) v.findViewById(R.id.vin_keyboard);
        queryVinLayout = (LinearLayout) v.findViewById(R.id.query_vin_layout);
        vinRemainingText = (TextView) v.findViewById(R.id.vin_remaining_text);
        vinRemainingLayout = (LinearLayout) v.findViewById(R.id.vin_remaining_layout);

        // 中间布局
        sourceTypeLayout = (LinearLayout) v.findViewById(R.id.ll_source);
        sourceTypeText = (TextView) v.findViewById(R.id.tv_source);
        oilMeterLayout = (LinearLayout) v.findViewById(R.id.ll_car_type);
        carDescriptionText = (TextView) v.findViewById(R.id.car_description_text);

        // 新客户
        newClientLayout = (LinearLayout) v.findViewById(R.id.new_client_layout);
        newClientNameEdit = (EditText) v.findViewById(R.id.new_client_name_edit);
        newClientPhoneEdit = (EditText) v.findViewById(R.id.new_client_phone_edit);
        companyRemarkEdit = (EditText) v.findViewById(R.id.company_remark_edit);
        maleRadio = (RadioButton) v.findViewById(R.id.male_radio);
        femaleRadio = (RadioButton) v.findViewById(R.id.female_radio);

        // 已绑定客户
        clientDetailLayout = (LinearLayout) v.findViewById(R.id.ll_client);
        clientNameText = (TextView) v.findViewById(R.id.tv_client_name);
        levelIcon = (ImageView) v.findViewById(R.id.iv_client_level);
        genderIcon = (ImageView) v.findViewById(R.id.iv_man);
        vipText = (TextView) v.findViewById(R.id.tv_customer_vip);
        clientPhoneText = (TextView) v.findViewById(R.id.tv_client_phone);
        clientLevelLayout = (LinearLayout) v.findViewById(R.id.ll_client_level);

        // 联系人
        customerLayout = (LinearLayout) v.findViewById(R.id.ll_customer_layout);
        customerNameText = (TextView) v.findViewById(R.id.tv_customer_name);
        customerPhoneText = (TextView) v.findViewById(R.id.tv_customer_phone);

        // 底部操作
        waitInStoreIcon = (ImageView) v.findViewById(R.id.iv_wait);
        mileageEdit = (EditText) v.findViewById(R.id.et_mile);
        fuelLayout = (LinearLayout) v.findViewById(R.id.ll_fuel_meter_layout);
        fuelText = (TextView) v.findViewById(R.id.iv_fuel_meter);
        planFinishLayout = (LinearLayout) v.findViewById(R.id.ll_plan_finish_layout);
        planFinishText = (TextView) v.findViewById(R.id.iv_plan_fiish);
        pickupTimeButton = (TextView) v.findViewById(R.id.plan_time_button);
        remarkLayout = (LinearLayout) v.findViewById(R.id.ll_remark);
        remarkText = (TextView) v.findViewById(R.id.remark_text);
        submitButton = (Button) v.findViewById(R.id.ok);
        checkoutButton = (Button) v.findViewById(R.id.checkout_button);
        vinScanButton = (ImageView) v.findViewById(R.id.vin_scan_button);
		carNumberScanButton = (ImageView) v.findViewById(R.id.carNumber_scan_button);
    }

	private ImageView vinScanButton;
	private ImageView carNumberScanButton;

    @Override
    protected void initView(View view) {
        // The order bind, listeners, init matters. init fills views that must already exist. Its
        // intent handling can also set the VIN text, which fires the watcher registered in
        // setListener.
        activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    /**
     * The VIN, new-client name and phone, and mileage edits share one click listener and one focus
     * listener. The remaining rows and buttons route to onClick.
     */
    private void setListener() {
		// 摄像头扫码功能
		vinScanButton.setOnClickListener(this);
		carNumberScanButton.setOnClickListener(this);

        // 中间布局
        oilMeterLayout.setOnClickListener(this);
        waitInStoreIcon.setOnClickListener(this);
        mileageEdit.addTextChangedListener(mileageWatcher);
        fuelLayout.setOnClickListener(this);
        planFinishLayout.setOnClickListener(this);
        pickupTimeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        checkoutButton.setOnClickListener(this);
        customerLayout.setOnClickListener(this);

        // 车架号功能
        vinEdit.setOnFocusChangeListener(focusListener);
        vinEdit.setOnClickListener(clickListener);
        vinEdit.addTextChangedListener(vinTextWatcher);
        vinKeyboard.setKeyListener(vinKeyListener);
        queryVinLayout.setOnClickListener(this);
        clientLevelLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        sourceTypeLayout.setOnClickListener(this);

        newClientNameEdit.setOnFocusChangeListener(focusListener);
        newClientNameEdit.setOnClickListener(clickListener);
        newClientPhoneEdit.setOnFocusChangeListener(focusListener);
        newClientPhoneEdit.setOnClickListener(clickListener);

        mileageEdit.setOnFocusChangeListener(focusListener);
        mileageEdit.setOnClickListener(clickListener);
    }

    private void init() {
        // The checkout button is shown only when the stored ACL set contains the entry "179".
        // Otherwise the ok button is the only way to submit.
        if (LocalStore.getAclSet().contains("179")) {
            checkoutButton.setVisibility(View.VISIBLE);
        } else {
            checkoutButton.setVisibility(View.GONE);
        }

        // initCarNumberFromIntent ends by calling loadBillSetting, so settings are applied after
        // carNumberArg is known.
        initCarNumberFromIntent();
        showNewClientForm();
        initPlanFinishTime();
    }

    /**
     * Fetches settings asynchronously. A null or failed result only focuses plate slot 1, so
     * needPrint, needPrintBill and multiBill keep their false defaults. On success it reads
     * multiBill and applies the rest.
     */
    private void loadBillSetting() {
        SettingDetailTask task = new SettingDetailTask(activity, new TaskListener<ResponseResult<SettingDetailResult>>() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onProgressUpdate(String... values) {}

            @Override
            public void onPostExecute(ResponseResult<SettingDetailResult> result) {
                activity.getString(R.string.error_task_processing);
                boolean success = false;
                if (null != result) {
                    if (result.success) {
                        success = true;
                        // Focus goes back to slot 1 before applyBillSetting runs, so a prefix can
                        // then move the keyboard past the slots it fills.
                        focusCarNumberFirst();
                        if (result.resultObject != null && result.resultObject.billSettingModel != null) {
                            multiBill = result.resultObject.billSettingModel.multiBill;
                        }
                        applyBillSetting(result.resultObject);
                    }
                }
                if (!success) {
                    focusCarNumberFirst();
                }
            }
        });
        task.execute();
    }

    /**
     * Copies the print flags and always shows the plate prefix as the keyboard title. Slots are
     * prefilled only when no plate came from the intent. A one-character prefix fills slot 1 and
     * switches the keyboard to mode 2. A two-character prefix fills slots 1 and 2 and switches to
     * mode 3. Longer prefixes contribute only their first two characters.
     */
    private void applyBillSetting(SettingDetailResult result) {
        if (result != null && result.receptionSettingModel != null) {
            needPrint = result.receptionSettingModel.isNeedPrint;
            needPrintBill = result.receptionSettingModel.isNeedPrintBill;
            String preCarNumber = result.receptionSettingModel.preCarNumber;
            keyboard.showTitle(preCarNumber);
            if ((carNumberArg == null || carNumberArg.trim().length() == 0)
                    && preCarNumber != null && preCarNumber.trim().length() > 0) {
                if (preCarNumber.length() == 1) {
                    carNumberView.setNumberAt(1, preCarNumber);
                    keyboard.switchMode(2);
                } else if (preCarNumber.length() >= 2) {
                    carNumberView.setNumberAt(1, preCarNumber.charAt(0) + "");
                    carNumberView.setNumberAt(2, preCarNumber.charAt(1) + "");
                    keyboard.switchMode(3);
                }
            }
        }
    }

    /**
     * Puts the plate keyboard in mode 1 and highlights slot 1, the start state for plate entry.
     */
    private void focusCarNumberFirst() {
        keyboard.switchMode(1);
        carNumberView.highlightSlot(1);
    }

    /**
     * Runs when a plate slot is tapped. The plate keyboard takes focus in the mode that equals the
     * slot index, and the VIN keyboard and the system soft keyboard are hidden, so only one input
     * method shows.
     */
    private void focusVinAt(int position) {
        keyboard.requestFocus();
        keyboard.switchMode(position);
        hideVinKeyboard();
        SoftKeyboardUtils.hideKeyboard(newClientNameEdit, activity);
    }

    /**
     * Clearing focus from the VIN edit means focusing it again fires focusListener, which reopens
     * the VIN keyboard.
     */
    private void hideVinKeyboard() {
        vinRemainingText.setVisibility(View.GONE);
        vinEdit.clearFocus();
        vinKeyboard.setVisibility(View.GONE);
    }

    /**
     * Hides both custom keyboards. onClick calls this first for every click.
     */
    private void hideKeyboards() {
        hideVinKeyboard();
        keyboard.setVisibility(View.GONE);
    }

    /**
     * Initial client state: the new-client form is visible, and the bound-client and contact rows
     * are hidden. showClient reverses this.
     */
    private void showNewClientForm() {
        newClientLayout.setVisibility(View.VISIBLE);
        clientDetailLayout.setVisibility(View.GONE);
        customerLayout.setVisibility(View.GONE);
    }

    /**
     * Defaults the plan finish time to four hours from now. Calendar.add rolls the date over, so
     * 22:30 on 31 December becomes 02:30 on 1 January of the next year. MONTH is zero-based, hence
     * the +1, and two-digit padding gives text such as 2024-01-01 02:30.
     */
    private void initPlanFinishTime() {
        // 默认时间：当前时间+4小时
        Locale currentLocale = Locale.CHINA;
        // Locale.setDefault changes the default locale of the whole process, not just this method.
        // Later default-locale formatting anywhere in the app uses it.
        Locale.setDefault(currentLocale);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 4);
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final String currentTime = TextFormatUtils.padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + TextFormatUtils.padTwoDigits(calendar.get(Calendar.MINUTE));
        planFinishTimeText = year + "-" + TextFormatUtils.padTwoDigits(month) + "-"
                + TextFormatUtils.padTwoDigits(day) + " " + currentTime;
        planFinishText.setText(planFinishTimeText);
    }

    /**
     * Opens a picker seeded with the current plan time. The picked string replaces
     * planFinishTimeText unchanged, and submitBill and isPlanTimeInvalid later append ":00" to it.
     */
    private void showPlanTimePicker() {
        final TimePickerDialog pickerDialog = new TimePickerDialog(activity, planFinishTimeText);
        pickerDialog.setCyclic(true);
        pickerDialog.setCancelable(true);
        pickerDialog.setOnPickListener(new PickerListener() {
            @Override
            public void onPicked(String currentDate) {
                planFinishTimeText = currentDate;
                planFinishText.setText(currentDate);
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
     * Offers the options from DateUtils.reminderOptions(). The chosen option goes to setOilMeter,
     * which turns it into a plan finish time. A null selection leaves the dialog open and shows a
     * hint.
     */
    private void showPickupTimeDialog() {
        pickupTimeDialog = new StateListDialog<State>(activity, DateUtils.reminderOptions(),
                new StateListDialog.OnStateSelectListener<State>() {
                    @Override
                    public void onStateSelected(State state) {
                        if (state == null) {
                            Toast.makeText(activity, "请选择预交车时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        setOilMeter(state);
                        pickupTimeDialog.dismiss();
                    }
                });
        pickupTimeDialog.setDialogTitle("请选择预交车时间");
        if (pickupTimeDialog != null && !pickupTimeDialog.isShowing()) {
            pickupTimeDialog.show();
        }
    }

    /**
     * Returns true, with a toast, when the plan time plus ":00" is already past. Both submit
     * buttons stop here before any network call.
     */
    private boolean isPlanTimeInvalid() {
        String planTime = planFinishTimeText + ":00";
        if (DateUtils.isPastDateTime(planTime)) {
            Toast.makeText(activity, "预计交车时间(" + planTime + ")不能早于当前时间", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    // 提交前先按车牌查询车辆，再判断该车是否有未完成的接待单
    private void queryCarByPlate(final boolean checkSubmit) {
        QueryByKeyRequest request = new QueryByKeyRequest();
        request.key = carNumberView.getPlateNumber();
        request.isCarNumberOnly = true; // 只查车牌
        // Every outcome continues the flow. An exact plate match goes on to
        // checkUnfinishedReception. No rows, no exact match, or a null or failed result go
        // straight to submitBill via submitBillFlow with the same checkSubmit.
        CarListTask task = new CarListTask(activity, new TaskListener<ResponseResult<CarListItem>>() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onProgressUpdate(String... values) {}

            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                DialogHelper.dismissProgress(activity);
                activity.getString(R.string.error_task_processing);
                boolean success = false;
                if (null != result) {
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                                List<CarItem> carList = result.resultObject.rows;
                                // The lookup can return several rows, and only the row whose plate
                                // equals the entered plate is used. Without one, selectedCarItem
                                // becomes null and the save carries no carId.
                                selectedCarItem = findCarItem(carList, carNumberView.getPlateNumber());
                                if (selectedCarItem != null) {
                                    checkUnfinishedReception(selectedCarItem.carId, checkSubmit);
                                } else {
                                    submitBillFlow(checkSubmit);
                                }
                            } else {
                                submitBillFlow(checkSubmit);
                            }
                        } else {
                            submitBillFlow(checkSubmit);
                        }
                    }
                }
                if (!success) {
                    // If the plate lookup fails or returns no result, the bill is still submitted
                    // with the checkSubmit of the button that started the flow.
                    submitBillFlow(checkSubmit);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Linear scan that returns the first row with an equal plate, or null. Each row's carNumber is
     * dereferenced, so rows need a non-null plate.
     */
    private CarItem findCarItem(List<CarItem> carList, String targetPlate) {
        for (CarItem item : carList) {
            if (item.carNumber.equals(targetPlate)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Validates the form, builds the request and starts the save. Any validation failure returns
     * with a toast before a task starts. It is reached through submitBillFlow from the lookups and
     * dialogs. checkSubmit only travels through to onBillCreated.
     */
    public void submitBill(final boolean checkSubmit) {

        // 车牌输入验证
        String carNumber = carNumberView.getPlateNumber();
        if (TextUtils.isEmpty(carNumber)) {
            Toast.makeText(activity, "请输入车牌号", Toast.LENGTH_SHORT).show();
            return;
        } else if (carNumber.length() != 7 && carNumber.length() != 8) {
            Toast.makeText(activity, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
            return;
        }

        // 车架号
        String vin = vinEdit.getText().toString();

        // 预计交车时间
        String planFiishTime = planFinishTimeText + ":00";

        BillDetailRequest request = new BillDetailRequest();

        // 车辆信息
        CarInfo carInfo = new CarInfo();
        carInfo.carNumber = carNumber;
        // The VIN goes in as typed. It may be empty or shorter than 17 characters, since no length
        // check applies here.
        carInfo.uniqueId = vin;
        // A carId is sent only when the plate lookup matched. Otherwise the server receives just
        // the plate.
        if (selectedCarItem != null) {
            carInfo.carId = selectedCarItem.carId;
        }
        if (!TextUtils.isEmpty(levelId)) {
            carInfo.levelId = levelId;
        }
        // The model parts are always put into modelDetail, but modelDetail is attached only when
        // the trimmed description is non-empty. Clearing the description therefore drops the logo,
        // brand, series and model from the request.
        ModelDetail modelDetail = new ModelDetail();
        modelDetail.logo = carLogo;
        modelDetail.brand = carBrand;
        modelDetail.series = carSeries;
        modelDetail.model = carModel;
        String description = carDescriptionText.getText().toString();
        description = description.trim();
        if (!TextUtils.isEmpty(description)) {
            modelDetail.description = description;
            carInfo.modelDetail = modelDetail;
        }
        // When a full VIN differs from lastVin, the VIN-derived type, fuel and price are cleared
        // and not sent. In every other case, each non-empty one is copied into carInfo.
        if (vin.length() == 17 && !lastVin.equals(vin)) {
            vehicleType = "";
            fuelType = "";
            guidingPrice = "";
        } else {
            if (!TextUtils.isEmpty(vehicleType)) {
                carInfo.vehicleType = vehicleType;
            }
            if (!TextUtils.isEmpty(fuelType)) {
                carInfo.fuelType = fuelType;
            }
            if (!TextUtils.isEmpty(guidingPrice)) {
                carInfo.guidingPrice = guidingPrice;
            }
        }
        // type receives the untrimmed description text, even when it is empty.
        carInfo.type = carDescriptionText.getText().toString();
        request.car = carInfo;

        // 客户信息
        if (client != null) {
            // A bound client is copied into a fresh Client with its id, name, phone and the gender
            // option's value.
            Client clientTemp = new Client();
            clientTemp.clientId = client.clientId;
            clientTemp.clientName = client.clientName;
            clientTemp.clientPhone = client.clientPhone;
            if (client.genderOption != null) {
                clientTemp.gender = client.genderOption.value;
            }
            request.client = clientTemp;
        } else {
            // Name and phone are required together, and the phone must be exactly 11 characters.
            // For example, a filled name with a 10-digit phone gets the "correct phone" toast.
            // When both are empty, request.client stays null and the bill is saved without a
            // client.
            String newClientName = newClientNameEdit.getText().toString();
            String newClientPhone = newClientPhoneEdit.getText().toString();
            if (TextUtils.isEmpty(newClientName) && !TextUtils.isEmpty(newClientPhone)) {
                Toast.makeText(activity, "请输入客户姓名", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(newClientPhone) && !TextUtils.isEmpty(newClientName)) {
                Toast.makeText(activity, "请输入客户手机号", Toast.LENGTH_SHORT).show();
                return;
            } else if (!TextUtils.isEmpty(newClientPhone) && newClientPhone.length() != 11) {
                Toast.makeText(activity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            } else if (!TextUtils.isEmpty(newClientName) && !TextUtils.isEmpty(newClientPhone)) {
                Client clientTemp = new Client();
                clientTemp.clientName = newClientName;
                clientTemp.clientPhone = newClientPhone;
                // Gender is "1" when the female radio is checked and "0" otherwise, including when
                // neither radio is checked.
                clientTemp.gender = femaleRadio.isChecked() ? "1" : "0";
                request.client = clientTemp;
            }
        }
        String linkPhone = "";
        if (request.client != null) {
            linkPhone = request.client.clientPhone;
        }

        // 联系人信息
        if (client != null) { // 默认同客户信息
            // With a bound client, the contact comes from the contact text views, which hold the
            // client's values or those from showCustomer. Without one, the contact copies the
            // new-client edits.
            String linkName = customerNameText.getText().toString();
            linkPhone = customerPhoneText.getText().toString();
            Customer customer = new Customer();
            customer.customerName = linkName;
            customer.customerPhone = linkPhone;
            request.customer = customer;
        } else { // 默认同客户信息
            String linkName = newClientNameEdit.getText().toString();
            linkPhone = newClientPhoneEdit.getText().toString();
            Customer customer = new Customer();
            customer.customerName = linkName;
            customer.customerPhone = linkPhone;
            request.customer = customer;
        }

        // Only the source id is sent, and only when a source is selected. Mileage is sent only
        // when typed.
        if (sourceType != null) {
            request.billSourceTypeId = sourceType.billSourceTypeId;
        }
        String mile = mileageEdit.getText().toString();
        if (!TextUtils.isEmpty(mile)) {
            request.mileage = mile;
        }
        // waitInStore and the plan time with seconds are always sent. oilMeter is sent only after
        // a fuel level was picked in the popup.
        request.waitInStore = waitInStore;
        request.planFinishTime = planFiishTime;
        if (oilMeter != null) {
            request.oilMeter = oilMeter.getValue();
        }
        request.remark = remarkText.getText().toString();
        request.companyRemark = companyRemarkEdit.getText().toString();
        // A successful save hands the result to onBillCreated. A failure is routed by result.code
        // below, and any other failure toasts the server message or the generic processing error.
        BillSaveTask task = new BillSaveTask(activity, "普通开单", new TaskListener<ResponseResult<BillDetailResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {}

            @Override
            public void onPostExecute(ResponseResult<BillDetailResult> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.error_task_processing);
                boolean success = false;
                if (null != result) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        billResult = result.resultObject;
                        onBillCreated(billResult, checkSubmit);
                    }
                }
                if (!success) {
                    // For this code, the phone from the new-client form is used to search existing
                    // clients. A hit leads to the bind-or-re-enter dialog.
                    if (result != null && ("CLIENT.ESM00008".equals(result.code))) {
                        String newClientPhone = newClientPhoneEdit.getText().toString();
                        queryClientByKey(newClientPhone);
                    } else if (result != null && ("CAR_INFO.ESM00009".equals(result.code) || "RECEPTION.ESM00008".equals(result.code))) {
                        // For these two codes, the receptions list from the earlier
                        // checkUnfinishedReception is reused. If it is non-empty, the first
                        // reception is opened and this screen closes. If it is empty or null, only
                        // the server message is shown.
                        if (receptions != null && receptions.size() > 0) {
                            Reception reception = receptions.get(0);
                            if (reception != null) {
                                Toast.makeText(activity, "该车牌（" + carNumberView.getPlateNumber() + "）还有未完成的接待单", Toast.LENGTH_LONG).show();
                                BillDetailResult billInfo = new BillDetailResult();
                                billInfo.billId = reception.billId;
                                ActivityNavigator.openReceptionRecordDetailDefault(activity, billInfo, true, true);
                                activity.finish();
                            }
                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Shown when the car has open receptions and multiple bills are allowed. Confirming saves
     * anyway with the same checkSubmit. Cancelling opens the reception list searched by this plate
     * and leaves the form in place.
     */
    private void showUnfinishedBillDialog(boolean fromQuery, boolean checkSubmit) {
        final String title = "提示";
        final String carNumberString = carNumberView.getPlateNumber();
        final String message = "该车（" + carNumberString + "）仍有未完成单据，点击接待进行新开单据";
        final boolean finalCheckSubmit = checkSubmit;
        MessageDialog dialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                ActivityNavigator.openReceptionListSearch(activity, carNumberString);
            }

            @Override
            public void onConfirmClick() {
                submitBillFlow(finalCheckSubmit);
            }
        });
        dialog.setFinishOnBack(true);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setConfirmText("接待");
        dialog.setCancelText("查看单据");
        dialog.show();
    }

    /**
     * Shown after queryClientByKey has already bound the first matching client. Confirming
     * resubmits as described below.
     */
    private void showExistingClientDialog() {
        final String title = "提示";
        final String sureMessage = "当前手机号已存在客户，请输入确认无误，多车客户可以选择绑定";
        final boolean finalCheckSubmit = false;
        MessageDialog dialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onCancelClick() {
                // Dropping the binding makes the next submit read the new-client form again, so
                // the user can change the phone.
                client = null;
            }

            @Override
            public void onConfirmClick() {
                // Binding shows the client found by the phone search and resubmits immediately
                // with checkSubmit false, using that client.
                showClient(client);
                submitBillFlow(finalCheckSubmit);
            }
        });
        dialog.setFinishOnBack(true);
        dialog.setTitleText(title);
        dialog.setMessage(sureMessage);
        dialog.setConfirmText("绑定客户");
        dialog.setCancelText("重新输入");
        dialog.show();
    }

    /**
     * Shows a 148dp-wide dropdown under the anchor that lists six fuel levels. A pick stores the
     * State in oilMeter and shows its description. submitBill sends the State's value, "0" to "5".
     */
    private void showFuelPopup(View anchor) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.window_state_select, null);
        int popWidth = ScreenUtils.getInstance().dip2px(148);

        final PopupWindow window = new PopupWindow(contentView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new BitmapDrawable());

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = contentView.getMeasuredHeight();

        int[] location = new int[2];
        window.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // The content view is made focusable in touch mode so it can receive the back key. The
        // back key then dismisses the popup and is consumed.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (window != null && window.isShowing()) {
                        window.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Any touch on the content dismisses the popup. The listener returns false, so it does not
        // consume the event.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                return false;
            }
        });

        // 油表的选项内容
        final List<State> array = new ArrayList<State>();
        // The values "0" to "5" are what submitBill later sends as the oilMeter field.
        State state0 = new State("0", "空");
        State state1 = new State("1", "小于1/4");
        State state2 = new State("2", "1/4");
        State state3 = new State("3", "1/2");
        State state4 = new State("4", "3/4");
        State state5 = new State("5", "满");
        array.add(state0);
        array.add(state1);
        array.add(state2);
        array.add(state3);
        array.add(state4);
        array.add(state5);

        ListView listView = (ListView) contentView.findViewById(R.id.listview_opition);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The adapter is assigned below, before the list can be clicked. The guard simply
                // ignores a click that arrives without it.
                if (oilMeterAdapter == null) {
                    return;
                }
                oilMeter = oilMeterAdapter.getItem(position);
                fuelText.setText(oilMeter.getDesc());
                window.dismiss();
            }
        });
        oilMeterAdapter = new ViewHolderAdapter<State>(activity, array, R.layout.adapter_state_select) {
            @Override
            public void convert(ViewHolder holder, State item, int position) {
                TextView addTextView = (TextView) holder.findView(R.id.tv_client);
                View divider = holder.findView(com.netease.nim.uikit.R.id.divider);
                addTextView.setText(item.getDesc());
                // Only the first row shows its divider.
                if (position == 0) {
                    divider.setVisibility(View.VISIBLE);
                } else {
                    divider.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(oilMeterAdapter);
        anchor.getLocationOnScreen(location);
        window.showAsDropDown(anchor, 0, 0);
    }

    // 准备开单前，如果有车也要看看该车是否有未结算单子
    public void checkUnfinishedReception(String carId, final boolean checkSubmit) {
        // The saved bill's car id wins over the argument. If neither is available, the request
        // goes out without a carId.
        BillRequest request = new BillRequest();
        if (billResult != null && billResult.car != null) {
            request.carId = billResult.car.carId;
        } else if (!TextUtils.isEmpty(carId)) {
            request.carId = carId;
        }
        BillQueryCarTask task = new BillQueryCarTask(activity, new TaskListener<ResponseResult<BillQueryCarResult>>() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onProgressUpdate(String... values) {}

            @Override
            public void onPostExecute(ResponseResult<BillQueryCarResult> result) {
                activity.getString(R.string.error_task_processing);
                boolean success = false;
                if (null != result) {
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            // Stored in the field so submitBill's error branch can reuse the same
                            // list. A null resultObject leaves the previous list in place.
                            receptions = result.resultObject.receptions;
                        }
                        // With open receptions and multiBill, the user chooses. Without multiBill,
                        // the first reception opens and this screen finishes. No receptions, a
                        // null result or a failure all proceed to save.
                        if (receptions != null && receptions.size() > 0) { // 该车接待单已存在
                            if (multiBill) { // 是否允许多单
                                showUnfinishedBillDialog(true, checkSubmit);
                            } else {
                                Reception reception = receptions.get(0);
                                if (reception != null) {
                                    Toast.makeText(activity, "该车牌（" + carNumberView.getPlateNumber() + "）还有未完成的接待单", Toast.LENGTH_LONG).show();
                                    BillDetailResult billInfo = new BillDetailResult();
                                    billInfo.billId = reception.billId;
                                    ActivityNavigator.openReceptionRecordDetailDefault(activity, billInfo, true, true);
                                    activity.finish();
                                }
                            }
                        } else {
                            submitBillFlow(checkSubmit);
                        }
                    }
                }
                if (!success) { // 接待单查询失败时直接开单
                    submitBillFlow(checkSubmit);
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    // 开单成功后的跳转逻辑
    private void onBillCreated(BillDetailResult billResult, boolean checkSubmit) {
        // Confirms the save, opens the bill detail screen with the print flags and checkSubmit,
        // and posts a refresh event for that action string. It then finishes the activity, so this
        // form is not reused.
        Toast.makeText(activity, "开单成功", Toast.LENGTH_SHORT).show();
        // True only when the settings ask for printing and the printer choice did not set
        // skipPrint. For example, needPrint true with choice 3 prints, while choice 1 does not.
        boolean printReception = !skipPrint && needPrint;
        ActivityNavigator.openReceptionRecordDetailWithOptions(activity, billResult, true, false, printReception, needPrintBill, true, checkSubmit);
        EventMessage msg = new EventMessage();
        msg.setAction("refresh_reception_record_condition_data");
        EventBus.getDefault().post(msg);
        activity.finish();
    }

    /**
     * Switches the layout to a bound client. A null argument still switches the layout and stores
     * null, but fills nothing.
     */
    public void showClient(Client tempClient) {
        client = tempClient;
        newClientLayout.setVisibility(View.GONE);
        clientDetailLayout.setVisibility(View.VISIBLE);
        customerLayout.setVisibility(View.VISIBLE);

        if (client != null) {
            // Level values "0", "1" and "2" pick three icons. Any other or missing value hides the
            // icon.
            if (client.clientLevelOption != null && !TextUtils.isEmpty(client.clientLevelOption.value)) {
                levelIcon.setVisibility(View.VISIBLE);
                if ("0".equals(client.clientLevelOption.value)) {
                    levelIcon.setImageResource(R.drawable.level_icon_putong);
                } else if ("1".equals(client.clientLevelOption.value)) {
                    levelIcon.setImageResource(R.drawable.level_icon_vip);
                } else if ("2".equals(client.clientLevelOption.value)) {
                    levelIcon.setImageResource(R.drawable.level_icon_youzhi);
                } else {
                    levelIcon.setVisibility(View.GONE);
                }
            } else {
                levelIcon.setVisibility(View.GONE);
            }
            clientNameText.setText(client.clientName);
            if (client.genderOption != null) {
                genderIcon.setVisibility(View.VISIBLE);
                // Gender "1" shows the woman icon, any other value shows the man icon, and a
                // missing option hides it.
                if ("1".equals(client.genderOption.getValue())) {
                    genderIcon.setImageResource(R.drawable.icon_woman);
                } else {
                    genderIcon.setImageResource(R.drawable.icon_man);
                }
            } else {
                genderIcon.setVisibility(View.GONE);
            }
            vipText.setVisibility(client.isVip ? View.VISIBLE : View.GONE);
            clientPhoneText.setText(client.clientPhone);

            // The contact is reset to the client's own name and phone, replacing any earlier
            // showCustomer value.
            customer = new Customer();
            customer.customerName = client.clientName;
            customer.customerPhone = client.clientPhone;
            customerNameText.setText(customer.customerName);
            customerPhoneText.setText(client.clientPhone);
        }
    }

    /**
     * Replaces the contact and its texts. When a client is bound, submitBill reads these two text
     * views.
     */
    public void showCustomer(Customer customerModel) {
        this.customer = customerModel;
        customerNameText.setText(customer.customerName);
        customerPhoneText.setText(customer.customerPhone);
    }

    /**
     * Single entry point that the plate lookup, the reception check and both dialogs use to reach
     * submitBill.
     */
    private void submitBillFlow(boolean checkSubmit) {
        submitBill(checkSubmit);
    }

    /**
     * Searches clients by the key from offset 0, with at most 10 rows. Only the first row is used.
     * An empty, null or failed result does nothing and shows no message, so the form stays as it
     * was.
     */
    private void queryClientByKey(String key) {
        CompanyClientListRequest request = new CompanyClientListRequest();
        request.key = key;
        request.start = 0;
        request.max = 10;
        CompanyClientListTask task = new CompanyClientListTask(activity, new TaskListener<ResponseResult<CompanyClientResult>>() {
            @Override
            public void onPreExecute() {}

            @Override
            public void onProgressUpdate(String... values) {}

            @Override
            public void onPostExecute(ResponseResult<CompanyClientResult> result) {
                if (null != result && result.success) {
                    if (result.resultObject != null) {
                        String total = result.resultObject.total;
                        if (result.resultObject.rows != null && result.resultObject.rows.size() > 0) {
                            List<Client> clientList = result.resultObject.rows;
                            // The first matching client becomes the bound client before the dialog
                            // opens. A later resubmit therefore takes the bound-client branch.
                            client = clientList.get(0);
                            showExistingClientDialog();
                        }
                    }
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Needed alongside focusListener, because tapping an edit that already has focus fires no
     * focus change. The VIN edit opens the custom keyboard, and the other edits hide both custom
     * keyboards.
     */
    private EditText.OnClickListener clickListener = new EditText.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.vin_edit: {
                    showVinKeyboard();
                    break;
                }
                case R.id.new_client_name_edit:
                case R.id.new_client_phone_edit:
                case R.id.et_mile: {
                    hideKeyboards();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reacts only when a view gains focus. It uses the same routing as clickListener.
     */
    private EditText.OnFocusChangeListener focusListener = new EditText.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int id = v.getId();
                switch (id) {
                    case R.id.vin_edit: {
                        showVinKeyboard();
                        break;
                    }
                    case R.id.new_client_name_edit:
                    case R.id.new_client_phone_edit:
                    case R.id.et_mile: {
                        hideKeyboards();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Disables the system soft input on the VIN edit so only the custom keyboard types into it. It
     * hides the plate keyboard and the soft keyboard. The remaining-count hint shows only while
     * the VIN is shorter than 17 characters.
     */
    private void showVinKeyboard() {
        SoftKeyboardUtils.disableSoftInput(vinEdit);
        vinKeyboard.setVisibility(View.VISIBLE);
        if (vinEdit.getText().length() < 17) {
            vinRemainingText.setVisibility(View.VISIBLE);
        } else {
            vinRemainingText.setVisibility(View.GONE);
        }
        keyboard.setVisibility(View.GONE);
        SoftKeyboardUtils.hideKeyboard(newClientNameEdit, activity);
    }

    /**
     * Fuel level picked in the popup. While it is null, no oilMeter goes into the request.
     */
    private State oilMeter;

    /**
     * Sets the plan finish time, not the fuel field, from a pickup-time option. Values "0" to "4"
     * map to DateUtils.timeSlotAfter(0) to timeSlotAfter(4), and the two returned parts are joined
     * with a space. The parameter shadows the oilMeter field, which stays unchanged.
     */
    private void setOilMeter(State oilMeter) {
        String[] times = new String[2];
        if ("0".equals(oilMeter.getValue())) {
            times = DateUtils.timeSlotAfter(0);
        } else if ("1".equals(oilMeter.getValue())) {
            times = DateUtils.timeSlotAfter(1);
        } else if ("2".equals(oilMeter.getValue())) {
            times = DateUtils.timeSlotAfter(2);
        } else if ("3".equals(oilMeter.getValue())) {
            times = DateUtils.timeSlotAfter(3);
        } else if ("4".equals(oilMeter.getValue())) {
            times = DateUtils.timeSlotAfter(4);
        }
        planFinishTimeText = times[0] + " " + times[1];
        planFinishText.setText(planFinishTimeText);
    }

    /**
     * The value is sent as carInfo.levelId when non-empty.
     */
    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    /**
     * lastVin is set first, so the text watcher sees the same VIN and skips the model query.
     */
    public void setVin(String vin) {
        lastVin = vin;
        vinEdit.setText(vin);
    }

    /**
     * Receives taps from the custom VIN keyboard and edits the VIN text at the cursor.
     */
    private KeyBoardView2.KeyPressListener vinKeyListener = new KeyBoardView2.KeyPressListener() {

        @Override
        public void onKeyPressed(String key) {
            // A key is inserted at the cursor only while the text is shorter than 17 characters,
            // and the cursor moves past it. At 17 characters, further keys are ignored.
            String numberContent = vinEdit.getText().toString();
            if ((numberContent.length() + 1) <= 17) {
                int position = vinEdit.getSelectionStart();
                Editable edit = vinEdit.getText();
                edit = edit.insert(position, key);
                position += 1;
                vinEdit.setSelection(position);
            }
        }

        @Override
        public void onDelete() {
            // Deletes the character before the cursor and moves the cursor back one. At position
            // 0, nothing is deleted.
            int position = vinEdit.getSelectionStart();
            Editable edit = vinEdit.getText();
            if (position > 0) {
                edit = edit.delete(position - 1, position);
                vinEdit.setSelection(position - 1);
            } else {
                vinEdit.setSelection(position);
            }
        }
    };

    /**
     * Fires for keyboard insertions, deletions and programmatic setText alike. All of them go
     * through onVinTextChanged.
     */
    private TextWatcher vinTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            onVinTextChanged();
        }
    };

    /**
     * Moves the cursor to the end and updates the remaining-count hint. For example, 12 characters
     * show a count of 5 and hide the full-length row, while 17 characters hide the hint and show
     * that row. Text longer than 17 characters skips this UI update.
     */
    private void onVinTextChanged() {
        String numberContent = vinEdit.getText().toString();
        if (numberContent.length() <= 17) {
            vinEdit.setSelection(numberContent.length());
            int vinRemainingCount = 17 - numberContent.length();
            if (vinRemainingCount == 0) {
                vinRemainingText.setText("还剩" + vinRemainingCount + "位");
                vinRemainingText.setVisibility(View.GONE);
                vinRemainingLayout.setVisibility(View.VISIBLE);
            } else {
                vinRemainingText.setText("还剩" + vinRemainingCount + "位");
                vinRemainingText.setVisibility(View.VISIBLE);
                vinRemainingLayout.setVisibility(View.GONE);
            }
        }
        // Queries only once per distinct full VIN. Re-entering the same 17 characters does not
        // query again. Edits that leave the length below 17 keep lastVin.
        if (numberContent.length() == 17 && !numberContent.equals(lastVin)) {
            queryModelByVin(numberContent);
            lastVin = numberContent;
        } else if (numberContent.length() == 17) {
            lastVin = numberContent;
        }
    }

    /**
     * Background model lookup for a full VIN. The first vehicle is applied, with a toast saying
     * whether one or several matched. No match or a failure clears type, fuel and price but keeps
     * the model description.
     */
    private void queryModelByVin(String value) {
        QueryCarRequest request = new QueryCarRequest();
        request.vinCode = value;
        CarModelDetailTask task = new CarModelDetailTask(activity, new TaskListener<ResponseResult<CarModelDetailListResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {}

            @Override
            public void onPostExecute(ResponseResult<CarModelDetailListResult> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.error_task_processing);
                boolean success = false;
                if (null != result) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        boolean matched = false;
                        if (result.resultObject != null) {
                            List<TotalModelDetail> totalModelDetailList = result.resultObject.vehicleList;
                            if (totalModelDetailList != null && totalModelDetailList.size() > 0) {
                                TotalModelDetail detail = totalModelDetailList.get(0); // 多个车型时先取第一个
                                if (totalModelDetailList.size() == 1) {
                                    String info = "输入的车架号已匹配到唯一的配置信息";
                                    Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                                } else if (totalModelDetailList.size() > 1) {
                                    Toast.makeText(activity, R.string.car_model_detail_info, Toast.LENGTH_SHORT).show();
                                }
                                // Passes false because a match toast was already shown above, so
                                // no second toast appears.
                                applyModelDetail(detail.modelDetail, false);
                                setVehicleType(detail.vehicleType);
                                setFuelType(detail.fuelJetType);
                                setGuidingPrice(detail.guidingPrice);
                                matched = true;
                            }
                        }
                        // A successful response with no vehicles is treated like a miss and shows
                        // its own message.
                        if (!matched) { // 没查询到车架号的配置信息,清空vin带的配置信息
                            vehicleType = "";
                            fuelType = "";
                            guidingPrice = "";
                            String info = "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们";
                            Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (!success) { // 查询失败时清空vin带的配置信息
                    vehicleType = "";
                    fuelType = "";
                    guidingPrice = "";
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Manual configuration query from the query row. Only an empty VIN is rejected, so any length
     * is sent. One vehicle sets levelId and opens its detail screen, several open a list, and none
     * or a failure shows a toast.
     */
    private void queryVinConfig() {
        final String value = vinEdit.getText().toString();
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(activity, "请输入车架号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The row is made unclickable for the whole request, so repeated taps cannot start
        // parallel queries.
        queryVinLayout.setClickable(false);
        QueryCarRequest request = new QueryCarRequest();
        request.vinCode = value;
        CarModelDetailTask task = new CarModelDetailTask(activity, new TaskListener<ResponseResult<CarModelDetailListResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {}

            @Override
            public void onPostExecute(ResponseResult<CarModelDetailListResult> result) {
                dismissProgressDialog();
                String msg = activity.getString(R.string.error_task_processing);
                boolean success = false;
                if (null != result) {
                    msg = result.msg;
                    if (result.success) {
                        msg = activity.getString(R.string.success_operation);
                        if (result.resultObject != null) {
                            List<TotalModelDetail> totalModelDetailList = result.resultObject.vehicleList;
                            if (totalModelDetailList != null && totalModelDetailList.size() > 0) {
                                if (totalModelDetailList.size() == 1) {
                                    TotalModelDetail totalModelDetail = totalModelDetailList.get(0);
                                    levelId = totalModelDetail.levelId;
                                    ActivityNavigator.openCarModelDetail(activity, value, totalModelDetail);
                                } else {
                                    ActivityNavigator.openCarModelDetailList(activity, value, result.resultObject);
                                }
                                success = true;
                            }
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
                // Clicks are re-enabled 1000 ms after the result arrives, which also blocks taps
                // right after it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryVinLayout.setClickable(true);
                    }
                }, 1000);
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Every click first hides both custom keyboards, including clicks on the scan buttons and rows
     * that open other screens.
     */
    @Override
    public void onClick(View view) {
        hideKeyboards();
        int id = view.getId();
        switch (id) {
			case R.id.carNumber_scan_button:
				// Both scan buttons hand off to CameraPermissionHelper with the activity.
				CameraPermissionHelper.startPlateScan(activity, true);
				break;
			case R.id.vin_scan_button:
				CameraPermissionHelper.startVinScan(activity, true);
				break;
            case R.id.iv_wait: {
                // Flips the flag and the switch icon together, so the icon always shows the value
                // that will be sent.
                if (!waitInStore) {
                    waitInStoreIcon.setImageResource(R.drawable.switch_on);
                    waitInStore = true;
                } else {
                    waitInStoreIcon.setImageResource(R.drawable.switch_off);
                    waitInStore = false;
                }
                break;
            }
            case R.id.ok: {
                // The ok button submits with checkSubmit true. The plan time is checked before the
                // plate lookup starts.
                if (isPlanTimeInvalid()) {
                    return;
                }
                queryCarByPlate(true);
                break;
            }
            case R.id.checkout_button: {
                if (isPlanTimeInvalid()) {
                    return;
                }
                // The checkout button submits with checkSubmit false. When printing is configured,
                // a printer choice comes first.
                if (needPrint) {
                    choosePrinterAndSubmit();
                } else {
                    queryCarByPlate(false);
                }
                break;
            }
            case R.id.ll_client_level: {
                ActivityNavigator.openClientListDefault(activity);
                break;
            }
            case R.id.ll_car_type: {
                ActivityNavigator.openSelectCarType(activity);
                break;
            }
            case R.id.query_vin_layout: {
                // Without the "CAR_INFORMATION" feature, a confirm dialog is shown instead of the
                // query.
                if (!CarFeatureHelper.hasValidFeature("CAR_INFORMATION")) {
                    DialogHelper.showConfirmDialog(activity);
                    return;
                }
                queryVinConfig();
                break;
            }
            case R.id.ll_customer_layout:
                ActivityNavigator.openEditCustomer(activity, customer);
                break;
            case R.id.ll_fuel_meter_layout: {
                showFuelPopup(fuelLayout);
                break;
            }
            case R.id.ll_plan_finish_layout: {
                showPlanTimePicker();
                break;
            }
            case R.id.plan_time_button: {
                showPickupTimeDialog();
                break;
            }
            case R.id.ll_remark: {
                String remark = remarkText.getText().toString();
                ActivityNavigator.openCarOwnersRemark(activity, remark);
                break;
            }
            case R.id.ll_source: {
                ActivityNavigator.openSelectSourceType(activity, sourceType);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the printer chooser and then continues the submit flow. After any choice, it calls
     * queryCarByPlate(false).
     */
    private void choosePrinterAndSubmit() {
        PrinterManager.openPrinterCenter(new PrinterManager.SelectionListener() {
            @Override
            public void onSelect(int type) {
                // Types 1, 2 and 4 skip the reception print, and type 3 prints it. Any other type
                // leaves skipPrint as it was.
                if (type == 1 || type == 2) {
                    skipPrint = true;
                } else if (type == 3) {
                    skipPrint = false;
                } else if (type == 4) {
                    skipPrint = true;
                }
                queryCarByPlate(false);
            }
        });
    }

    /**
     * A null model is ignored. Otherwise all four model parts are replaced, even by null values,
     * and the description shows the model's text. Passing true also shows an update toast.
     */
    public void applyModelDetail(ModelDetail model, boolean toast) {
        if (model != null) {
            carLogo = model.logo;
            carBrand = model.brand;
            carSeries = model.series;
            carModel = model.model;
            carDescriptionText.setText(model.description);
            if (toast) {
                ToastUtils.showSampleToast(activity, "已更新车辆配置信息");
            }
        }
    }

    // 车标
    private CarLogo carLogo;
    // 品牌
    private CarBrand carBrand;
    // 车系
    private CarSeries carSeries;
    // 车款
    private CarModel carModel;

    /**
     * Each part setter replaces the description with that part's name, so the last setter called
     * decides the text. The other stored parts stay untouched.
     */
    public void setCarLogo(CarLogo carLogo) {
        this.carLogo = carLogo;
        carDescriptionText.setText(carLogo.name);
    }

    public void setCarSeries(CarSeries carSeries) {
        this.carSeries = carSeries;
        carDescriptionText.setText(carSeries.name);
    }

    public void setCarModel(CarModel carModel) {
        this.carModel = carModel;
        carDescriptionText.setText(carModel.name);
    }

    public void setCarBrand(CarBrand carBrand) {
        this.carBrand = carBrand;
        carDescriptionText.setText(carBrand.name);
    }

    /**
     * Accepts plates of 1 to 8 characters and hides the plate keyboard after filling them. An
     * empty or 9-character value is ignored.
     */
    public void setCarNumber(String carNumber) {
        if (carNumber.length() > 0 && carNumber.length() < 9) {
            carNumberView.setPlateNumber(carNumber);
            keyboard.setVisibility(View.GONE);
        }
    }

    /**
     * Also empties the description, so submitBill will not attach modelDetail.
     */
    public void clearCarModel() {
        carLogo = null;
        carBrand = null;
        carSeries = null;
        carModel = null;
        carDescriptionText.setText("");
    }

    /**
     * Stores the source and shows its name. The argument is dereferenced, so it must not be null.
     */
    public void showSourceType(SourceTypeInfo sourceType) {
        this.sourceType = sourceType;
        sourceTypeText.setText(sourceType.name);
    }

    /**
     * Resets the label to the "please choose" text, and no source id is sent afterwards.
     */
    public void clearSourceType() {
        sourceType = null;
        sourceTypeText.setText("请选择");
    }

    /**
     * This setter and the two below are overwritten by the next VIN model lookup, which also
     * clears them when it fails.
     */
    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public void setGuidingPrice(String guidingPrice) {
        this.guidingPrice = guidingPrice;
    }

    /**
     * submitBill reads the remark back from this text view.
     */
    public void setRemark(String remark) {
        remarkText.setText(remark);
    }

    /**
     * Wires the plate view to its keyboard, reads the plate and VIN passed in the intent, and then
     * loads the bill settings.
     */
    private void initCarNumberFromIntent() {
        // 点击车牌某一位时，数字键盘切换到对应位置
        carNumberView.setListener(new CarNumberChangeListener() {
            @Override
            public void onSlotSelected(int index, int total) {
                // Tapping a plate slot switches the plate keyboard to that slot's position.
                focusVinAt(index);
            }
        });
        // The plate keyboard writes its keys into this plate view.
        keyboard.setCarNumberView(carNumberView);
        Intent intent = activity.getIntent();
        // A plate in the intent is filled in and the keyboard is hidden. Without one, the keyboard
        // is shown for typing.
        carNumberArg = intent.getStringExtra("carNumber");
        if (!TextUtils.isEmpty(carNumberArg)) {
            setCarNumber(carNumberArg);
        } else {
            keyboard.setVisibility(View.VISIBLE); // 显示数字键盘
        }
        // A VIN in the intent sets lastVin before the text, so the watcher skips its own query.
        // The host activity's queryCarByVin runs instead, and the host must be a
        // ReceptionCreateCarOwnerAct for the cast to succeed.
        String uniqueId = activity.getIntent().getStringExtra("uniqueId");
        if (!TextUtils.isEmpty(uniqueId)) {
            lastVin = uniqueId;
            vinEdit.setText(uniqueId);
            if (!CarFeatureHelper.hasValidFeature("CAR_INFORMATION")) {
                DialogHelper.showConfirmDialog(activity);
            } else {
                ((ReceptionCreateCarOwnerAct) activity).queryCarByVin(uniqueId);
            }
        }
        // 加载开单设置
        loadBillSetting();
    }

    /**
     * Limits the mileage to 6 characters after trimming.
     */
    private TextWatcher mileageWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // For example, "1234567" is cut to "123456" with the cursor at the end. The setText
            // call fires this watcher again, but 6 characters pass without change.
            String mileage = s.toString().trim();
            if (!TextUtils.isEmpty(mileage) && mileage.length() > 6) {
                ToastUtils.showSampleToast(activity, "进店里程不能超过6位");
                mileageEdit.setText(mileage.substring(0, 6));
                mileageEdit.setSelection(6);
            }
        }
    };
}
