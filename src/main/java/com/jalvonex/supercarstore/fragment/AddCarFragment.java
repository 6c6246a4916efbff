/*
 * Lets the user key in a licence plate on a custom keyboard, creates the car on the server and
 * then binds the new car to the client passed in the launching intent. The flow runs initView,
 * then findViews, then init, which reads the client, records the plates it already has and sets up
 * the keyboard. submitCar checks the plate and calls addCar, whose callback either calls
 * bindCarToClient, shows a dialog or toasts the error. A successful bind sets RESULT_OK and
 * finishes the activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AddCarRequest;
import com.jalvonex.supercarstore.model.BindOrUnbindClientRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;
import com.jalvonex.supercarstore.view.keyboard.CarNumberView;
import com.jalvonex.supercarstore.view.keyboard.KeyBoardView;

import java.util.HashSet;

import listener.CarNumberChangeListener;
import app.task2.AddCarTask;
import app.task2.BindOrUnbindClientTask;

/**
 * 客户详情-新增车辆界面
 * 
 */
public class AddCarFragment extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = AddCarFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout rootLayout;
	private KeyBoardView keyboard;
	private CarNumberView carNumberView;
	private Client client;
	/**
	 * Plates of the client's current cars, filled once in init; checked only when the add call
	 * fails with the duplicate-plate code.
	 */
	private HashSet<String> existingCarNumbers = new HashSet<String>();
	private MessageDialog dialog;
	
	/**
	 * Must run before init, because setupKeyboard dereferences carNumberView and keyboard.
	 */
	private void findViews(View rootView){

		rootLayout = (LinearLayout)rootView.findViewById(com.netease.nim.uikit.R.id.ll_root);
		carNumberView = (CarNumberView)rootView.findViewById(R.id.view_car_number);
		keyboard = (KeyBoardView)rootView.findViewById(R.id.keyboard_view);
	}
	
	private void init(){
		// The client may be absent; then existingCarNumbers stays empty and the bind request is
		// sent without a clientId.
		client = (Client) activity.getIntent().getSerializableExtra("client");
		if (client != null) {
			if (client.cars != null) {
				for (CarInfo car : client.cars) {
					existingCarNumbers.add(car.carNumber);
				}
			}
		}
		setupKeyboard();
	}
	
	/**
	 * Step one of two: only a successful add, or the duplicate case below, goes on to
	 * bindCarToClient, so the progress dialog is shown once per task.
	 */
	private void addCar(final AddCarRequest request){
		AddCarTask addCarTask = new AddCarTask(activity, new TaskListener<ResponseResult<CarInfo>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<CarInfo> result) {
				dismissProgressDialog();
				boolean success = false;
				// Fallback text used when result is null, which the callbacks here treat as having
				// no response.
				String msg = activity.getString(R.string.network_exception);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						CarInfo car = result.resultObject;
						if (car != null) {
							if (car != null) {
								bindCarToClient(car.carId);
							}
						}
					}
				}
				if (!success) {
					// This failure code is the only one that can lead to binding; every other
					// failure, and a null result, just shows msg in a toast.
					if (result != null && "CAR_INFO.ESM00009".equals(result.code)) {
						// 重复车牌号进行绑定，此处增加逻辑判断，重复车牌号如果已经绑定，显示已经绑定信息，没有绑定，则去绑定
						if (existingCarNumbers.contains(request.carNumber)) {
							showMessageDialog("该客户已绑定车牌号：" + request.carNumber);
						} else {
							CarInfo car = result.resultObject;
							if (car != null) {
								bindCarToClient(car.carId);
							}
						}
					} else {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		addCarTask.setRequest(request);
		addCarTask.execute();
	}

	/**
	 * Builds a bind request holding at most one car; a null carId leaves the cars list empty, and
	 * the request is still sent. setBind(true) selects binding rather than unbinding on the shared
	 * task.
	 */
	private void bindCarToClient(String carId) {
		final BindOrUnbindClientRequest request = new BindOrUnbindClientRequest();
		if (carId != null) {
			CarInfo carInfo = new CarInfo();
			carInfo.carId = carId;
			request.cars.add(carInfo);
		}
		if (client != null) {
			request.clientId = client.clientId;
		}

		BindOrUnbindClientTask bindOrUnbindClientTask = new BindOrUnbindClientTask(activity, new TaskListener<ResponseResult<Void>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... strings) {

			}

			@Override
			public void onPostExecute(ResponseResult<Void> responseResult) {
				dismissProgressDialog();
				boolean success = false;
				String msg = activity.getString(R.string.network_exception);
				if (responseResult != null) {
					msg = responseResult.msg;
					if (responseResult.success) {
						success = true;
						// On success the activity reports RESULT_OK and closes; the toast is still
						// raised with this activity after finish().
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}
				}
				if (!success) {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
		bindOrUnbindClientTask.setRequest(request);
		bindOrUnbindClientTask.setBind(true);
		bindOrUnbindClientTask.execute();
	}
	
	/**
	 * Starts with slot 1 highlighted and the keyboard in mode 1. After that, each slot the user
	 * picks switches the keyboard to the mode with the same index.
	 */
	private void setupKeyboard(){
		carNumberView.highlightSlot(1);
		carNumberView.setListener(new CarNumberChangeListener() {
			
			@Override
			public void onSlotSelected(int selectedIndex, int keycode) {
				setCursor(selectedIndex);
			}
		});
		keyboard.setCarNumberView(carNumberView);
		keyboard.switchMode(1);
	}
	
	/**
	 * Focus is requested first so the keyboard takes input before the mode changes.
	 */
	private void setCursor(int i){
		keyboard.requestFocus();
		keyboard.switchMode(i);
	}
	
	/**
	 * The dialog is kept in a field so both button callbacks can dismiss the same instance.
	 */
	private void showMessageDialog(String message) {
		dialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

			@Override
			public void onConfirmClick() {
				dialog.dismiss();
			}

			@Override
			public void onCancelClick() {
				dialog.dismiss();
			}
		});
		dialog.setTitleText("温馨提示");
		dialog.setMessage(message);
		dialog.setConfirmText("确定");
		dialog.show();
	}
	
	private void setListener(){
		
	}
	
	@Override
	protected int getContentView(){
		return R.layout.fragment_add_car;
	}

	@Override
	protected void initView(View rootView){
		// activity must be set first, since init and every task callback use it.
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	/**
	 * Validates the plate before any network call: empty shows one toast and any length other than
	 * 7 or 8 shows another. For example a 6-character plate stops here, while a 7- or 8-character
	 * plate goes on to addCar together with the intent's client.
	 */
	public void submitCar(){
		String carNumber = carNumberView.getPlateNumber();
		if(TextUtils.isEmpty(carNumber)){
			Toast.makeText(activity, "请输入车牌号", Toast.LENGTH_SHORT).show();
			return;
		}else{
			if(carNumber.length() != 7 && carNumber.length() !=8){
				Toast.makeText(activity, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		AddCarRequest request = new AddCarRequest();
		request.carNumber = carNumber;
		request.client = client;
		addCar(request);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			default:
				break;
		}
	}
}
