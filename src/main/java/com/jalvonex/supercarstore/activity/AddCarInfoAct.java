/*
 * Hosts the add-vehicle form fragment and feeds it data from three sources. Picker screens return
 * through onActivityResult, EventBus messages arrive in onEventMainThread, and a VIN lookup task
 * fills the form from its first match. initView stores the activity and application references and
 * installs a title-bar save control that forwards to the fragment's saveClientAndCar. All form
 * values live in the single fragment instance; this class only writes into it. EventBus
 * registration in onCreate is undone in onDestroy, which also clears the application's states
 * field.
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
import com.jalvonex.supercarstore.fragment.AddCarInfoFragment;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CarModel;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.CarSeries;
import com.jalvonex.supercarstore.model.Distributor;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.Promoter;
import com.jalvonex.supercarstore.model.QueryCarRequest;
import com.jalvonex.supercarstore.model.ShareHolder;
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

/**
 * Hosts AddCarInfoFragment, which holds the form state. This activity only routes picker results and
 * EventBus messages into that fragment.
 */
public class AddCarInfoAct extends TitleWithLeftIconFragAct implements View.OnClickListener{
	private static final String TAG = AddCarInfoAct.class.getSimpleName();
    /**
     * getTitleName returns this string unchanged; the visible heading is set separately by
     * setTitleText in updateTitle.
     */
    private String title = "";
	/**
	 * Created with the activity, so getContentFragment, the save control, the lookup callback and
	 * every result and event handler all address the same instance.
	 */
	private AddCarInfoFragment fragment = new AddCarInfoFragment();
	private Activity activity;
	private ScsApplication application;

