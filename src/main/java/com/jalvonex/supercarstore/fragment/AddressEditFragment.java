/*
 * Shows a form for creating or editing a delivery address. An edit starts from an address passed
 * in the host activity's intent under "param_address". A new address starts from stored user info,
 * plus a single location fix whose city and district names the server turns into area ids.
 * initView runs findViews, setListener, loadInitialData and init in that order, and the click
 * handlers later share the address, selectedArea and areaList fields. Area choice loads the area
 * list on first use and writes the pick into selectedArea. Save and delete run background tasks;
 * on success each posts a refresh event on EventBus and finishes the host activity, and save also
 * returns the stored address as the activity result.
 */
package com.jalvonex.supercarstore.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AddressIdBean;
import com.jalvonex.supercarstore.model.AreaDetail;
import com.jalvonex.supercarstore.model.DeliveryAddressDetail;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SelectAreaDetail;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.request.AddressIdRequest;
import com.jalvonex.supercarstore.model.request.DelectDeliveryAddressRequest;
import com.jalvonex.supercarstore.model.request.EditDeliveryAddressRequest;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.AreaSelector;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

import permission.LocalStore;
import app.task2.AddressIdTask;
import app.task2.AreaListTask;
import app.task2.DeliveryAddressDeleteTask;
import app.task2.SaveDeliveryAddressTask;
import app.util3.ListUtils;

