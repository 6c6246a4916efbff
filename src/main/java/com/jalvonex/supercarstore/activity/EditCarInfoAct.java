/*
 * Hosts the car info edit fragment with a throttled "保存" button and feeds the fragment from two
 * sources: picker results in onActivityResult, chosen by request code, and EventBus messages in
 * onEventMainThread, chosen by action string. A returned VIN is set on the fragment and then
 * either shows a confirm dialog or, when the "CAR_INFORMATION" feature is valid, runs
 * CarModelDetailTask and applies the first matching vehicle. The activity registers on EventBus in
 * onCreate. onDestroy clears app.states and the fragment's model detail, then unregisters. The
 * activity and app fields are set in initView, and the VIN query and onDestroy read them.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.fragment.CarInfoEditFragment;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CarModel;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.CarSeries;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.QueryCarRequest;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.TotalModelDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import app.task2.CarModelDetailTask;

import app.util3.CarFeatureHelper;
import app.util3.ClickThrottle;
import app.util3.DialogHelper;

public class EditCarInfoAct extends TitleWithLeftIconFragAct {
	private CarInfoEditFragment carInfoFragment = new CarInfoEditFragment();
	private Activity activity;
	/**
	 * Application object whose states field is cleared when this screen is destroyed.
	 */
	private ScsApplication app;

	private void addSaveButton(){
		LinearLayout rightAction = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.title_action_right_text, null);
		TextView actionName = (TextView) rightAction.findViewById(R.id.title_action_name);
		actionName.setText("保存");
		actionName.setVisibility(View.VISIBLE);
		// Taps that ClickThrottle reports as rapid are ignored, so a fast double tap does not
		// start saveCarInfo twice from this button.
		actionName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickThrottle.isRapidClick()) {
					getCarInfoFragment().saveCarInfo();
				}
			}
		});
		setSlotView(rightAction, 0, true);
	}

	/**
	 * Runs asynchronously: the progress dialog opens in onPreExecute and closes at the start of
	 * onPostExecute whatever the outcome.
	 */
	private void queryCarModel(String vinCode) {
		QueryCarRequest request = new QueryCarRequest();
		request.vinCode = vinCode;
		CarModelDetailTask carModelDetailTask = new CarModelDetailTask(activity, new TaskListener<ResponseResult<CarModelDetailListResult>>() {
			@Override
			public void onPreExecute() {
				EditCarInfoAct.this.showProgressDialog();
			}
			@Override
			public void onProgressUpdate(String... values) {
			}
			@Override
			public void onPostExecute(ResponseResult<CarModelDetailListResult> result) {
				EditCarInfoAct.this.dismissProgressDialog();
				// doMsg starts as the network error text, is replaced by the server msg for any
				// non-null result, and by the success text on success. Only failures toast it: a
				// null result shows the network error, and success=false shows result.msg.
				boolean doSuccess = false;
				String doMsg = getActivity().getString(R.string.network_error_retry);
				if (result != null) {
					doMsg = result.msg;
					if (result.success) {
						doSuccess = true;
						doMsg = getActivity().getString(R.string.msg_success);
						if (result.resultObject != null) {
							List<TotalModelDetail> vehicleList = result.resultObject.vehicleList;
							if (vehicleList != null && vehicleList.size() > 0) {
								// One match or several, the first entry is applied; with several,
								// the toast tells the user other configurations exist.
								if (vehicleList.size() == 1) {
									Toast.makeText(getActivity(),"输入的车架号已匹配到唯一的配置信息",Toast.LENGTH_SHORT).show();
								} else if (vehicleList.size() > 1) {
									Toast.makeText(getActivity(),R.string.vincode_querycars,Toast.LENGTH_SHORT).show();
								}
								TotalModelDetail modelDetail = vehicleList.get(0);
								// Passes false here, whereas the picker event path passes true for
								// the same call.
								getCarInfoFragment().applyModelDetail(modelDetail.modelDetail,false);
								getCarInfoFragment().setVehicleType(modelDetail.vehicleType);
								getCarInfoFragment().setFuelType(modelDetail.fuelJetType);
								getCarInfoFragment().setGuidingPrice(modelDetail.guidingPrice);
								getCarInfoFragment().setLevelId(modelDetail.levelId);
							} else {
								// An empty list and a missing resultObject give the same not-found
								// toast; doSuccess is already true, so no second toast follows.
								Toast.makeText(getActivity(), "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们", Toast.LENGTH_SHORT).show();
						}
					}
				}
				if (!doSuccess) {
					Toast.makeText(getActivity(), doMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		carModelDetailTask.setRequest(request);
		carModelDetailTask.execute();
	}
	private void updateTitle() {
		addSaveButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return carInfoFragment;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Anything but RESULT_OK is ignored before the request code is looked at.
		if (RESULT_OK != resultCode)
			return;
		// Each branch forwards one extra to the fragment and skips it when empty or null, leaving
		// the fragment's current value.
		if (1021 == requestCode) {
			String carNumber = data.getStringExtra("carNumber");
			if (!TextUtils.isEmpty(carNumber)) {
				carInfoFragment.setCarNumberText(carNumber);
			}
		} else if (requestCode == 55) {
			if (data == null) {
				return;
			}
			String levelId = data.getStringExtra("levelId");
			if (!TextUtils.isEmpty(levelId)) {
				carInfoFragment.setLevelId(levelId);
			}

		} else if (requestCode == 1023) {
			if (data == null) {
				return;
			}
			String vinCode = data.getStringExtra("vin");
			if (!TextUtils.isEmpty(vinCode)) {
				carInfoFragment.setVinCode(vinCode);

				//查询车架号信息
				if (!CarFeatureHelper.hasValidFeature("CAR_INFORMATION")) {
					DialogHelper.showConfirmDialog(activity);
				} else {
					queryCarModel(vinCode);
				}

			}
		} else if (requestCode == 1000) {
			if (data == null) {
				return;
			}
			String vehicleType = data.getStringExtra("vehicleType");
			if (vehicleType != null) {
				carInfoFragment.setVehicleType(vehicleType);
			}
		} else if (requestCode == 1112) {
			if (data == null) {
				return;
			}
			String fuelType = data.getStringExtra("fuelType");
			if (fuelType != null) {
				carInfoFragment.setFuelType(fuelType);
			}
		} else if (requestCode == 2222) {
			if (data == null) {
				return;
			}
			State state = (State) data.getSerializableExtra("annualSurveyCarType");
			if (state != null) {
				carInfoFragment.setAnnualSurveyType(state);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus keeps registered subscribers, so this registration is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on app having been set in initView.
		app.states = null;
		carInfoFragment.clearModelDetail();
		// Unregisters the activity field, which holds this same instance once initView has run.
		EventBus.getDefault().unregister(activity);
	}

	@Subscribe
	public void onEventMainThread(EventMessage event) {
		if (event == null) {
			return;
		}
		// Each action string maps to one fragment setter; unknown actions and null payloads are
		// ignored.
		String action = event.getAction();
		if ("reset_type_action".equals(action)) {
			carInfoFragment.clearModelDetail();
		}else if ("set_logo_action".equals(action)) {
			CarLogo carLogo = (CarLogo) event.getObject("CarLogo");
			if (carLogo != null) {
				carInfoFragment.setCarLogo(carLogo);
			}
		} else if ("set_brand_action".equals(action)) {
			CarBrand carBrand = (CarBrand) event.getObject("CarBrand");
			if (carBrand != null) {
				carInfoFragment.setCarBrand(carBrand);
			}
		} else if ("set_series_action".equals(action)) {
			CarSeries carSeries = (CarSeries) event.getObject("CarSeries");
			if (carSeries != null) {
				carInfoFragment.setCarSeries(carSeries);
			}
		} else if ("set_model_action".equals(action)) {
			CarModel carModel = (CarModel) event.getObject("CarModel");
			if (carModel != null) {
				carInfoFragment.setCarModel(carModel);
			}
		} else if ("add_insurance_company_action".equals(action)) {
			// The cast unboxes, so the event must carry an Integer "type": 0 sets the insurance
			// company, 1 the Tc insurance company, and any other value does nothing.
			int type = (Integer) event.getObject("type");
			State company = (State) event.getObject("State");
			if (type == 0) {
				if (company != null) {
					carInfoFragment.setInsuranceCompany(company);
				}
			} else if (type == 1) {
				if (company != null) {
					carInfoFragment.setTcInsuranceCompany(company);
				}
			}
		} else if ("action_car_model_detail".equals(action)) {
			// Each field is applied on its own, so a message may carry any subset and missing or
			// empty ones leave the fragment unchanged.
			ModelDetail modelDetail = (ModelDetail) event.getObject("ModelDetail");
			String fuelType = (String) event.getObject("fuelType");
			String vehicleType = (String) event.getObject("vehicleType");
			String guidingPrice = (String) event.getObject("guidingPrice");
			if (modelDetail != null) {
				carInfoFragment.applyModelDetail(modelDetail,true);
			}
			if (!TextUtils.isEmpty(fuelType)) {
				carInfoFragment.setFuelType(fuelType);
			}
			if (!TextUtils.isEmpty(vehicleType)) {
				carInfoFragment.setVehicleType(vehicleType);
			}
			if (!TextUtils.isEmpty(guidingPrice)) {
				carInfoFragment.setGuidingPrice(guidingPrice);
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initView() {
		super.initView();
		this.activity = this;
		// Casts the application context, so the app must run with ScsApplication as its
		// Application class.
		this.app = (ScsApplication) getApplicationContext();
		findViews();
		bindListeners();
		updateTitle();
	}
	private void findViews() {

	}
	private void bindListeners() {

	}

	private CarInfoEditFragment getCarInfoFragment() {
		return carInfoFragment;
	}

	@Override
	protected String getTitleText() {
		return "编辑车辆";
	}

	private Activity getActivity() {
		return activity;
	}


}