	/**
	 * Inflates the shared title_text_save layout and places it in slot 0 through setSlotView; the
	 * listener sits on the whole LinearLayout, not only on the text.
	 */
	private void addSaveButton() {
		LinearLayout llSave = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_text_save, null);
		TextView tv = (TextView) llSave.findViewById(R.id.tv_title_text);
		llSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ClickThrottle.isRapidClick gates the call, so a quick double tap does not run
				// saveClientAndCar twice.
				if (!ClickThrottle.isRapidClick()) {
					fragment.saveClientAndCar();
				}
			}
		});
		tv.setText("保存");
		setSlotView(llSave, 0, true);
	}

    /**
     * Sends the VIN to CarModelDetailTask and writes the first returned vehicle into the fragment.
     * The progress dialog opens in onPreExecute and is dismissed first in onPostExecute, so it
     * closes whatever the outcome.
     */
    private void queryCarModel(final String vin) {
		QueryCarRequest request = new QueryCarRequest();
		request.vinCode = vin;
		CarModelDetailTask task = new CarModelDetailTask(activity, new TaskListener<ResponseResult<CarModelDetailListResult>>() {
			@Override
			public void onPreExecute() {
               showProgressDialog();
            }

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<CarModelDetailListResult> result) {
                dismissProgressDialog();
                // Defaults assume failure: a null result keeps state false and the request_error
                // text, while a non-null result supplies its own msg and success flag.
                boolean state = false;
                String msgInfo = activity.getString(R.string.request_error);
                if (result != null) {
                    msgInfo = result.msg;
                    state = result.success;
                }
                if (state) {
                    msgInfo = activity.getString(R.string.submit_success);
                    CarModelDetailListResult data = result.resultObject;
                    if(null != data)
                    {
                        List<TotalModelDetail> finds = data.vehicleList;
                        // Several matches still apply only the first entry; just the toast
                        // differs. For example, three matches show car_detail_more and then
                        // finds.get(0) fills the form.
                        if (null != finds && finds.size() > 0) {
                            TotalModelDetail modelDetail = finds.get(0);
                            if (finds.size() == 1) {
                                Toast.makeText(activity, "输入的车架号已匹配到唯一的配置信息", Toast.LENGTH_SHORT).show();
                            } else if (finds.size() > 1) {
                                Toast.makeText(activity, R.string.car_detail_more, Toast.LENGTH_SHORT).show();
                            }
                            //车型
                            fragment.applyModelDetail(modelDetail.modelDetail, false);
                            //车辆类型
                            fragment.setVehicleType(modelDetail.vehicleType);
                            //燃料类型
                            fragment.setFuelType(modelDetail.fuelJetType);
                            //指导价
                            fragment.setGuidingPrice(modelDetail.guidingPrice);
                            //厂商型号
                            fragment.setLevelId(modelDetail.levelId);
                        }
                        else {
                            Toast.makeText(activity, "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们", Toast.LENGTH_SHORT).show();
                    }
                }
                // Only a failed or null result reaches this toast. It shows the server's msg, or
                // request_error when there was no result at all.
                if (!state) {
                    Toast.makeText(activity, msgInfo, Toast.LENGTH_SHORT).show();
                }
			}
		});
		task.setRequest(request);
		task.execute();
	}

    /**
     * Sets the fixed heading and installs the save control. It runs from initView after activity
     * has been assigned.
     */
    private void updateTitle() {
        activity.getIntent().getIntExtra("type", 1);
        setTitleText("新增车辆");
        addSaveButton();
    }

    @Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getTitleName() {
		return title;
	}

	/**
	 * Each request code maps to one picker result and one fragment setter. Any non-OK result is
	 * dropped before a branch is chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (1021 == requestCode) {
			// Request 1021 returns a plate number under "carNumber"; an empty value leaves the
			// fragment unchanged.
			String plateNumber = data.getStringExtra("carNumber");
			if(!TextUtils.isEmpty(plateNumber)){
				fragment.setPlateNumber(plateNumber);
			}
		}
		else if(55 == requestCode){
			if (data == null) {
				return;
			}
			String levelId = data.getStringExtra("levelId");
			if (!TextUtils.isEmpty(levelId)) {
				fragment.setLevelId(levelId);
			}
		}
		else if(1023 == requestCode){
			if (data == null) {
				return;
			}
			// The VIN is stored in the fragment first. queryCarModel runs only when the
			// CAR_INFORMATION feature is valid; otherwise a confirm dialog appears and no lookup
			// happens.
			String vin = data.getStringExtra("vin");
			if (!TextUtils.isEmpty(vin)) {
				fragment.setVin(vin);
				if (!CarFeatureHelper.hasValidFeature("CAR_INFORMATION")) {
					DialogHelper.showConfirmDialog(activity);
				} else {
                    // 查询车型
                    queryCarModel(vin);
				}
			}
		}
        else if(1000 == requestCode){
            if (data == null) {
                return;
            }
            // Vehicle type and fuel type are checked only for null, so an empty string still
            // overwrites the fragment. Plate number, level id and VIN are instead skipped when
            // empty.
            String vehicleType = data.getStringExtra("vehicleType");
            if (vehicleType!= null) {
                fragment.setVehicleType(vehicleType);
            }
        }
        else if(1112 == requestCode){
            if (data == null) {
                return;
            }
            String fuelType = data.getStringExtra("fuelType");
            if (fuelType!= null) {
                fragment.setFuelType(fuelType);
            }
        }
        else if(2222 == requestCode){
            if (data == null) {
                return;
            }
            // The annual survey type arrives as a serialized State under "annualSurveyCarType".
            State carTypes = (State) data.getSerializableExtra("annualSurveyCarType");
            if (carTypes!= null) {
                fragment.setAnnualSurveyType(carTypes);
            }
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive picker messages; it is paired with the
		// unregister call in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity field was set to this in initView, so this removes the same subscriber that
		// onCreate registered.
		EventBus.getDefault().unregister(activity);
		// Clears the application-wide states field when this screen is destroyed.
		application.states = null;
	}

	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		if (msg == null) {
			return;
		}
		if ("set_model_action".equals(msg.getAction())) {
			CarModel carModel = (CarModel) msg.getObject("CarModel");
			if (null != carModel) {
				fragment.setModel(carModel);
			}
		} else if ("reset_type_action".equals(msg.getAction())) {
			fragment.clearSelectedVehicle();
		} else if ("set_logo_action".equals(msg.getAction())) {
			CarLogo brand = (CarLogo) msg.getObject("CarLogo");
			if (null != brand) {
				fragment.setLogo(brand);
			}
		} else if ("set_brand_action".equals(msg.getAction())) {
			CarBrand brand = (CarBrand) msg.getObject("CarBrand");
			if (null != brand) {
				fragment.setBrand(brand);
			}
		} else if ("set_series_action".equals(msg.getAction())) {
			CarSeries series = (CarSeries) msg.getObject("CarSeries");
			if (null != series) {
				fragment.setSeries(series);
			}
		}
		else if ("add_insurance_company_action".equals(msg.getAction())) {
			// The "type" payload is unboxed to int, so a message without it throws. Type 0 goes to
			// setInsuranceCompany and 1 to setTcInsuranceCompany; other values change nothing.
			int type = (int) msg.getObject("type");
			State insuranceCompany = (State) msg.getObject("State");
			if (0 == type) {
				if (null != insuranceCompany) {
					fragment.setInsuranceCompany(insuranceCompany);
				}
			} else if (1 == type) {
				if (null != insuranceCompany) {
					fragment.setTcInsuranceCompany(insuranceCompany);
				}
			}

		} else if ("action_car_model_detail".equals(msg.getAction())) {
			// Each part of the message is applied on its own. A missing ModelDetail still lets a
			// non-empty fuel type, vehicle type or guiding price through.
			ModelDetail modelDetail = (ModelDetail) msg.getObject("ModelDetail");
            String fuelType = (String) msg.getObject("fuelType");
            String vehicleType = (String) msg.getObject("vehicleType");
            String guidingPrice = (String) msg.getObject("guidingPrice");
            if (null != modelDetail) {
                fragment.applyModelDetail(modelDetail, true);
            }
            if(!TextUtils.isEmpty(fuelType)){
                fragment.setFuelType(fuelType);
            }
            if(!TextUtils.isEmpty(vehicleType)){
                fragment.setVehicleType(vehicleType);
            }
            if(!TextUtils.isEmpty(guidingPrice)){
                fragment.setGuidingPrice(guidingPrice);
            }
		}
        else if ("select_share_holder".equals(msg.getAction())) {
            ShareHolder shareHolder = (ShareHolder) msg.getObject("ShareHolder");
            if (shareHolder != null) {
                fragment.setShareHolder(shareHolder);
            }
        }
        else if ("select_distributor".equals(msg.getAction())) {
            Distributor distributor = (Distributor) msg.getObject("Distributor");
            if (distributor != null) {
                fragment.setDistributor(distributor);
            }
        }
        else if ("select_promoter".equals(msg.getAction())) {
            Promoter promoter = (Promoter) msg.getObject("Promoter");
            if (promoter != null) {
                fragment.setPromoter(promoter);
            }
        }
	}

	@Override
	protected void initView() {
		super.initView();
		// activity and application must be assigned before updateTitle and before any result or
		// event handler reads them.
		activity = this;
		application = (ScsApplication) getApplicationContext();
		findViews();
		bindListeners();
        updateTitle();
	}

	private void bindListeners() {
	}

	@Override
	public void onClick(View v) {
	}

	private void findViews() {
	}
}