public class AddressEditFragment extends BaseProgressFragment
		implements View.OnClickListener {
	/**
	 * Cached in initView; getHostActivity and every task and dialog use it, so it is null until
	 * the view is built.
	 */
	private Activity activity;
	private TextView agreementText;
	private TextView deleteText;
	private EditText receiverNameEdit;
	private EditText phoneEdit;
	private TextView areaText;
	private EditText detailAddressEdit;
	private Button saveButton;
	private LinearLayout rootLayout;

	/**
	 * Null until the first successful area list load, then reused so later taps on the area text
	 * open the picker without another request.
	 */
	private List<AreaDetail> areaList;
	// 传递过来的地址（编辑后需要返回）
	private DeliveryAddressDetail address;
	/**
	 * Holds the chosen province, city and district ids and names; filled from the passed address,
	 * a location lookup or the picker, and saving is refused while it is null.
	 */
	private SelectAreaDetail selectedArea;
	/**
	 * Created only in new-address mode once location permission is available, so it may stay null
	 * for the life of the fragment.
	 */
	private LocationClient locationClient = null;

	@Override
	protected int getContentView() {
		return com.jalvonex.supercarstore.R.layout.edit_delivery_address_frag;
	}

	@Override
	protected void initView(View view) {
		// The order below matters: views must be found before listeners are set and before
		// loadInitialData writes into the edit fields, and init reads the address and selectedArea
		// that loadInitialData sets.
		activity = getActivity();
		findViews(view);
		setListener();
		loadInitialData();
		init();
	}

	private void findViews(View view) {
		agreementText = (TextView) view.findViewById(R.id.text_agreement);
		deleteText = (TextView) view.findViewById(R.id.text_delete);
		receiverNameEdit = (EditText) view.findViewById(R.id.edit_receiver_name);
		phoneEdit = (EditText) view.findViewById(R.id.edit_phone);
		areaText = (TextView) view.findViewById(R.id.text_area);
		detailAddressEdit = (EditText) view.findViewById(R.id.edit_detail);
		saveButton = (Button) view.findViewById(R.id.btn_save);
		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
	}

	private void init() {
		//设置文字
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		spannableStringBuilder.append("·您的信息我们将严格按照经您同意的《隐私条款》执行");

		// Characters 17 to 23 (end exclusive) cover the six characters 《隐私条款》, so only the
		// bracketed policy title is tappable and recoloured.
		spannableStringBuilder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				//此处处理点击事件
				ActivityNavigator.toPrivacyPolicy(getHostActivity());
			}
		}, 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		agreementText.setText(spannableStringBuilder);

		spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(com.jalvonex.supercarstore.R.color.color_888C90)), 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod is what makes the ClickableSpan respond to taps; the second setText
		// shows the text with both the click and colour spans.
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		agreementText.setText(spannableStringBuilder);

		// In edit mode loadInitialData has set both fields, so the delete action is shown and the
		// form is filled; a new address keeps delete hidden.
		if(selectedArea != null){
			if(address != null){
				deleteText.setVisibility(View.VISIBLE);
				fillForm();
			}
		}
	}

	private void setListener() {
		deleteText.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		areaText.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any location request still running so no fix arrives after the fragment is gone.
		stopLocation();
	}

	private void loadInitialData() {
		// The same "param_address" key is used when saveAddress returns the stored address to the
		// caller.
		address = (DeliveryAddressDetail) activity.getIntent().getSerializableExtra("param_address");
		if(address != null){
			// Copies the six area ids and names so the form shows the current area and an
			// unchanged save still sends them.
			selectedArea = new SelectAreaDetail();
			selectedArea.setProvinceAreaId(address.provinceAreaId);
			selectedArea.setProvinceAreaName(address.provinceAreaName);
			selectedArea.setCityAreaId(address.cityAreaId);
			selectedArea.setCityAreaName(address.cityAreaName);
			selectedArea.setCountryAreaId(address.countryAreaId);
			selectedArea.setCountryAreaName(address.countryAreaName);
		}else{//新建
			// Only new addresses get a location-based area guess and the user's stored name and
			// phone as defaults.
			requestLocationPermission();
			UserInfo info = LocalStore.getUserInfo();
			if(info != null){
				phoneEdit.setText(info.phone);
				receiverNameEdit.setText(info.realName);
			}
		}
	}

	private void requestLocationPermission(){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			startLocation();
		} else {
			// 权限请求每天最多提示一次
			if (System.currentTimeMillis() - LocalStore.getTimeMillisShowLocationTipsDialog() >= 24*60*60*1000) {
				LocalStore.setTimeMillisShowLocationTipsDialog(System.currentTimeMillis());
				Acp.getInstance(activity).
						request(new AcpOptions.Builder().setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION).setRationalMessage("当前没有权限使用定位信息，请前往设置页面允许超级车店获取定位权限").setRationalBtn("去设置").build(),
								new AcpListener() {
									@Override
									public void onGranted() {
										// On denial nothing happens and the user picks the area by
										// hand.
										startLocation();
									}

									@Override
									public void onDenied(List<String> permissions) {

									}
								});
			}
		}
	}

	private void startLocation() {
		try {
			// The privacy agreement flag is set before the client is created.
			LocationClient.setAgreePrivacy(true);
			locationClient = new LocationClient(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LocationReceiver mLocationReceiver = new LocationReceiver();
		locationClient.registerLocationListener(mLocationReceiver);
		locationClient.setLocOption(createLocationOption());
		locationClient.start();
	}

	private LocationClientOption createLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for full address details, which LocationReceiver reads through getAddrStr, getCity
		// and getDistrict.
		option.setAddrType("all");
		return option;
	}

	public class LocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Stops after the first callback, so only one fix is used per startLocation.
			stopLocation();
			// Fixes without an address string are dropped, leaving the area empty for manual
			// choice.
			if(bdLocation != null && !TextUtils.isEmpty(bdLocation.getAddrStr())){
				String city = bdLocation.getCity();
				String district = bdLocation.getDistrict();
				loadAreaIdByNames(city, district);
			}
		}
	}

	private void loadAreaIdByNames(String cityName, String districtName) {
		AddressIdTask task = new AddressIdTask(activity, new TaskListener<ResponseResult<AddressIdBean>>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(ResponseResult<AddressIdBean> result) {
				if (result != null && result.success && result.resultObject != null) {
					// Fills the area only if nothing was chosen yet, so a pick made while this
					// lookup ran is not overwritten; failed lookups are ignored silently.
					if (selectedArea == null) {
						selectedArea = new SelectAreaDetail();
						selectedArea.setCityAreaId(result.resultObject.getCityAreaId());
						selectedArea.setCityAreaName(result.resultObject.getCityAreaName());
						selectedArea.setCountryAreaName(result.resultObject.getCountryAreaName());
						selectedArea.setCountryAreaId(result.resultObject.getCountryAreaId());

						selectedArea.setProvinceAreaName(result.resultObject.getProvinceAreaName());
						selectedArea.setProvinceAreaId(result.resultObject.getProvinceAreaId());
						updateAreaText();
					}
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
			}
		});
		AddressIdRequest request = new AddressIdRequest();
		request.setCityAreaName(cityName);
		request.setCountryAreaName(districtName);
		task.setRequest(request);
		task.execute();
	}

	private void stopLocation() {
		// The client exists only when location was started, and this may run twice, from the
		// receiver and from onDestroy.
		if(locationClient != null ) {
			locationClient.stop();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_save:
				saveAddress();
				break;
			case R.id.text_delete:
				showDeleteConfirm();
				break;
			case R.id.text_area:
				// The first tap loads the list and opens the picker when it arrives; later taps
				// reuse the cached list.
				if(!ListUtils.isEmpty(areaList)){
					showAreaPicker();
				}else{
					loadAreaList();
				}
				break;
		}
	}

	private void fillForm() {
		// Needs both address and selectedArea non-null; init only calls it when they are.
		receiverNameEdit.setText(address.receiverName);
		phoneEdit.setText(address.receiverPhone);
		updateAreaText();
		detailAddressEdit.setText(address.detailAddress);
	}

	private void updateAreaText() {
		// Joins non-empty parts with three spaces and skips empty ones; province "A", city "B" and
		// an empty district give "A   B". selectedArea must not be null here.
		areaText.setText(TextUtils.isEmpty(selectedArea.getProvinceAreaName())?"":selectedArea.getProvinceAreaName());
		areaText.append((TextUtils.isEmpty(selectedArea.getCityAreaName())?"":"   " + selectedArea.getCityAreaName()));
		areaText.append((TextUtils.isEmpty(selectedArea.getCountryAreaName())?"":"   " + selectedArea.getCountryAreaName()));
	}

	private void loadAreaList() {
		AreaListTask task = new AreaListTask(activity, new TaskListener<ResponseResult<List<AreaDetail>>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<List<AreaDetail>> result) {
				dismissProgressDialog();
				// The generic failure text is used only when no result came back; otherwise the
				// server message replaces it and is toasted unless the call succeeded.
				String msg = getHostActivity().getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						areaList = result.resultObject;
						showAreaPicker();
					}
				}
				if (!success) {
					Toast.makeText(getHostActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}
		});
		task.execute();
	}

	private void showAreaPicker() {
		// The current selection is passed in as the picker's starting point, and the chosen area
		// replaces selectedArea.
		new AreaSelector().show(activity, rootLayout, areaList, selectedArea, new AreaSelector.OnAreaSelectListener() {
			@Override
			public void onAreaSelect(SelectAreaDetail area) {
				selectedArea = area;
				updateAreaText();
			}
		});
	}

	private void showDeleteConfirm() {
		// The empty Void array is the payload handed back to onConfirm, which ignores it; deletion
		// runs only on confirm.
		ConfirmDialog d = new ConfirmDialog<>(activity, new ConfirmDialog.ConfirmListener<Void>() {
			@Override
			public void onConfirm(Void... recordIds) {
				deleteAddress();
			}

			@Override
			public void onCancelClick() {

			}
		}, new Void[0]);
		d.setMessage("确认删除当前收货地址吗?");
		d.show();
	}

	private void deleteAddress() {
		DeliveryAddressDeleteTask task = new DeliveryAddressDeleteTask(activity, new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				String msg = getHostActivity().getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						showToast("删除成功");
						EventMessage message = new EventMessage();
						message.setAction("refresh_delivery_address_list");
						// Posted before finishing so the address list can reload without the
						// deleted entry.
						EventBus.getDefault().post(message);
						getHostActivity().finish();
					}
				}
				if (!success) {
					showToast(msg);
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}
		});
		DelectDeliveryAddressRequest request = new DelectDeliveryAddressRequest();
		// Delete is shown only in edit mode, where address is set and supplies the id to delete.
		if(address != null){
			request.setReceiverAddressId(address.receiverAddressId);
		}
		task.setRequest(request);
		task.execute();
	}

	private void saveAddress() {
		// Checks run in this order and stop at the first empty field; only emptiness is tested, so
		// text of just spaces passes.
		String receiverName = receiverNameEdit.getText().toString();
		if (TextUtils.isEmpty(receiverName)) {
			showToast("请输入收货人姓名");
			return;
		}
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号码");
			return;
		}
		String detailAddress = detailAddressEdit.getText().toString();
		if (TextUtils.isEmpty(detailAddress)) {
			showToast("请输入详细地址");
			return;
		}
		if (selectedArea == null) {
			showToast("请选择所在地区");
			return;
		}
		EditDeliveryAddressRequest request = new EditDeliveryAddressRequest();
		// The address id is sent only when editing; for a new address it stays unset.
		if(address != null){
			request.setReceiverAddressId(address.receiverAddressId);
		}
		request.setReceiverName(receiverName);
		request.setReceiverPhone(phone);
		request.setDetailAddress(detailAddress);
		request.setCityAreaId(selectedArea.getCityAreaId());
		request.setCountryAreaId(selectedArea.getCountryAreaId());
		request.setProvinceAreaId(selectedArea.getProvinceAreaId());
		SaveDeliveryAddressTask task = new SaveDeliveryAddressTask(activity, new TaskListener<ResponseResult<DeliveryAddressDetail>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<DeliveryAddressDetail> result) {
				dismissProgressDialog();
				String msg = getHostActivity().getString(com.jalvonex.supercarstore.R.string.common_request_failed);
				boolean success = false;
				if (result != null) {
					msg = result.msg;
					// Success also requires a returned address, because that object is passed back
					// to the caller.
					if (result.success && result.resultObject != null) {
						success = true;
						EventMessage message = new EventMessage();
						message.setAction("refresh_delivery_address_list");
						// The refresh event is posted before finishing, and the caller receives
						// RESULT_OK with the saved address under "param_address".
						EventBus.getDefault().post(message);
						showToast("保存成功");
						Intent intent = new Intent();
						intent. putExtra("param_address", result.resultObject);
						getHostActivity().setResult(Activity.RESULT_OK, intent);
						getHostActivity().finish();
					}
				}
				if (!success) {
					Toast.makeText(getHostActivity(), msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}
		});
		task.setRequest(request);
		task.execute();
	}

	/**
	 * Returns the activity cached in initView rather than calling getActivity, so callbacks keep
	 * their target when they run.
	 */
	private Activity getHostActivity(){
		return activity;
	}
}
