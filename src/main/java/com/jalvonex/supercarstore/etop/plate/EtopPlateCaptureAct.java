/*
 * Takes a plate number from the hosted PlateScanFragment and, when another screen returns a Client
 * under request code 88, links a car with that plate to the client. The flow runs search, then add
 * if needed, then bind. queryCarAndBind searches by plate and reuses a returned row whose
 * carNumber equals the plate exactly; otherwise addCar creates a car and passes its carId to
 * bindCarToClient, which opens the member-add screen on success. Each step is an async task whose
 * listener starts the next, so the steps run strictly one after another. The activity also relays
 * bottom-margin events from the event bus to the fragment.
 */
package com.jalvonex.supercarstore.etop.plate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.BaseFragAct;
import com.jalvonex.supercarstore.model.AddCarRequest;
import com.jalvonex.supercarstore.model.BindOrUnbindClientRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CarListItem;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.QueryByKeyRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.plate.PlateScanFragment;
import app.task2.AddCarTask;
import app.task2.BindOrUnbindClientTask;
import app.task2.CarSearchTask;
import app.util3.NetworkUtils;

public class EtopPlateCaptureAct extends BaseFragAct {
    /**
     * Created with the activity and kept for its whole life, so onActivityResult reads the plate
     * from, and the event handler resizes, the same instance that attachFragment put on screen.
     */
    private PlateScanFragment plateFragment = new PlateScanFragment();

    /**
     * Set to this in onCreate; every task constructor and listener callback reads it, directly or
     * through getActivity, so it is null before onCreate runs.
     */
    private Activity activity;

