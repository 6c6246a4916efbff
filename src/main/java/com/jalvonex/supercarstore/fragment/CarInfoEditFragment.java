/*
 * Runs a screen for editing one car record. The form is filled either from a detail object passed
 * in the intent or by fetching the record with the intent's car id. That fill step also queries
 * the picture upload settings, and only that query's success builds the picture grid adapter.
 * Custom keyboards handle plate and VIN entry, and a complete new VIN triggers a model lookup that
 * fills the model, vehicle type, fuel type and guiding price in place. Public setters let other
 * code push selections back into the form and its shared fields. Saving validates the plate,
 * uploads any pending pictures, submits the request, then broadcasts the result over EventBus and
 * finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CarModel;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.CarSeries;
import com.jalvonex.supercarstore.model.EditCarRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.NextAnnualSurveyDate;
import com.jalvonex.supercarstore.model.PicBean;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryCarRequest;
import com.jalvonex.supercarstore.model.QueryNextAnnualSurveyDateRequest;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.TotalModelDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.editText.PriceEditText;
import com.jalvonex.supercarstore.view.editText.ScrollEditText;
import com.jalvonex.supercarstore.view.keyboard.CarNumberView;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView2;

import adapter2.PictureUploadAdapter;
import app.task2.CarDetailTask;
import app.task2.CarModelDetailTask;
import app.task2.EditCarTask;
import app.task2.ImageUploader;
import app.task2.NextAnnualSurveyDateTask;
import app.task2.PictureUploadInfoTask;
import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;
import app.util3.CameraPermissionHelper;
import app.util3.CarFeatureHelper;
import app.util3.DateUtils;
import app.util3.DialogHelper;
import app.util3.FileUtils;
import app.util3.ListUtils;
import app.util3.SoftKeyboardUtils;
import listener.CarNumberChangeListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * BaseProgressFragment supplies the layout hook, initView and the progress dialog used around
 * every network task here; the layout rows route their clicks to this class's own onClick.
 */
public class CarInfoEditFragment extends BaseProgressFragment implements OnClickListener{
	private LinearLayout photoLayout;

	private TextView modelNameText;
	private TextView registerDateText;
	private LinearLayout registerDateLayout;
	private LinearLayout insuranceDateLayout;
	private LinearLayout insuranceCompanyLayout;
	private TextView insuranceDateText;
	private TextView insuranceCompanyText;
	private LinearLayout tcInsuranceDateLayout;
	private LinearLayout tcInsuranceCompanyLayout;
	private TextView tcInsuranceDateText;
	private TextView tcInsuranceCompanyText;
	private TextView picTipText;

	private EditText vinEdit;
	private TextView vinRemainText;
	private LinearLayout vinCompleteLayout;
	private LinearLayout vinQueryLayout;
	private EditText engineNumberEdit;
	private ScrollEditText remarkEdit;
	private LinearLayout vehicleTypeLayout;
	private TextView vehicleTypeText;
	private LinearLayout fuelTypeLayout;
	private TextView fuelTypeText;
	private PriceEditText guidingPriceEdit;
	private LinearLayout annualSurveyLayout;
	private TextView annualSurveyText;
	private LinearLayout noticeLayout;
	private TextView nextSurveyText;

	private static final String TAG = CarInfoEditFragment.class.getSimpleName();
	/**
	 * Set from the loaded detail only; saving reads the dates back from the text views, not from
	 * these fields.
	 */
	private String registerDateValue;
	private String insuranceDateValue;
	private LinearLayout rootLayout;
	private ScrollView scrollView;
	private ImageView frontPhotoView;
	private ImageView backPhotoView;
	private CarNumberView carNumberView;
	private KeyBoardView keyboard;
	private KeyBoardView2 vinKeyboard;
	private MessageDialog noticeDialog;//说明弹窗

	private Activity activity;
	
	private PictureUploadAdapter picAdapter;
	private RecyclerView picRecycler;
	/**
	 * Replaced by the loaded detail's list; showPictures takes the type 7, 8 and 9 beans out of it
	 * before adding the remaining pictures to the grid.
	 */
	private ArrayList<PicBean> pictureList = new ArrayList<PicBean>();
	//保险公司
	private State insuranceCompany;
	//交强险保险公司
	private State tcInsuranceCompany;
	private State annualSurveyType;
	private CarInfoDetailResult carInfoDetail;
	private CarInfo carInfo;
	private static final int PICK_REGISTER_DATE = 0;// 初次登记日期
	private static final int PICK_INSURANCE_DATE = 1;// 商业保险日期
	private static final int PICK_TC_INSURANCE_DATE = 2;//交强险日期
	/**
	 * Holds one of the PICK_ constants so the single shared date picker knows which text view its
	 * result belongs to.
	 */
	private int dateTarget;
	private String carNumberValue;
	/**
	 * Last 17-character VIN already handled; onVinTextChanged compares against it so the same VIN
	 * is not looked up twice, and setters assign it before setting the text so programmatic fills
	 * skip the lookup.
	 */
	private String vinValue;
	/**
	 * Assigned when a manual VIN query returns exactly one match or through setLevelId;
	 * saveCarInfo sends it only when non-empty.
	 */
	public String levelId;
	private String vehicleTypeValue;
	private String fuelTypeValue;
	//车型信息
	private CarLogo carLogo;
	private CarBrand carBrand;
	private CarSeries carSeries;
	private CarModel carModel;
	@Override
	protected int getContentView() {
		return R.layout.activity_edit_car;
	}

	@Override
	protected void initView(View view) {
		// Views must be found before listeners are attached and before init fills them, because
		// both steps dereference the view fields.
		activity = getActivity();
		findViews(view);
		setListener();
		init();
	}

