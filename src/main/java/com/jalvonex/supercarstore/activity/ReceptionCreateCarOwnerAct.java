/*
 * Hosts a BillCreateFragment form for adding a car and fills it from two sources: results of child
 * screens arriving in onActivityResult, keyed by request code and intent extra, and EventBus
 * messages keyed by action string. A VIN result can also start a network lookup in queryCarByVin,
 * whose first matched configuration is written into the same form. The fragment is created with
 * the activity and returned from getContentFragment, so every handler writes into that one
 * instance. EventBus registration starts in onCreate and ends in onDestroy, while activity and app
 * are only assigned in initView, so code that uses activity depends on initView having run.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.fragment.BillCreateFragment;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.CarLogo;
import com.jalvonex.supercarstore.model.CarModel;
import com.jalvonex.supercarstore.model.CarModelDetailListResult;
import com.jalvonex.supercarstore.model.CarSeries;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Customer;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.QueryCarRequest;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.model.TotalModelDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import app.task2.CarModelDetailTask;

import app.util3.DialogHelper;
import app.util3.CarFeatureHelper;

public class ReceptionCreateCarOwnerAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private ScsApplication app;

    /**
     * Created as a field initializer and never reassigned, so onActivityResult and the event
     * handler always write into a non-null form, even before getContentFragment is called.
     */
    private BillCreateFragment formFragment = new BillCreateFragment();

    private void findViews() {
    }

    private void bindListeners() {

    }

    private void updateTitle() {
    }

    @Override
    protected String getPageTitle() {
        return "添加新车";
    }

    @Override
    protected Fragment getContentFragment() {
        return formFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled child screens are ignored for every request code, so backing out of a picker
        // leaves the form as it was.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        // Each case reads one extra under its own key; request codes not listed here have no
        // effect. Empty strings and null objects are skipped so they never overwrite a value
        // already in the form, except in case 99 below.
        switch (requestCode) {
            case 1021: {
                if (data == null) {
                    break;
                }
                String carNumber = data.getStringExtra("carNumber");
                if (!TextUtils.isEmpty(carNumber)) {
                    formFragment.setCarNumber(carNumber);
                }
                break;
            }
            case 1024: {
                if (data == null) {
                    break;
                }
                Client client = (Client) data.getSerializableExtra("Client");
                if (null != client) {
                    formFragment.showClient(client);
                }
                break;
            }
            case 33: {
                if (data == null) {
                    break;
                }
                Customer customer = (Customer) data.getSerializableExtra("Customer");
                if (null != customer) {
                    formFragment.showCustomer(customer);
                }
                break;
            }
            case 55: {
                if (data == null) {
                    break;
                }
                String levelId = data.getStringExtra("levelId");
                if (!TextUtils.isEmpty(levelId)) {
                    formFragment.setLevelId(levelId);
                }
                break;
            }
            case 1023: {
                if (data == null) {
                    break;
                }
                // Request code 1023 stores the VIN first, then either shows a confirm dialog or,
                // when the CAR_INFORMATION feature check passes, starts a remote lookup that can
                // fill further fields.
                String vin = data.getStringExtra("vin");
                if (!TextUtils.isEmpty(vin)) {
                    formFragment.setVin(vin);
                    // query the model detail by vin when the feature is available
                    if (!CarFeatureHelper.hasValidFeature("CAR_INFORMATION")) {
                        DialogHelper.showConfirmDialog(activity);
                    } else {
                        queryCarByVin(vin);
                    }
                }
                break;
            }
            case 99: {
                if (data == null) {
                    break;
                }
                // Unlike the other cases, a missing SourceTypeInfo here clears the source type
                // instead of keeping the old value.
                SourceTypeInfo sourceTypeInfo = (SourceTypeInfo) data.getSerializableExtra("SourceTypeInfo");
                if (sourceTypeInfo != null) {
                    formFragment.showSourceType(sourceTypeInfo);
                } else {
                    formFragment.clearSourceType();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate lets onEventMainThread receive messages until the matching
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (null == event) {
            return;
        }
        String action = event.getAction();
        if ("add_car_owner_remark".equals(action)) {
            String content = (String) event.getObject("content");
            // The remark is passed on even when content is null, unlike the other branches, which
            // skip null payloads.
            formFragment.setRemark(content);
        } else if ("refresh_client_info_action".equals(action)) {
            Client client = (Client) event.getObject("Client");
            if (client != null) {
                formFragment.showClient(client);
            }
        } else if ("set_model_action".equals(action)) {
            CarModel carModel = (CarModel) event.getObject("CarModel");
            if (carModel != null) {
                formFragment.setCarModel(carModel);
            }
        } else if ("reset_type_action".equals(action)) {
            formFragment.clearCarModel();
        } else if ("set_logo_action".equals(action)) {
            CarLogo carLogo = (CarLogo) event.getObject("CarLogo");
            if (carLogo != null) {
                formFragment.setCarLogo(carLogo);
            }
        } else if ("set_brand_action".equals(action)) {
            CarBrand carBrand = (CarBrand) event.getObject("CarBrand");
            if (carBrand != null) {
                formFragment.setCarBrand(carBrand);
            }
        } else if ("set_series_action".equals(action)) {
            CarSeries carSeries = (CarSeries) event.getObject("CarSeries");
            if (carSeries != null) {
                formFragment.setCarSeries(carSeries);
            }
        } else if ("action_car_model_detail".equals(action)) {
            ModelDetail modelDetail = (ModelDetail) event.getObject("ModelDetail");
            if (modelDetail != null) {
                formFragment.applyModelDetail(modelDetail, true);
            }
        } else if ("finish_action".equals(action)) {
            // Lets another screen close this one by posting finish_action.
            activity.finish();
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
        // activity and app are set here rather than in onCreate; queryCarByVin and the finish
        // branch both use activity.
        activity = this;
        app = (ScsApplication) getApplicationContext();

        findViews();
        bindListeners();
        updateTitle();
    }

    /**
     * Sends a QueryCarRequest carrying only the VIN through CarModelDetailTask; progress is shown
     * in onPreExecute and hidden first in onPostExecute, before any result checks.
     */
    public void queryCarByVin(final String vin) {
        QueryCarRequest request = new QueryCarRequest();
        request.vinCode = vin;
        CarModelDetailTask task = new CarModelDetailTask(activity, new TaskListener<ResponseResult<CarModelDetailListResult>>() {
            @Override
            public void onPreExecute() {
                showProgress();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CarModelDetailListResult> result) {
                hideProgress();
                boolean isOK = false;
                // message starts as the generic failure text and is replaced by the server msg
                // whenever a result arrives; it is shown only if isOK stays false, that is for a
                // null result or success false.
                String message = activity.getString(R.string.common_request_failed);
                if (result != null) {
                    message = result.msg;
                    // A successful response sets isOK even when no vehicle is found, so that case
                    // shows the not-found toast rather than the server message.
                    if (result.success) {
                        isOK = true;
                        CarModelDetailListResult resultObj = result.resultObject;
                        if (resultObj != null) {
                            List<TotalModelDetail> modelDetails = resultObj.vehicleList;
                            if (modelDetails != null && modelDetails.size() > 0) {
                                // One match and several matches get different toasts, but both
                                // then apply entry 0; for example with three matches, index 0
                                // fills the form and the other two are dropped.
                                if(modelDetails.size() == 1){
                                    Toast.makeText(ReceptionCreateCarOwnerAct.this, "输入的车架号已匹配到唯一的配置信息", Toast.LENGTH_SHORT).show();
                                }else if(modelDetails.size() > 1){
                                    Toast.makeText(ReceptionCreateCarOwnerAct.this, R.string.vin_matched_several_configs,Toast.LENGTH_SHORT).show();
                                }
                                //默认选第一个
                                TotalModelDetail totalModelDetail = modelDetails.get(0);
                                // The second argument here is false, while the event-driven call
                                // in onEventMainThread passes true.
                                formFragment.applyModelDetail(totalModelDetail.modelDetail, false);
                                formFragment.setVehicleType(totalModelDetail.vehicleType);
                                formFragment.setFuelType(totalModelDetail.fuelJetType);
                                formFragment.setGuidingPrice(totalModelDetail.guidingPrice);
                                formFragment.setLevelId(totalModelDetail.levelId);
                            } else {
                                Toast.makeText(ReceptionCreateCarOwnerAct.this, "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ReceptionCreateCarOwnerAct.this, "输入的车架号暂无查询到配置信息，请确认是否输入正确或反馈给我们", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (!isOK) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request is attached before execute so the task has the VIN when it runs.
        task.setRequest(request);
        task.execute();
    }

}