    /**
     * Supplies the fragment that attachFragment places into content_frame; a null return leaves
     * the frame empty.
     */
    protected Fragment getFragment() {
        return plateFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Only request code 88 is handled; any other code leaves the switch with no effect.
            case 88:
                if (data == null) {
                    return;
                }
                //客户绑定车辆
                Client client = (Client) data.getSerializableExtra("Client");
                // The plate is read from the fragment when the result arrives, so whatever the
                // input holds at that moment is what gets searched and bound.
                String carNumber = plateFragment.getInputPlate();
                // Without a Client extra nothing is searched or bound.
                if(client!=null){
                    //查询车辆在车辆库是否存在
                    queryCarAndBind(carNumber,client);
                }
                break;
        }
    }

    /**
     * Outcomes of the search listener: a null list object, or a null or empty row list, leads to
     * adding a new car; a row whose carNumber equals the plate binds that row's carId; rows
     * without an exact match also lead to adding a new car. A null or unsuccessful result ends the
     * flow with no message.
     */
    private void queryCarAndBind(final String carNumber, final Client client){
        QueryByKeyRequest carSearchRequest = new QueryByKeyRequest();
        carSearchRequest.key = carNumber;
        carSearchRequest.type = "0";
        CarSearchTask carSearchTask = new CarSearchTask(activity, new TaskListener<ResponseResult<CarListItem>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<CarListItem> result) {
                getActivity(EtopPlateCaptureAct.this).getString(R.string.system_error);
                if (result != null && result.success) {
                    CarListItem carListItem = result.resultObject;
                    if (carListItem == null) {
                        //添加车辆，绑定车辆
                        addCarFromPlate(EtopPlateCaptureAct.this,carNumber,client);
                    } else {
                        List<CarItem> rows = result.resultObject.rows;
                        if(rows!=null&&rows.size()>0){
                            //查询到车辆集合
                            CarItem carTarget = findCarInList(EtopPlateCaptureAct.this,rows,carNumber);
                            if(carTarget!=null){
                                //绑定已有车辆
                                bindCarToClient(client,carTarget.carId);
                            }else {
                                //添加车牌信息到车辆库，绑定新增车辆
                                addCarFromPlate(EtopPlateCaptureAct.this,carNumber,client);
                            }
                        }else{
                            //添加车辆，绑定车辆
                            addCarFromPlate(EtopPlateCaptureAct.this,carNumber,client);
                        }
                    }
                }
            }
        });
        carSearchTask.setRequest(carSearchRequest);
        carSearchTask.execute();
    }

    /**
     * Creates a car record for the plate, attaching the client when one is given, with a progress
     * dialog around the call. On success with a CarInfo it chains straight into bindCarToClient
     * using the new carId; success with no CarInfo ends with no bind and no toast.
     */
    private void addCar(final String carNumber, final Client client){
        AddCarRequest request = new AddCarRequest();
        request.carNumber = carNumber;
        if(client!=null){
            request.client = client;
        }
        AddCarTask addCarTask = new AddCarTask(activity,new TaskListener<ResponseResult<CarInfo>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<CarInfo> result) {
                hideProgressDialog();
                // Fallback message for a null result; any non-null result replaces it with the
                // server's msg.
                String reason = getActivity(EtopPlateCaptureAct.this).getString(R.string.system_error);
                boolean success = false;
                if (result != null) {
                    reason = result.msg;
                    if (result.success) {
                        success = true;
                        CarInfo carInfo = result.resultObject;
                        if(carInfo!=null){
                            bindCarToClient(client,carInfo.carId);
                        }
                    }
                }
                // Every failure, including a null result, is shown as a toast with the chosen
                // reason.
                if (!success) {
                    ToastUtils.showSampleToast(getActivity(EtopPlateCaptureAct.this), reason);
                }
            }
        });
        addCarTask.setRequest(request);
        addCarTask.execute();
    }

    /**
     * Sends a bind request holding a single CarInfo with only carId set, flagged with
     * setBind(true) before it runs. On success it opens the member-add screen for the client; on
     * failure it toasts the reason, falling back to the system error text when no result arrives.
     */
    public void bindCarToClient(final Client client, String carId){
        BindOrUnbindClientRequest request = new BindOrUnbindClientRequest();
        CarInfo car = new CarInfo();
        car.carId = carId;
        request.cars.add(car);
        // With a null client the request carries no clientId, and the success path passes that
        // null client on to openMemberAdd.
        if(client!=null)
            request.clientId = client.clientId;
        BindOrUnbindClientTask bindOrUnbindClientTask = new BindOrUnbindClientTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                hideProgressDialog();
                String reason = getActivity(EtopPlateCaptureAct.this).getString(R.string.system_error);
                boolean success = false;
                if (result != null) {
                    reason = result.msg;
                    if (result.success) {
                        success = true;
                        ActivityNavigator.openMemberAdd(getActivity(EtopPlateCaptureAct.this),client);
                    }
                }
                if (!success) {
                    Toast.makeText(getActivity(EtopPlateCaptureAct.this), reason, Toast.LENGTH_SHORT).show();
                }
            }
        });
        bindOrUnbindClientTask.setRequest(request);
        bindOrUnbindClientTask.setBind(true);
        bindOrUnbindClientTask.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view holding content_frame is set first so attachFragment, called later in
        // this method, can replace into that frame.
        setContentView(R.layout.base_content_vertical_center_layout);
        super.onCreate(savedInstanceState);
        // Must be assigned before any task is built, since every task and listener uses it.
        activity = this;
        findViews();
        initData();
        // registerEventBus also attaches the fragment, so both happen together once per onCreate.
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the default bus stops delivering events to
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
        attachFragment();
    }

    private void attachFragment() {
        Fragment fragment = getFragment();
        if (fragment == null) {
            return;
        }
        // replace swaps out any fragment already in content_frame rather than stacking another
        // copy.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private void findViews() {

    }

    private void initData() {
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null)
            return;
        if ("action_change_bottom".equals(eventMessage.getAction())) {
            int dp = (Integer) eventMessage.getObject("marginBottom");
            plateFragment.showBottomPanel(NetworkUtils.dpToPx(this, dp));
        }
    }

    /**
     * This and the two static helpers below take the activity explicitly and forward to its field
     * or private methods; the anonymous listeners call them with EtopPlateCaptureAct.this.
     */
    static Activity getActivity(EtopPlateCaptureAct etopPlateCaptureAct) {
        return etopPlateCaptureAct.activity;
    }

    static void addCarFromPlate(EtopPlateCaptureAct etopPlateCaptureAct, String carNumber, Client client) {
        etopPlateCaptureAct.addCar(carNumber,client);
    }

    static CarItem findCarInList(EtopPlateCaptureAct etopPlateCaptureAct, List<CarItem> carListItems, String carNumber) {
        return etopPlateCaptureAct.findCarByNumber(carListItems,carNumber);
    }

    /**
     * Linear scan returning the first row whose carNumber equals targetNumber exactly,
     * case-sensitive, or null when none does; with duplicate numbers the earliest row wins.
     */
    private CarItem findCarByNumber(List<CarItem> carListItems,String targetNumber){
        for(CarItem item : carListItems){
            if(item.carNumber.equals(targetNumber)){
                return item;
            }
        }
        return null;
    }
}
