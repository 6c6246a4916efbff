/*
 * Records one attendance entry: the Baidu location client finds the device, a reverse geocode
 * turns that point into an address, and the map and a text view show it. The user picks one of
 * three attendance types, writes a remark and can take a photo before submitting. onStart builds
 * the receiver, map, location client and geocoder, and onStop releases them. The first location
 * fix recenters the map and requests the address, which fills poiInfo. Submitting goes through a
 * confirm dialog, then checkAndSubmit, which uploads a saved photo with ImageUploader before
 * sending AttendTask with the returned URL, or sends with an empty picture.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AttendanceAddRequest;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.scaleimageview.ImageSource;
import com.jalvonex.supercarstore.view.scaleimageview.SubsamplingScaleImageView;
import app.task2.AttendTask;
import app.task2.ImageUploader;
import permission.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

// 添加考勤
@SuppressLint("UseSparseArrays")
public class AttendanceAddFrag extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = AttendanceAddFrag.class.getSimpleName();
	private Activity activity;
	private ScrollView scrollView;
	private MapView mapView;// 地图
	private TextView addressText;// 具体地址
	private Button locateButton;// 定位
	private LinearLayout typeOptionLayout;
	private LinearLayout typeRequiredLayout;
	private LinearLayout typeExtraLayout;
	private ImageView typeIconFirst;
	private ImageView typeIconSecond;
	private ImageView typeIconThird;
	private EditText remarkEdit;// 考勤说明
	private ImageView photoView;// 拍照
	private LinearLayout photoLayout;
	private Button submitButton;// 提交

	//百度定位和地图获得位置两个接口
	private BaiduMap baiduMap;
	/**
	 * Created anew in each onStart by initLocation and stopped in onStop.
	 */
	private LocationClient locationClient = null;
	/**
	 * Recreated in each onStart and destroyed in onStop, so reverse geocoding only works between
	 * those two calls.
	 */
	private GeoCoder geoCoder = null;
	/**
	 * Set only by a successful reverse-geocode result, and it supplies the address and coordinates
	 * that submitAttendance sends; checkAndSubmit refuses to submit while it is null.
	 */
	private PoiInfo poiInfo;
	/**
	 * Cleared by the first fix, so only that fix recenters the map on its own; later fixes just
	 * move the location dot until the locate button is pressed.
	 */
	private boolean firstLocate = true;
	/**
	 * Latest fix, overwritten by every location callback and read by moveMapAndReverseGeocode.
	 */
	private LatLng latLng;// 经纬度
	// 考勤类型：0、1、2，其中 1 和 2 必须填写考勤说明
	private int type;
	// 广播接收器
	private SDKReceiver sdkReceiver;
	// 照片
	private Bitmap photo;
	/**
	 * Subdirectory under the external storage root where savePhoto writes its JPEG copies; being
	 * static, it is shared by every instance.
	 */
	public static String tmpDir = "sp/sp_tmp";
	// 确认对话框
	private ConfirmDialog<Void> confirmDialog;

	/**
	 * Registers geoCoderListener, so the results of reverseGeoCode calls made in
	 * moveMapAndReverseGeocode reach onGetReverseGeoCodeResult.
	 */
	private void initGeoCoder() {
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
	}

	/**
	 * The privacy-agreement flag is set before the client is constructed; the listener and options
	 * are then attached before start, so every fix goes to LocationListener.
	 */
	private void initLocation() {
		try {
			// 隐私合规，设置用户同意隐私政策
			LocationClient.setAgreePrivacy(true);

			locationClient = new LocationClient(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		locationClient.registerLocationListener(new LocationListener());
		//初始化 LocationClientOption
		locationClient.setLocOption(createLocationOption());
		locationClient.start();
	}

	@Override
	protected int getContentView() {
		return R.layout.frag_attendance_add;
	}

	@Override
	protected void initView(View view) {
		activity = getActivity();
		bindViews(view);
		setListener();
		init();
	}

	/**
	 * bd09ll asks for coordinates in the Baidu map's own system, so the fixes can go straight to
	 * the map and the geocoder without conversion.
	 */
	private LocationClientOption createLocationOption() {
		LocationClientOption opt = new LocationClientOption();
		opt.setOpenGps(true);// 打开gps
		opt.setCoorType("bd09ll");// 设置定位坐标类型
		return opt;
	}

	/**
	 * Listens for the map SDK's key-check and network-error broadcasts; a new receiver is
	 * registered in each onStart and unregistered in onStop.
	 */
	private void registerSdkReceiver() {
		IntentFilter sdkReceiverFilter = new IntentFilter();
		sdkReceiverFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
		sdkReceiverFilter.addAction(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR);
		sdkReceiver = new SDKReceiver();
		activity.registerReceiver(sdkReceiver, sdkReceiverFilter);
	}

	// 地图是需要SDK检查权限验证的广播接收器
	public class SDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows a toast for each of the two registered actions; any other action is ignored.
			String action = intent.getAction();
			if (action.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
				Toast.makeText(context, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_SHORT).show();
			} else if (action
					.equals(SDKInitializer.SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR)) {
				Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Checks in order: a remark for types 1 and 2, then a resolved position, then the photo. For
	 * example, type 2 with an empty remark shows a toast and sends nothing.
	 */
	private void checkAndSubmit() {
		if (type == 1 || type == 2) {
			if (TextUtils.isEmpty(remarkEdit.getText().toString())) {
				Toast.makeText(activity, "请填写考勤说明", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// poiInfo stays null until the first successful reverse geocode, so a submit made before
		// the address appears stops here.
		if (poiInfo == null
				|| TextUtils.isEmpty(String.valueOf(poiInfo.location.longitude))
				|| TextUtils.isEmpty(String.valueOf(poiInfo.location.latitude))) {
			Toast.makeText(activity, "无法获取当前的位置信息", Toast.LENGTH_SHORT).show();
			return;
		}
		// With a saved photo the upload runs first and submission happens in its success callback;
		// otherwise the picture field is sent as an empty string.
		if(photoSaved){
			buildPictureList();
		}else{
			submitAttendance("");
		}

	}

	/**
	 * Stores the type and highlights its icon. The hint reads optional for 0 and required for 1
	 * and 2, matching the check in checkAndSubmit. A value outside 0–2 is stored but leaves the
	 * icons unchanged.
	 */
	private void setType(int t) {
		type = t;
		switch (type) {
		case 0:
			typeIconFirst.setImageResource(R.drawable.attendance_icon_running);
			typeIconSecond.setImageResource(R.drawable.attendance_icon_stop_default);
			typeIconThird.setImageResource(R.drawable.attendance_icon_travel_default);
			remarkEdit.setHint("请在此输入考勤说明（选填）");
			break;
		case 1:
			typeIconFirst.setImageResource(R.drawable.attendance_icon_running_default);
			typeIconSecond.setImageResource(R.drawable.attendance_icon_stop);
			typeIconThird.setImageResource(R.drawable.attendance_icon_travel_default);
			remarkEdit.setHint("请在此输入考勤说明（必填）");
			break;
		case 2:
			typeIconFirst.setImageResource(R.drawable.attendance_icon_running_default);
			typeIconSecond.setImageResource(R.drawable.attendance_icon_stop_default);
			typeIconThird.setImageResource(R.drawable.attendance_icon_travel);
			remarkEdit.setHint("请在此输入考勤说明（必填）");
			break;
		}
	}

	/**
	 * Confirming runs validation and submission; cancelling does nothing.
	 */
	private ConfirmDialog.ConfirmListener<Void> confirmCallback = new ConfirmDialog.ConfirmListener<Void>() {

		@Override
		public void onCancelClick() {

		}

		@Override
		public void onConfirm(Void... arg0) {
			checkAndSubmit();
		}
	};

	/**
	 * 显示确认对话框
	 */
	private void showConfirmDialog() {
		// The dialog is built on first use and reused, and the isShowing check keeps repeated taps
		// from showing it twice.
		if (null == confirmDialog) {
			confirmDialog = new ConfirmDialog<Void>(activity, "",
					confirmCallback);
			confirmDialog.setMessage("确定提交考勤？");
		}
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	/**
	 * Runs only while a live bitmap exists, and shows it zoomable in a full-screen focusable popup
	 * that the back key or the close button dismisses.
	 */
	private void showPhotoPreview() {
		if (null != photo && !photo.isRecycled()) {
			LayoutInflater inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View menuView = inflater.inflate(R.layout.view_photo_show, null);// 需要用LayoutInflater获得View
			final PopupWindow popupWindow = new PopupWindow(menuView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setFocusable(true);
			// Lets the content view take key events in touch mode, so the back-key listener below
			// can dismiss the popup.
			menuView.setFocusableInTouchMode(true);
			menuView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			ImageButton closeImageButton = (ImageButton) menuView.findViewById(R.id.ibtn_close);
			closeImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
				}
			});
			SubsamplingScaleImageView photoImageView = (SubsamplingScaleImageView) menuView.findViewById(R.id.iv_photo_show);
			photoImageView.setImage(ImageSource.b(photo));
			// Anchored at the top-left of the scroll view; with MATCH_PARENT sizes the popup
			// covers the screen.
			popupWindow.showAtLocation(scrollView, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	/**
	 * The camera writes to a timestamped file in the external storage root. Its URI is stored in
	 * UserSession because onActivityResult reads the image back from there, and request code 1235
	 * is the code that method checks.
	 */
	private void takePhoto() {
		String sdStatus = Environment.getExternalStorageState();
		// 检测sd是否可用
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)
				&& Environment.getExternalStorageDirectory().exists()) {
			String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			Uri uri = Uri.fromFile(file);
			UserSession.setPicUrl(uri.toString());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			this.activity.startActivityForResult(intent, 1235);
		} else {
			Toast.makeText(this.activity, R.string.string_sdcard_errors_hint,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * JPEG written by savePhoto and uploaded by buildPictureList.
	 */
	private File photoFile = null;
	/**
	 * Set to true only after savePhoto finishes writing the file. It picks the upload path in
	 * checkAndSubmit and is cleared after a successful submission.
	 */
	private boolean photoSaved = false;
	/**
	 * 照片保存
	 */
	private void savePhoto() {
		try {
			// Shows the bitmap in the thumbnail, then writes it as JPEG at quality 80 under a
			// timestamped name. Both fields are set only after the stream closes, so an exception
			// before then leaves their previous values.
			if (null != photo && !photo.isRecycled()) {
				photoView.setImageBitmap(photo);
				String dirName = Environment.getExternalStorageDirectory() + System.getProperty("file.separator") + tmpDir;
				File dirFile = new File(dirName);
				dirFile.mkdirs();
				String fileName = dirName + System.getProperty("file.separator") + System.currentTimeMillis() + ".jpg";
				File imgFile = new File(fileName);
				imgFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(imgFile);
				photo.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();
				photoFile = imgFile;
				photoSaved = true;
			} else {
				// With no usable bitmap, both fields are cleared, a toast is shown and the
				// thumbnail goes back to the add-image placeholder.
				photoSaved = false;
				photoFile = null;
				Toast.makeText(this.activity, R.string.string_error_hint, Toast.LENGTH_SHORT).show();
				photoView.setImageResource(R.drawable.add_image);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 构建临时照片列表
	 */
	private void buildPictureList() {
		// Uploads a one-element list; onSuccess sends the first returned URL as the picture, while
		// onFail only shows a toast and submits nothing.
		ArrayList<String> fileList = new ArrayList<String>();
		fileList.add(photoFile.getPath());
		new ImageUploader(activity, fileList, new ImageUploader.UploadCallback() {
			@Override
			public void onSuccess(ArrayList<String> urls) {
				submitAttendance(urls.get(0));
			}

			@Override
			public void onFail() {
				Toast.makeText(activity, R.string.str_upload_pic_failed, Toast.LENGTH_SHORT).show();
			}
		}).start();
	}

	private void init() {
		// The form starts on type 0, where the remark is optional.
		setType(0);
	}

	private void setListener() {
		locateButton.setOnClickListener(this);
		typeOptionLayout.setOnClickListener(this);
		typeRequiredLayout.setOnClickListener(this);
		typeExtraLayout.setOnClickListener(this);
		photoView.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	/**
	 * Zooms to level 20 and enables the my-location layer, so the setMyLocationData call in
	 * LocationListener draws the device dot.
	 */
	private void initMap() {
		mapView.showScaleControl(true);//比例尺
		mapView.showZoomControls(false);//缩放控键
		baiduMap = mapView.getMap();//获得地图对象
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(20.0f));//缩放比例为20
		baiduMap.setMyLocationEnabled(true);//设置地图允许图层显示点
	}

	public boolean pendingLocate = false;

	// 反地理编码回调：根据坐标获取具体地址
	private OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// 正向地理编码结果不做处理
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Only a successful result changes anything, and this is the only place poiInfo is
			// set; a null or failed result keeps the previous position and map. The map is cleared
			// first, so only one marker and one info window are shown. The window is a button with
			// the address, drawn 70 pixels above the marker, and the address is also copied to
			// addressText.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				poiInfo = new PoiInfo();
				poiInfo.address = result.getAddress();
				poiInfo.location = result.getLocation();
				poiInfo.name = "[位置]";
				baiduMap.clear();
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher);
				//配置构造地图覆盖物对象
				MarkerOptions markerOption = new MarkerOptions().position(result.getLocation()).icon(bitmap).zIndex(9).draggable(true);
				Marker message = (Marker) baiduMap.addOverlay(markerOption);
				//创建InfoWindow展示的view
				final Button button = new Button(activity.getApplicationContext());
				button.setBackgroundResource(R.drawable.common_boder_selector);
				button.setText(result.getAddress());
				button.setTextColor(Color.parseColor("#666666"));
				button.setTextSize(12);
				addressText.setText(result.getAddress());
				//定义用于显示该InfoWindow的坐标点
				LatLng pt = new LatLng(message.getPosition().latitude,message.getPosition().longitude);
				//创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
				InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), pt, -70, null);
				//显示InfoWindow
				baiduMap.showInfoWindow(mInfoWindow);
			}
		}
	};


	// 定位回调
	public class LocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mapView == null) {
				return;
			}
			// The accuracy radius sets the size of the circle drawn around the location dot.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			latLng = new LatLng(latitude, longitude);
			// 首次定位时将地图移动至当前位置
			if (firstLocate) {
				// Cleared before the move so later fixes do not recenter the map again.
				firstLocate = false;
				moveMapAndReverseGeocode();
			}
		}
	}

	/**
	 * Animates the map to latLng, then asks for the address of that point. The answer arrives
	 * later in onGetReverseGeoCodeResult, which replaces poiInfo. The locate button also calls
	 * this, so pressing it resolves the address of the latest fix again.
	 */
	private void moveMapAndReverseGeocode() {
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);//设定地图状态(地理坐标点)
		baiduMap.animateMapStatus(msu);
		//实现反向地址查询进行model的封装
		try {
			ReverseGeoCodeOption el = new ReverseGeoCodeOption();
			el.location(latLng);
			geoCoder.reverseGeoCode(el);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result that is not OK, such as a cancelled camera, is ignored and the previous photo
		// is kept.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		if (requestCode == 1235) {// 相机处理
			try {
				// The URI that takePhoto stored before launching the camera.
				Uri uri = Uri.parse(UserSession.getPicUrl());
				if (null != photo && !photo.isRecycled()) {
					photo = null;
				}
				if (null != uri) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at a quarter of the width and height; a 4000x3000 capture becomes
					// 1000x750, one sixteenth of the pixels.
					options.inSampleSize = 4;
					photo = BitmapFactory.decodeFile(uri.getPath(), options);
				}
				// Runs even when decoding gave null; savePhoto's else branch then resets the photo
				// state.
				savePhoto();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 提交考勤
	private void submitAttendance(String picture) {
		// The coordinates from poiInfo go out as strings, together with the picture URL (empty
		// when there is no photo), the type and the remark text.
		Position position = new Position();
		position.desc = poiInfo.address;
		position.latitude = String.valueOf(poiInfo.location.latitude);
		position.longitude = String.valueOf(poiInfo.location.longitude);
		AttendanceAddRequest request = new AttendanceAddRequest();
		request.position = position;
		request.picture = picture;
		request.type = type;
		request.remark = remarkEdit.getText().toString();
		AttendTask task = new AttendTask(activity,new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPostExecute(ResponseResult<Void> t) {
				// The progress dialog is dismissed on every outcome. The error text is the
				// server's msg when a response exists, and the generic error string otherwise.
				dismissProgressDialog();
				boolean success = false;
				String errorMsg = activity
						.getString(R.string.string_error_hint);
				if (null != t) {
					errorMsg = t.msg;
					if (t.success) {
						success = true;
					}
				}
				if (!success) {
					Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT)
							.show();
				}else{
					// After success the form is reset: the photo flag is cleared, the remark
					// emptied, type 0 selected, the thumbnail cleared and the bitmap recycled.
					photoSaved = false;
					remarkEdit.setText("");
					setType(0);
					photoView.setImageBitmap(null);
					if(null!=photo){
						photo.recycle();
						photo=null;
					}
					Toast.makeText(activity,
							"提交成功", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onPreExecute() {
				// The progress dialog is shown only when no photo was saved.
				if (!photoSaved) {
					showProgressDialog();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
				
			}
		});
		task.setRequest(request);
		task.execute();
	}

	//view实例化, view的绑定
	private void bindViews(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.sv);
		mapView = (MapView) view.findViewById(R.id.mv);
		addressText = (TextView) view.findViewById(R.id.tv_address);
		locateButton = (Button) view.findViewById(R.id.btn_locate);
		typeOptionLayout = (LinearLayout) view.findViewById(R.id.ll_type_option);
		typeRequiredLayout = (LinearLayout) view.findViewById(R.id.ll_type_required);
		typeExtraLayout = (LinearLayout) view.findViewById(R.id.ll_type_extra);
		typeIconFirst = (ImageView) view.findViewById(R.id.img_type_1);
		typeIconSecond = (ImageView) view.findViewById(R.id.img_type_2);
		typeIconThird = (ImageView) view.findViewById(R.id.img_type_3);
		remarkEdit = (EditText) view.findViewById(R.id.et_remark);
		photoLayout = (LinearLayout) view.findViewById(R.id.ll_photo);
		photoView = (ImageView) view.findViewById(R.id.img_photo);
		submitButton = (Button) view.findViewById(R.id.btn_submit);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: locate recenters and re-resolves the address, the three layouts
		// select types 0, 1 and 2, the thumbnail opens the preview, the photo layout opens the
		// camera, and submit asks for confirmation.
		switch (v.getId()) {
		case R.id.btn_locate:
			moveMapAndReverseGeocode();
			break;
		case R.id.ll_type_option:
			setType(0);
			break;
		case R.id.ll_type_required:
			setType(1);
			break;
		case R.id.ll_type_extra:
			setType(2);
			break;
		case R.id.img_photo:
			showPhotoPreview();
			break;
		case R.id.ll_photo:
			takePhoto();
			break;
		case R.id.btn_submit:
			showConfirmDialog();
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The bitmap is recycled when the view goes away, and the field is nulled so later checks
		// see no photo.
		if (null != photo) {
			photo.recycle();
			photo = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The map is set up before the location client starts, because LocationListener uses
		// baiduMap when a fix arrives.
		registerSdkReceiver();
		initMap();
		initLocation();
		initGeoCoder();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releases the geocoder, location client and receiver that onStart created, so every start
		// and stop pair stays balanced.
		geoCoder.destroy();
		locationClient.stop();
		activity.unregisterReceiver(sdkReceiver);
	}
}