	// 初始化键盘
	private void initKeyboards() {
		// Plate entry starts with slot 1 highlighted and the plate keyboard switched to mode 1;
		// later slot taps switch the mode through showKeyboardAt.
		carNumberView.highlightSlot(1);
		// 车牌键盘监听
		carNumberView.setListener(new CarNumberChangeListener() {

			@Override
			public void onSlotSelected(int index, int number) {
				showKeyboardAt(index);
			}

		});
		// Links the plate keyboard to the plate view so its key presses land in the selected slot.
		keyboard.setCarNumberView(carNumberView);
		keyboard.switchMode(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the picture adapter, which is only created once the
		// picture upload settings query has succeeded.
		picAdapter.onActivityResult(requestCode, resultCode, data);
	}
	

	private void init() {
		// Registration lets onEvent receive purchase notices; onDestroy removes it.
		EventBus.getDefault().register(this);
		initKeyboards();
		loadArguments();
	}

	private void loadArguments() {
		// The detail extra wins over the plain CarInfo extra. With neither extra present the form
		// stays empty and no picture grid is ever built.
		carInfoDetail = (CarInfoDetailResult) activity.getIntent().getSerializableExtra("CarInfoDetailResult");
		carInfo = (CarInfo) activity.getIntent().getSerializableExtra("CarInfo");
		if(null != carInfoDetail){
			fillCarInfo(carInfoDetail);
			pictureList = carInfoDetail.pictureList;
		}else if(null != carInfo){
			loadCarInfoById();
		}
	}

	

	/**
	 * 加载车辆信息
	 * */
	private void fillCarInfo(CarInfoDetailResult carInfoDetail) {
		if(null == carInfoDetail){
			return;
		}
		// The list is stored before the asynchronous picture settings query so showPictures sees
		// it when the query returns.
		pictureList = carInfoDetail.pictureList;
		queryPictureUploadType(false);
		if (!TextUtils.isEmpty(carInfoDetail.carNumber)) {
			setCarNumber(carInfoDetail.carNumber);
		}
		carNumberValue = carInfoDetail.carNumber;
		vinValue = carInfoDetail.uniqueId;
		// Because vinValue was assigned first, the text watcher fired by this setText finds the
		// same VIN and starts no model lookup.
		vinEdit.setText(vinValue);
		// Hidden after setText, since the watcher fired by that setText may have made the counter
		// visible.
		vinRemainText.setVisibility(View.GONE);
		engineNumberEdit.setText(carInfoDetail.engineNumber);
		insuranceDateText.setText(carInfoDetail.insuranceValidDate);
		if (null != carInfoDetail.insuranceCompanyOption) {
			insuranceCompanyText.setText(carInfoDetail.insuranceCompanyOption.getDesc());
			insuranceCompany = carInfoDetail.insuranceCompanyOption;
		}
		tcInsuranceDateText.setText(carInfoDetail.tcInsuranceValidDate);
		if (null != carInfoDetail.tcInsuranceCompanyOption) {
			tcInsuranceCompanyText.setText(carInfoDetail.tcInsuranceCompanyOption.getDesc());
			tcInsuranceCompany = carInfoDetail.tcInsuranceCompanyOption;
		}
		if (!TextUtils.isEmpty(carInfoDetail.vehicleType)) {
			vehicleTypeValue = carInfoDetail.vehicleType;
			vehicleTypeText.setText(vehicleTypeValue);
		}
		if (!TextUtils.isEmpty(carInfoDetail.fuelType)) {
			fuelTypeValue = carInfoDetail.fuelType;
			fuelTypeText.setText(fuelTypeValue);
		}
		if (!TextUtils.isEmpty(carInfoDetail.guidingPrice)) {
			guidingPriceEdit.setText(carInfoDetail.guidingPrice);
			// Moves the cursor to the end of the filled price.
			guidingPriceEdit.setSelection(guidingPriceEdit.length());
		}
		if (null != carInfoDetail.annualSurveyCarTypeOption) {
			annualSurveyType = carInfoDetail.annualSurveyCarTypeOption;
			annualSurveyText.setText(carInfoDetail.annualSurveyCarTypeOption.getDesc());
		}else{
			// Without a stored type, a default with value "0" is used so the next-survey query
			// below still has a type to send.
			annualSurveyType = new State();
			annualSurveyType.value = "0";
			annualSurveyType.desc = "非营运微/小型载客车辆";
			annualSurveyText.setText(annualSurveyType.getDesc());
		}

		// A structured model detail is preferred; otherwise the plain type text is only displayed,
		// and the model fields stay unset.
		if (null != carInfoDetail.modelDetail) {
			carLogo = carInfoDetail.modelDetail.logo;
			carBrand = carInfoDetail.modelDetail.brand;
			carSeries = carInfoDetail.modelDetail.series;
			carModel = carInfoDetail.modelDetail.model;
			modelNameText.setText(carInfoDetail.modelDetail.description);
		}else if(!TextUtils.isEmpty(carInfoDetail.type)){
			modelNameText.setText(carInfoDetail.type);
		}
		registerDateText.setText(carInfoDetail.registerDate);
		registerDateValue = carInfoDetail.registerDate;
		insuranceDateValue = carInfoDetail.insuranceValidDate;
		remarkEdit.setText(carInfoDetail.remark);
		// Must follow setting the register date text, because the query reads that text view and
		// returns early when it is empty.
		queryNextAnnualSurveyDate();
	}

	


	/**
	 * Both buttons only dismiss; the cancel button is hidden, and the dialog finishes on back.
	 */
	private void showNoticeDialog() {
		noticeDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

			@Override
			public void onConfirmClick() {
				noticeDialog.dismiss();

			}

			@Override
			public void onCancelClick() {
				noticeDialog.dismiss();

			}

		});
		noticeDialog.setFinishOnBack(true);
		noticeDialog.setTitleText("说明");
		noticeDialog.setMessage(activity.getResources().getString(R.string.notice_car_info));
		noticeDialog.setConfirmText("确定");
		noticeDialog.setCancelText("取消");
		noticeDialog.setCancelVisible(false);
		noticeDialog.show();
	}

	private void setListener() {
		photoLayout.setOnClickListener(this);
		registerDateLayout.setOnClickListener(this);
		insuranceDateLayout.setOnClickListener(this);
		insuranceCompanyLayout.setOnClickListener(this);
		tcInsuranceDateLayout.setOnClickListener(this);
		tcInsuranceCompanyLayout.setOnClickListener(this);
		frontPhotoView.setOnClickListener(this);
		backPhotoView.setOnClickListener(this);
		vinEdit.setOnFocusChangeListener(focusListener);
		vinEdit.setOnClickListener(clickListener);
		vinEdit.addTextChangedListener(textWatcher);
		vinKeyboard.setKeyListener(keyPressListener);
		vinQueryLayout.setOnClickListener(this);
		engineNumberEdit.setOnFocusChangeListener(focusListener);
		engineNumberEdit.setOnClickListener(clickListener);
		vehicleTypeLayout.setOnClickListener(this);
		fuelTypeLayout.setOnClickListener(this);
		annualSurveyLayout.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View view) {
		// Every click on a form row first hides both custom keyboards so they don't cover the next
		// screen or dialog.
		hideKeyboards();
		switch (view.getId()) {
			case R.id.ll_other_photo:
				ActivityNavigator.openSelectCarType(activity);
				break;
			case R.id.ll_register_date:
				// Each date row seeds the picker with the date already shown and records in
				// dateTarget which row the picked date goes back to.
				String showDate = registerDateText.getText().toString();
				dateTarget = PICK_REGISTER_DATE;
				showDatePicker(showDate);
				break;
			case R.id.ll_insurance_date:
				showDate = insuranceDateText.getText().toString();
				dateTarget = PICK_INSURANCE_DATE;
				showDatePicker(showDate);
				break;
			case R.id.ll_insurance_company:
				// The commercial and compulsory insurance rows open the same screen, differing
				// only in the integer argument, 0 here and 1 below.
				ActivityNavigator.openAddInsuranceCompany(activity, 0);
				break;
			case R.id.ll_tc_insurance_date:
				showDate = tcInsuranceDateText.getText().toString();
				dateTarget = PICK_TC_INSURANCE_DATE;
				showDatePicker(showDate);
				break;
			case R.id.ll_tc_insurance_company:
				ActivityNavigator.openAddInsuranceCompany(activity, 1);
				break;
			case R.id.iv_frontPhoto:
				//调用车牌识别摄像头
				CameraPermissionHelper.startPlateScan(activity, false);
				break;
			case R.id.iv_backPhoto:
				//调用Vin码识别摄像头
				CameraPermissionHelper.startVinScan(activity, false);
				break;
			case R.id.ll_vehicle_type:
				// The current value is passed along so the list screen receives the present
				// choice.
				ActivityNavigator.openSelectVehicleTypeList(activity, vehicleTypeValue);
				break;
			case R.id.ll_fuel_type:
				ActivityNavigator.openSelectFuelTypeList(activity, fuelTypeValue);
				break;
			case R.id.ll_annual_type:
				ActivityNavigator.openAnnualSurveyCarTypeList(activity, annualSurveyType);
				break;
			case R.id.ll_notice_1:
				showNoticeDialog();
				break;
			case R.id.ll_vin_query:
				//控制查询权限
				boolean hasValidFeature = CarFeatureHelper.hasValidFeature("CAR_INFORMATION");
				if (!hasValidFeature) {
					DialogHelper.showConfirmDialog(activity);
					return;
				}
				onVinQueryClick();
				break;
		default:
			break;
		}
	}

	/**
	 * Manual VIN query: unlike queryModelByVin, it navigates to a detail screen (one match) or a
	 * list screen (several) instead of filling the form in place.
	 */
	private void onVinQueryClick() {
		String vinCode = vinEdit.getText().toString();
		if (TextUtils.isEmpty(vinCode)) {
			Toast.makeText(activity, "请输入车架号", Toast.LENGTH_SHORT).show();
			return;
		} else if (!TextUtils.isEmpty(vinCode) && vinCode.length() != 17) {
			Toast.makeText(activity, "请输入正确的车架号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The query row stays disabled until one second after the response arrives, so repeated
		// taps cannot start overlapping queries.
		vinQueryLayout.setClickable(false);
		QueryCarRequest request = new QueryCarRequest();
		request.vinCode = vinCode;
		CarModelDetailTask task = new CarModelDetailTask(activity, new TaskListener<ResponseResult<CarModelDetailListResult>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... msg) {
			}

			@Override
			public void onPostExecute(ResponseResult<CarModelDetailListResult> result) {
				dismissProgressDialog();
				boolean isSuccess = false;
				String toastMsg = activity.getString(R.string.notice_network_unavailable);
				if (null != result) {
					toastMsg = result.msg;
					if (result.success) {
						isSuccess = true;
						toastMsg = activity.getString(R.string.notice_query_car_success);
						CarModelDetailListResult resultObj = result.resultObject;
						if (null != resultObj) {
							List<TotalModelDetail> modelDetailList = resultObj.vehicleList;
							if (null != modelDetailList && modelDetailList.size() > 0) {
								// A single match also records its levelId, which a later save
								// sends; with several matches the list screen receives the whole
								// result object.
								if (modelDetailList.size() == 1) {
									TotalModelDetail modelDetail = modelDetailList.get(0);
									levelId = modelDetail.levelId;
									ActivityNavigator.openCarModelDetail(activity, vinCode, modelDetail);
								} else {
									ActivityNavigator.openCarModelDetailList(activity, vinCode, result.resultObject);
								}
							} else {
								// An empty or missing vehicle list counts as failure, so a toast
								// is shown instead of navigating.
								isSuccess = false;
							}
						} else {
							isSuccess = false;
						}
					}
				}
				if (!isSuccess) {
					Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
				}
				//避免频繁点击
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						vinQueryLayout.setClickable(true);
					}
				}, 1000);
			}

		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Requires both a register date in the text view and a survey type; otherwise nothing is sent.
	 * Only a successful response with a non-empty date updates the label, and failures leave the
	 * label unchanged without a toast.
	 */
	private void queryNextAnnualSurveyDate() {
		QueryNextAnnualSurveyDateRequest request = new QueryNextAnnualSurveyDateRequest();
		String registerDate = registerDateText.getText().toString();
		if (TextUtils.isEmpty(registerDate)) {
			return;
		}
		if (null == annualSurveyType) {
			return;
		}
		request.registerDate = registerDate;
		request.annualSurveyCarType = annualSurveyType.getValue();
		NextAnnualSurveyDateTask task = new NextAnnualSurveyDateTask(activity, new TaskListener<ResponseResult<NextAnnualSurveyDate>>() {

			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(String... msg) {
			}

			@Override
			public void onPostExecute(ResponseResult<NextAnnualSurveyDate> result) {
				String toastMsg = activity.getString(R.string.notice_network_unavailable);
				if (null != result) {
					toastMsg = result.msg;
					if (result.success) {
						NextAnnualSurveyDate resultObj = result.resultObject;
						if (null != resultObj && !TextUtils.isEmpty(resultObj.nextAnnualSurveyDate)) {
							nextSurveyText.setText("下次年审日期：" + result.resultObject.nextAnnualSurveyDate);
						}
					}
				}
			}

		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Fires for programmatic setText calls as well, including every key press from the custom VIN
	 * keyboard, which rebuilds the whole text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			onVinTextChanged();
		}
	};

	/**
	 * Keeps the remaining-count label and the complete marker in step with the VIN length. For
	 * example 12 characters shows "还剩5位" and hides the marker, while 17 hides the counter and
	 * shows the marker. Text longer than 17 skips this display update.
	 */
	private void onVinTextChanged() {
		String vinCode = vinEdit.getText().toString();
		if (vinCode.length() <= 17) {
			// The custom keyboard replaces the whole text, so the cursor is moved back to the end
			// after each change.
			vinEdit.setSelection(vinCode.length());
			int remain = 17 - vinCode.length();
			if (remain == 0) {
				vinRemainText.setText("还剩" + remain + "位");
				vinRemainText.setVisibility(View.GONE);
				vinCompleteLayout.setVisibility(View.VISIBLE);
			} else {
				vinRemainText.setText("还剩" + remain + "位");
				vinRemainText.setVisibility(View.VISIBLE);
				vinCompleteLayout.setVisibility(View.GONE);
			}
		}
		// A lookup runs only when a full 17-character VIN differs from vinValue; vinValue is
		// updated after the call so the same VIN does not query again.
		if (vinCode.length() == 17 && !vinCode.equals(vinValue)) {
			queryModelByVin(vinCode);
			vinValue = vinCode;
		} else if(vinCode.length() == 17) {
			vinValue = vinCode;
		}
	}

	/**
	 * Tapping the VIN field shows the VIN keyboard even when the field already has focus; tapping
	 * the engine number field hides the custom keyboards so the system keyboard can be used.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.et_number_six_one:
				showVinKeyboard();
				break;
			case R.id.et_engine_number:
				hideKeyboards();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Focus gain does the same as a tap, covering focus that arrives without a click.
	 */
	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				switch (v.getId()) {
				case R.id.et_number_six_one:
					showVinKeyboard();
					break;
				case R.id.et_engine_number:
					hideKeyboards();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 显示vin输入键盘
	 */
	private void showVinKeyboard() {
		// 禁止弹出系统软键盘
		SoftKeyboardUtils.disableSoftInput(vinEdit);
		vinKeyboard.setVisibility(View.VISIBLE);
		int textLength = vinEdit.getText().length();
		// The remaining-count label is shown only while fewer than 17 characters are entered.
		if (textLength < 17) {
			vinRemainText.setVisibility(View.VISIBLE);
		} else {
			vinRemainText.setVisibility(View.GONE);
		}
		// Only one input method is visible at a time: the plate keyboard and the system keyboard
		// are closed.
		keyboard.setVisibility(View.GONE);
		SoftKeyboardUtils.hideKeyboard(engineNumberEdit, activity);
	}

	private void hideVinKeyboard() {
		vinRemainText.setVisibility(View.GONE);
		// Clearing focus lets the next tap on the field fire the focus listener again.
		vinEdit.clearFocus();
		vinKeyboard.setVisibility(View.GONE);
	}

	private void hideKeyboards() {
		hideVinKeyboard();
		keyboard.setVisibility(View.GONE);
	}

	/**
	 * 车牌输入位置变化时显示车牌键盘
	 * */
	private void showKeyboardAt(int cursorIndex) {
		// The plate keyboard switches its mode to the selected slot index, and the VIN keyboard
		// and system keyboard are closed.
		keyboard.requestFocus();
		keyboard.switchMode(cursorIndex);
		hideVinKeyboard();
		SoftKeyboardUtils.hideKeyboard(engineNumberEdit, activity);
	}

	private KeyBoardView2.KeyPressListener keyPressListener = new KeyBoardView2.KeyPressListener() {

		@Override
		public void onKeyPressed(String keyName) {
			String vin = vinEdit.getText().toString();
			// Keys are ignored once 17 characters are present; for example at length 17, 17 + 1 >
			// 17, so the text stays unchanged.
			if (vin.length() + 1 <= 17) {
				vin += keyName;
				vinEdit.setText(vin);
			}
		}

		@Override
		public void onDelete() {
			String vin = vinEdit.getText().toString();
			// Deleting from an empty VIN does nothing, since -1 fails the check.
			if ((vin.length() - 1) >= 0) {
				vin = vin.substring(0, vin.length() - 1);
				vinEdit.setText(vin);
			}
		}
	};

	private void findViews(View v) {
		rootLayout = (LinearLayout) v.findViewById(com.netease.nim.uikit.R.id.ll_root);
		frontPhotoView = (ImageView) v.findViewById(R.id.iv_frontPhoto);
		carNumberView = (CarNumberView) v.findViewById(R.id.number_view_car);
		keyboard = (KeyBoardView) v.findViewById(R.id.keyboard);
		backPhotoView = (ImageView) v.findViewById(R.id.iv_backPhoto);
		vinEdit = (EditText) v.findViewById(R.id.et_number_six_one);
		vinKeyboard = (KeyBoardView2) v.findViewById(R.id.keyboard_vin);
		vinRemainText = (TextView) v.findViewById(R.id.tv_number);
		vinCompleteLayout = (LinearLayout) v.findViewById(R.id.ll_vin_complete);
		vinQueryLayout = (LinearLayout) v.findViewById(R.id.ll_vin_query);
		photoLayout = (LinearLayout) v.findViewById(R.id.ll_other_photo);
		modelNameText = (TextView) v.findViewById(R.id.tv_model_name);
		registerDateText = (TextView) v.findViewById(R.id.tv_register_date);
		registerDateLayout = (LinearLayout) v.findViewById(R.id.ll_register_date);
		insuranceDateText = (TextView) v.findViewById(R.id.tv_insurance_date);
		insuranceDateLayout = (LinearLayout) v.findViewById(R.id.ll_insurance_date);
		insuranceCompanyText = (TextView) v.findViewById(R.id.tv_insurance_company);
		insuranceCompanyLayout = (LinearLayout) v.findViewById(R.id.ll_insurance_company);
		tcInsuranceDateText = (TextView) v.findViewById(R.id.tv_tc_insurance_date);
		tcInsuranceDateLayout = (LinearLayout) v.findViewById(R.id.ll_tc_insurance_date);
		tcInsuranceCompanyText = (TextView) v.findViewById(R.id.tv_tc_insurance_company);
		tcInsuranceCompanyLayout = (LinearLayout) v.findViewById(R.id.ll_tc_insurance_company);
		engineNumberEdit = (EditText) v.findViewById(R.id.et_engine_number);
		remarkEdit = (ScrollEditText) v.findViewById(R.id.et_remark);
		picRecycler = (RecyclerView) v.findViewById(R.id.recycler_pic);
		picTipText = (TextView) v.findViewById(R.id.tv_pic_tip);
		vehicleTypeLayout = (LinearLayout) v.findViewById(R.id.ll_vehicle_type);
		vehicleTypeText = (TextView) v.findViewById(R.id.tv_vehicle_type);
		fuelTypeLayout = (LinearLayout) v.findViewById(R.id.ll_fuel_type);
		fuelTypeText = (TextView) v.findViewById(R.id.tv_fuel_type);
		guidingPriceEdit = (PriceEditText) v.findViewById(R.id.et_guiding_price);
		annualSurveyLayout = (LinearLayout) v.findViewById(R.id.ll_annual_type);
		annualSurveyText = (TextView) v.findViewById(R.id.tv_annual_type);
		noticeLayout = (LinearLayout) v.findViewById(R.id.ll_notice_1);
		nextSurveyText = (TextView) v.findViewById(R.id.tv_next_survey_date);
		scrollView = (ScrollView) v.findViewById(cn.udesk.R.id.scrollView);
	}

	/**
	 * 保存车辆信息
	 * */
	
	public void saveCarInfo() {
		// The plate must be 7 or 8 characters long, while setCarNumber accepts anything from 1 to
		// 8.
		String carNumber = carNumberView.getPlateNumber();
		if (TextUtils.isEmpty(carNumber)){
			Toast.makeText(activity, "请输入车牌号", Toast.LENGTH_SHORT).show();
			return;
		}
		carNumber.equals(carNumberValue);
		if(carNumber.length() != 7 && carNumber.length() != 8){
			Toast.makeText(activity, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
			return;
		}
		String vinCode = vinEdit.getText().toString();
		String registerDate = registerDateText.getText().toString();
		String insuranceDate = insuranceDateText.getText().toString();
		String tcInsuranceDate = tcInsuranceDateText.getText().toString();
		String engineNumber = engineNumberEdit.getText().toString();
		EditCarRequest request = new EditCarRequest();
		if (!TextUtils.isEmpty(levelId)) {
			request.levelId = levelId;
		}
		// The car id comes from the detail object if present, else from the CarInfo extra; with
		// neither it stays unset.
		if (null != carInfoDetail) {
			request.carId = carInfoDetail.carId;
		} else if (null != carInfo) {
			request.carId = carInfo.carId;
		}
		request.carNumber = carNumber;
		request.uniqueId = vinCode;
		request.insuranceValidDate = insuranceDate;
		request.tcInsuranceValidDate = tcInsuranceDate;
		request.carNumber = carNumber;
		request.engineNumber = engineNumber;
		request.registerDate = registerDate;
		request.remark = remarkEdit.getText().toString();
		// A model detail is always sent, built from the current model fields even when some are
		// null; its description is whatever the model label shows.
		ModelDetail modelDetail = new ModelDetail();
		modelDetail.logo = carLogo;
		modelDetail.brand = carBrand;
		modelDetail.series = carSeries;
		modelDetail.model = carModel;
		modelDetail.description = modelNameText.getText().toString();
		request.modelDetail = modelDetail;
		if (null != insuranceCompany) {
			request.insuranceCompany = insuranceCompany.getValue();
		}
		if (null != tcInsuranceCompany) {
			request.tcInsuranceCompany = tcInsuranceCompany.getValue();
		}
		// Vehicle type, fuel type and price are read from the views, so a VIN lookup or picker
		// result shown there is what gets saved.
		request.vehicleType = vehicleTypeText.getText().toString();
		request.fuelType = fuelTypeText.getText().toString();
		request.guidingPrice = guidingPriceEdit.getText().toString();
		if (null != annualSurveyType) {
			request.annualSurveyCarType = annualSurveyType.getValue();
		}
		// If the picture grid was never built, saving stops here without a message and nothing is
		// submitted.
		if (picAdapter == null) {
			return;
		}
		// 获取未上传的图片路径
		ArrayList<String> unUploadPaths = picAdapter.getUnuploadedPaths();
		// Submission waits for uploads: local paths are uploaded first, and only their URLs end up
		// in the request's picture list.
		if (ListUtils.isEmpty(unUploadPaths)) {
			// 全部已上传完成，关联URL提交
			request.pictureList = picAdapter.getUploadedBeans();
			submitEditCar(request);
		} else {
			// 有需要上传的图片，先上传并关联URL再提交
			uploadPicsThenSubmit(request, unUploadPaths);
		}
	}

	/** 上传图片，成功后提交车辆信息 */
	private void uploadPicsThenSubmit(final EditCarRequest request, ArrayList<String> paths) {
		// On upload failure only a toast is shown; the request is not submitted, and the user must
		// save again.
		ImageUploader uploader = new ImageUploader(activity, paths, new ImageUploader.UploadCallback() {

			@Override
			public void onSuccess(ArrayList<String> uploadedUrls) {
				// The adapter maps the returned URLs onto its pending pictures before the uploaded
				// beans are collected into the request.
				picAdapter.setUploadedUrls(uploadedUrls);
				request.pictureList = picAdapter.getUploadedBeans();
				submitEditCar(request);
			}

			@Override
			public void onFail() {
				Toast.makeText(activity, activity.getResources().getString(R.string.fail_picture_upload), Toast.LENGTH_SHORT).show();
			}
		});
		uploader.start();
	}
	/**
	 * 根据车架号查询车型信息
	 * */
	private void queryModelByVin(final String vinCode) {
		QueryCarRequest request = new QueryCarRequest();
		request.vinCode = vinCode;
		CarModelDetailTask task = new CarModelDetailTask(activity, new TaskListener<ResponseResult<CarModelDetailListResult>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... msg) {
			}

			@Override
			public void onPostExecute(ResponseResult<CarModelDetailListResult> result) {
				dismissProgressDialog();
				boolean isSuccess = false;
				String toastMsg = activity.getString(R.string.notice_network_unavailable);
				if (null != result) {
					toastMsg = result.msg;
					if (result.success) {
						isSuccess = true;
						toastMsg = activity.getString(R.string.notice_query_car_success);
						CarModelDetailListResult resultObj = result.resultObject;
						if (null != resultObj) {
							List<TotalModelDetail> modelDetailList = resultObj.vehicleList;
							if(null != modelDetailList && modelDetailList.size() > 0){
								
									// The first match is always applied; for example with three
									// matches the "more details" toast shows and the first one's
									// model, vehicle type, fuel type and price still fill the
									// form.
									TotalModelDetail modelDetail = modelDetailList.get(0);
									if(modelDetailList.size() == 1){
										Toast.makeText(activity, "输入的车架号已匹配到唯一的配置信息", Toast.LENGTH_SHORT).show();
									}else if(modelDetailList.size() > 1){
										Toast.makeText(activity, R.string.car_more_detail, Toast.LENGTH_SHORT).show();
									}
									// Passes false because a match toast was already shown above.
									applyModelDetail(modelDetail.modelDetail,false);
									setVehicleType(modelDetail.vehicleType);
									setFuelType(modelDetail.fuelJetType);
									setGuidingPrice(modelDetail.guidingPrice);
								 
							}else{
								Toast.makeText(activity, "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们", Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(activity, "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们", Toast.LENGTH_SHORT).show();
						}
					}
				}
				if (!isSuccess) {
					Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
				}
			}

		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * 打开日期选择器
	 */
	private void showDatePicker(String showDate) {
		// Seeded with the text currently shown in the target row; cyclic wheels and
		// cancel-on-outside are enabled.
		final DatePickerDialog picker = new DatePickerDialog(activity, showDate);
		picker.setCyclic(true);

		picker.setCancelable(true);
		picker.setOnPickListener(new PickerListener() {

			@Override
			public void onPicked(String dateTime) {
				// The picked value is parsed to minute precision and written back as a
				// slash-formatted date; a new register date also re-queries the next survey date.
				Date myDate = DateUtils.parseDateMinute(dateTime);
				if (dateTarget == PICK_REGISTER_DATE) {
					registerDateText.setText(DateUtils.formatSlashDate(myDate));
					queryNextAnnualSurveyDate();
				} else if (dateTarget == PICK_INSURANCE_DATE) {
					insuranceDateText.setText(DateUtils.formatSlashDate(myDate));
				}else if (dateTarget == PICK_TC_INSURANCE_DATE) {
					tcInsuranceDateText.setText(DateUtils.formatSlashDate(myDate));
				}
				picker.dismiss();
			}

			@Override
			public void onCancel() {
				picker.dismiss();
			}
		});
		picker.show();
	}

	/**
	 * Builds the picture grid items, the quota tip text and the adapter. Existing pictures are
	 * ordered with the type 7, 8 and 9 slots first, each taken from the list or created empty,
	 * followed by the rest; with no pictures, three empty slots are used.
	 */
	private void showPictures(PictureUploadTypeResult result) {
		List<Object> itemList = new ArrayList<Object>();
		if (!ListUtils.isEmpty(pictureList)) {//已有图片列表时，逐个取出7、8、9类型对应的bean（没有则生成），再补上其余图片
			addPlaceholderPic(7, itemList);
			addPlaceholderPic(8, itemList);
			addPlaceholderPic(9, itemList);
			itemList.addAll(pictureList);
		} else {//如果没有列表，则生成默认的3个placeholder bean插入到itemList
			itemList.addAll(createDefaultPics());
		}
		int totalNum = 0;
		// Paid slots count only with an active, unexpired VIP feature; for example freeNum 3 and
		// payNum 6 give 9 when active and 3 otherwise.
		if(result.hasVipFeature && result.unExpired){
			totalNum = result.freeNum + result.payNum;
		}else{
			totalNum = result.freeNum;
		}
		// With && binding tighter than ||, the "over" tip shows either without VIP when vipFeature
		// is not -2, or with expired VIP; it always quotes free plus paid.
		if(!result.hasVipFeature && result.vipFeature != -2 || result.hasVipFeature && !result.unExpired){
			picTipText.setText(getResources().getString(R.string.add_pic_over,result.freeNum + result.payNum));
		} else{
			picTipText.setText(getResources().getString(R.string.add_pic_more,totalNum));
		}
		
		// Four columns; the same layout manager is handed to the adapter and the RecyclerView.
		GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
		picAdapter = new PictureUploadAdapter(itemList, activity, result, layoutManager,1);
		picRecycler.setLayoutManager(layoutManager);
		picRecycler.setAdapter(picAdapter);
		// An add button is appended while the picture count is below free plus paid slots.
		if(picAdapter.getPictureCount() < (result.freeNum + result.payNum) || itemList.size() == 0){
			picAdapter.addPlusItem("str_item_add_pic");
		}
	}
	/**
	 * 查询图片上传配置
	 * @param refresh 为 true 时只更新已有适配器，否则生成图片列表
	 * */
	private void queryPictureUploadType(final boolean refresh) {
		PictureUploadInfoTask task = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... msg) {
			}

			@Override
			public void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {
				dismissProgressDialog();
				boolean isSuccess = false;
				String tipMsg = activity.getString(R.string.notice_network_unavailable);
				if (null != result) {
					tipMsg = result.msg;
					if (result.success) {
						isSuccess = true;
						if (null != result.resultObject) {
							if (refresh) {
								if(null != picAdapter){
									picAdapter.updateUploadType(result.resultObject);
								}
							} else {
								showPictures(result.resultObject);
							}
						}

					}
				}
				if (!isSuccess) {
					showReloadDialog(refresh);
				}
			}

		});
		QueryPictureUploadTypeRequest request = new QueryPictureUploadTypeRequest();
		// Type 1 is the upload category this screen requests settings for.
		request.pictureUploadType = 1;
		task.setRequest(request);
		task.execute();
	}

	/* 查询失败则提示重新加载 */
	private void showReloadDialog(final boolean refresh) {
		// Confirm retries the query; cancel leaves the grid as it is, and a first-time failure
		// leaves no adapter, so saving will stop early.
		MessageDialog loadDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

			@Override
			public void onConfirmClick() {
				queryPictureUploadType(refresh);
			}

			@Override
			public void onCancelClick() {
			}
		});
		loadDialog.setTitleText("提示");
		loadDialog.setMessage(activity.getResources().getString(R.string.notice_picture_check_info_load_fail));
		loadDialog.setConfirmText("重新加载");
		loadDialog.setCancelText("取消");
		loadDialog.show();
	}

	/**
	 * Three empty beans of types 7, 8 and 9, in that order, used when the car has no pictures yet.
	 */
	private List<PicBean> createDefaultPics() {
		List<PicBean> itemList = new ArrayList<PicBean>();
		PicBean frontIdBean = new PicBean();
		frontIdBean.type = 7;
		itemList.add(frontIdBean);

		PicBean backIdBean = new PicBean();
		backIdBean.type = 8;
		itemList.add(backIdBean);

		PicBean licenseBean = new PicBean();
		licenseBean.type = 9;
		itemList.add(licenseBean);
		return itemList;
	}
	
	/**
	 * Moves the first bean of the given type from pictureList to itemList, so the later addAll
	 * does not add it twice, or adds an empty bean of that type when none exists. The method
	 * returns right after remove, so iteration ends before the modified list is iterated again.
	 */
	private void addPlaceholderPic(int type, List<Object> itemList) {
		for (PicBean pictureBean : pictureList) {
			if (pictureBean.type == type) {
				pictureList.remove(pictureBean);
				itemList.add(pictureBean);
				return;
			}
		}
		PicBean licenseBean = new PicBean();
		licenseBean.type = type;
		itemList.add(licenseBean);
	}
	/**
	 * On success the refresh message carrying the saved detail is posted before the activity
	 * finishes, then the temporary picture directory is cleared; on failure only a toast is shown
	 * and the screen stays open.
	 */
	private void submitEditCar(EditCarRequest request) {
		EditCarTask task = new EditCarTask(activity, new TaskListener<ResponseResult<CarInfoDetailResult>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... msg) {
			}

			@Override
			public void onPostExecute(ResponseResult<CarInfoDetailResult> result) {
				dismissProgressDialog();
				boolean isSuccess = false;
				String tipMsg = activity.getString(R.string.notice_network_unavailable);
				if (null != result) {
					tipMsg = result.msg;
					if (result.success) {
						isSuccess = true;
						EventMessage msg = new EventMessage();
						msg.setAction("refresh_client_info_action");
						msg.putObject("CarInfoDetailResult", result.resultObject);
						EventBus.getDefault().post(msg);
						activity.finish();
						FileUtils.clearDirectory(FileUtils.picTempDir);
					}
				}
				if (!isSuccess) {
					Toast.makeText(activity, tipMsg, Toast.LENGTH_SHORT).show();
				}
			}

		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Used when only a car id was passed; no progress dialog is shown, and success runs the full
	 * fill, which also starts the picture settings query.
	 */
	private void loadCarInfoById() {
		new CarDetailTask(activity, new TaskListener<ResponseResult<CarInfoDetailResult>>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onProgressUpdate(String... msg) {
			}

			@Override
			public void onPostExecute(ResponseResult<CarInfoDetailResult> result) {
				boolean isSuccess = false;
				String tipMsg = activity.getString(R.string.notice_network_unavailable);
				if (null != result) {
					tipMsg = result.msg;
					if (result.success) {
						isSuccess = true;
						fillCarInfo(result.resultObject);
					}
				}
				if (!isSuccess) {
					Toast.makeText(activity, tipMsg, Toast.LENGTH_SHORT).show();
				}
			}

		}).execute(carInfo.carId);
	}
	/**
	 * Accepts plates of 1 to 8 characters; an empty or longer value shows an error toast and
	 * leaves the plate view unchanged.
	 */
	public void setCarNumber(String plateNumber) {
		if(plateNumber.length() > 0 && plateNumber.length() < 9){
			carNumberView.setPlateNumber(plateNumber);
		}else{
			Toast.makeText(activity, "车牌号异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置车牌号并隐藏车牌键盘
	 * */
	public void setCarNumberText(String plateNumber) {
		if(plateNumber.length() > 0 && plateNumber.length() < 9){
			carNumberView.setPlateNumber(plateNumber);
			keyboard.setVisibility(View.GONE);
		}
	}
	  /**
	     * 设置保险公司
	     * @param company 保险公司
	     * */
		public void setInsuranceCompany(State company) {
			this.insuranceCompany = company;
			insuranceCompanyText.setText(company.getDesc());
		}
		/**
		 * 设置交强险保险公司
		 * @param company 保险公司
		 * */
		public void setTcInsuranceCompany(State company) {
			this.tcInsuranceCompany = company;
			tcInsuranceCompanyText.setText(company.getDesc());
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Guarded so onDestroy does not unregister a fragment that init never registered.
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		}

		/**
		 * 接收eventbus消息
		 * */
		
		@Subscribe(threadMode = ThreadMode.MainThread)
		public void onEvent(EventMessage msg) {
			// Only this action is handled; it refreshes the upload settings of the existing
			// adapter so a new purchase can raise the picture quota.
			if ("vip_feature_bought_success".equals(msg.getAction())) {
				queryPictureUploadType(true);
			} 
		}
		/**
		 * 设置年审车类型
		 * @param annualSurveyType 年审车型
		 * */
		public void setAnnualSurveyType(State annualSurveyType) {
			this.annualSurveyType = annualSurveyType;
			annualSurveyText.setText(annualSurveyType.getDesc());
			queryNextAnnualSurveyDate();
		}

		/**
		 * 设置车辆类型
		 * @param vehicleType 车辆类型
		 * */
		public void setVehicleType(String vehicleType) {
			this.vehicleTypeValue = vehicleType;
			vehicleTypeText.setText(vehicleType);
		}
		/**
		 * 设置燃油类型
		 * @param fuelType 燃油类型
		 * */
		public void setFuelType(String fuelType) {
			this.fuelTypeValue = fuelType;
			fuelTypeText.setText(fuelType);
		}
		/**
		 * 设置车架号
		 * @param vinCode 车架号
		 * */
		public void setVinCode(String vinCode) {
			this.vinValue = vinCode;
			vinEdit.setText(vinCode);
		}
		/**
		 * Picking a logo whose id differs from the current one clears brand, series and model
		 * first; the same logo keeps them. The label then shows only the logo name.
		 */
		public void setCarLogo(CarLogo carLogo) {
			if(null != carLogo){
				if(null != this.carLogo && !carLogo.id.equals(this.carLogo.id)){
					clearModelDetail();
				}
			}
			this.carLogo = carLogo;
			modelNameText.setText(carLogo.name);
		}
		/**
		 * Each level setter overwrites the label with its own name, so the label, later saved as
		 * the description, reflects the last level picked.
		 */
		public void setCarBrand(CarBrand carBrand) {
			this.carBrand = carBrand;
			modelNameText.setText(carBrand.name);
		}
		public void setCarSeries(CarSeries carSeries) {
			this.carSeries = carSeries;
			modelNameText.setText(carSeries.name);
		}
		public void setCarModel(CarModel carModel) {
			this.carModel = carModel;
			modelNameText.setText(carModel.name);
		}

		/**
		 * 设置指导价
		 * @param price 指导价
		 * */
		public void setGuidingPrice(String price) {
			guidingPriceEdit.setText(price);
		}

		/**
		 * 设置车型信息
		 * @param modelDetail 车型配置
		 * @param showToast 是否显示提示
		 * */
		public void applyModelDetail(ModelDetail modelDetail,boolean showToast){
			if (null != modelDetail) {
				carLogo = modelDetail.logo;
				carBrand = modelDetail.brand;
				carSeries = modelDetail.series;
				carModel = modelDetail.model;
				modelNameText.setText(modelDetail.description);
				if(showToast){
					ToastUtils.showSampleToast(activity,"已更新车辆配置信息");
				}
			}
		}

		/**
		 * 设置关联车型
		 * */
		public void setLevelId(String levelId) {
			this.levelId = levelId;
		}

		/**
		 * Called when a different logo is picked so brand, series and model from the old logo are
		 * not saved with the new one.
		 */
		public void clearModelDetail() {
			carLogo = null;
			carBrand = null;
			carSeries = null;
			carModel = null;
			modelNameText.setText("");
		}
}
