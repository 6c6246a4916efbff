/*
 * Shows one attendance record's check-ins as an expandable list next to a Baidu map. initView
 * binds the views and starts loading. A successful load replaces the shared details list, installs
 * a new adapter and centres the map on the first check-in. onStart builds the map, the location
 * client, the SDK broadcast receiver and the geocoder, and onStop tears the client, geocoder and
 * receiver down again, so locatePosition relies on onStart having run. Showing a position triggers
 * a reverse geocode, and its callback clears the map and draws a marker with an address bubble; a
 * loaded photo opens in a full-screen zoomable popup.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.glide.ImageLoadingListener;
import com.jalvonex.supercarstore.model.AttendanceCheckInDetail;
import com.jalvonex.supercarstore.model.AttendanceDetailResult;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.scaleimageview.ImageSource;
import com.jalvonex.supercarstore.view.scaleimageview.SubsamplingScaleImageView;

import java.util.ArrayList;

import app.task2.AttendanceDetailTask;
import app.util3.ImageUtils;

/**
 * 考勤记录详情页面
 */
@SuppressLint("UseSparseArrays")
public class AttendanceRecordDetailFrag extends BaseProgressFragment implements View.OnClickListener {
	private static final String TAG = AttendanceRecordDetailFrag.class.getSimpleName();

	private Activity activity;
	private LinearLayout rootLayout;
	private MapView mapView;
	private LinearLayout emptyLayout;
	private LinearLayout loadingLayout;
	private ExpandableListView listView;
	private AttendanceExpandableAdapter adapter;
	/**
	 * Backing list read by the adapter. It starts empty, so getGroupCount returns 0 before any
	 * load, and setDetails swaps in the loaded list by reference.
	 */
	private ArrayList<AttendanceCheckInDetail> details = new ArrayList<AttendanceCheckInDetail>();

	//百度地图相关定义
	private LocationClient locationClient = null;
	/**
	 * Assigned in initMap during each onStart. The location callback, showPositionOnMap and the
	 * reverse-geocode callback all draw on it.
	 */
	private BaiduMap baiduMap;
	/**
	 * A new instance is created in every onStart and destroyed in every onStop. Its
	 * reverse-geocode answers arrive in geoCodeListener.
	 */
	private GeoCoder geoCoder = null;
	/**
	 * Recreated on each onStart and unregistered on each onStop, so every registration has a
	 * matching unregistration.
	 */
	private SDKReceiver sdkReceiver;

	@Override
	protected int getContentView() {
		return R.layout.activity_attendance_detail;
	}
	
	@Override
	protected void initView(View view) {
		// The host activity is cached here because the task callbacks, the popup and onStop all
		// use it.
		activity = getActivity();
		bindViews(view);
		setListener();
		init();
	}
	
	private void init() {
		loadAttendanceDetail();
	}

	private void bindViews(View view) {
		rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
		mapView = (MapView) view.findViewById(R.id.map_view);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		listView = (ExpandableListView) view.findViewById(R.id.listView);
	}
	
	private void setListener() {
		
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// The my-location layer belongs to the map owned by mapView, so it is switched off before
		// mapView.onDestroy releases the map.
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Order matters: initMap creates baiduMap before location updates can write to it.
		// initGeoCoder then makes the geocoder that showPositionOnMap needs.
		registerSdkReceiver();
		initMap();
		startLocation();
		initGeoCoder();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops the five-second location updates. The geocoder and receiver are released here and
		// rebuilt on the next onStart.
		locationClient.stop();
		geoCoder.destroy();
		activity.unregisterReceiver(sdkReceiver);
	}
	
	private LocationClientOption createLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is Baidu's latitude/longitude coordinate system, matching the coordinates the map
		// displays.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A span of 5000 ms requests a fix every five seconds while the client runs.
		option.setScanSpan(5000);// 设置扫描间隔，单位是毫秒 0（单次定位）,
									// 非0（配置定位间隔）
		return option;
	}
	
	private void initMap() {
		mapView.showScaleControl(true);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		// Starts at zoom level 20, before any check-in position is known.
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(20));
		// Enables the my-location layer that LocationReceiver feeds with fixes.
		baiduMap.setMyLocationEnabled(true);
	}
	
	private void initGeoCoder() {
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
	}
	
	/** 从服务器获取考勤详情*/
	private void loadAttendanceDetail() {
		// The record id comes from the host activity's intent. A missing or empty id goes straight
		// to the empty state without starting the task.
		String attendanceId = activity.getIntent().getStringExtra("attendanceId");
		if (TextUtils.isEmpty(attendanceId)) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			return;
		}
		new AttendanceDetailTask(activity, new TaskListener<ResponseResult<AttendanceDetailResult>>() {

			@Override
			public void onPreExecute() {
				// Clears the old adapter and shows only the loading panel while the request runs.
				adapter = null;
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPostExecute(ResponseResult<AttendanceDetailResult> responseResult) {
				@SuppressWarnings("unused")
				String msg = getHostActivity().getString(R.string.loading_data_error);
				boolean handleResult = false;
				// Only a successful response carrying at least one detail counts as handled. A
				// null response, a failed flag or an empty list all fall through to the empty
				// state below.
				if (null != responseResult && responseResult.success) {
					ArrayList<AttendanceCheckInDetail> details = responseResult.resultObject.details;
					if (null != details && details.size() > 0) {
						handleResult = true;
						// This local list, not the field, is what setDetails stores for the
						// adapter to read.
						setDetails(details);
						loadingLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// A fresh adapter is built per load, so the list reflects the newly stored
						// details.
						adapter = new AttendanceExpandableAdapter();
						listView.setAdapter(adapter);
						listView.setOnGroupClickListener(groupClickListener);
						
						//显示第一个定位
						Position position = details.get(0).position;
						locatePosition(position);
					}
				}

				// The list was already hidden in onPreExecute, so an unhandled result leaves only
				// the empty panel visible.
				if (!handleResult) {
					emptyLayout.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

		}).execute(attendanceId);
	}

	/**
	 * 定位结果监听
	 */
	private class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes are ignored when there is no location or no map view to draw on.
			if (location == null || mapView == null) {
	            return;
	        }
	        // Packs the fix's accuracy radius and coordinates into location data for the
	        // my-location layer.
	        MyLocationData locData = new MyLocationData.Builder()
	                .accuracy(location.getRadius())
	                .latitude(location.getLatitude())
	                .longitude(location.getLongitude())
	                .build();
	        baiduMap.setMyLocationData(locData);
		}
		
	}
	
	public class SDKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the two actions added in registerSdkReceiver reach this receiver. Each shows
			// its own toast.
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(context, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_SHORT).show();
			} else if (s.equals("network error")) {
				Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/** 注册百度Sdk BroadcastReceiver */
	private void registerSdkReceiver() {
		// These action strings must match the ones SDKReceiver compares against.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		sdkReceiver = new SDKReceiver();
		activity.registerReceiver(sdkReceiver, iFilter);
	}
	
	/** 开始定位 */
	private void startLocation() {
		try {
			// The privacy-consent flag is set before the LocationClient is constructed.
			LocationClient.setAgreePrivacy(true);
			locationClient = new LocationClient(activity);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener and options are attached before start, so the first fix already uses the
		// bd09ll, five-second settings.
		locationClient.registerLocationListener(new LocationReceiver());
		locationClient.setLocOption(createLocationOption());
		locationClient.start();
	}
	
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
			// The adapter's getGroup returns the detail at the same index in details.
			AttendanceCheckInDetail detail = (AttendanceCheckInDetail) expandableListView.getExpandableListAdapter().getGroup(groupPosition);
			Position position = detail.position;
			locatePosition(position);
			// Returning false keeps the list's default expand/collapse behaviour after recentring.
			return false;
		}
	};
	
	/** 定位到考勤记录的位置并显示文字 */
	private void locatePosition(Position position) {
		showPositionOnMap(position);
	}

	@SuppressLint("InflateParams")
	private class AttendanceExpandableAdapter extends BaseExpandableListAdapter {
	
		@Override
		public int getGroupCount() {
			// A null list is treated as having no groups.
			if (null != details) {
				return details.size();
			}
			return 0;
		}
	
		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group has exactly one child, which shows the same detail in expanded form.
			return 1;
		}
	
		@Override
		public AttendanceCheckInDetail getGroup(int groupPosition) {
			if (null != details) {
				return details.get(groupPosition);
			}
			return null;
		}
	
		@Override
		public AttendanceCheckInDetail getChild(int groupPosition, int childPosition) {
			// Child and group resolve to the same object, whatever childPosition is.
			if (null != details) {
				return details.get(groupPosition);
			}
			return null;
		}
	
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
	
		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, so they are not stable across data changes.
			return false;
		}
	
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupHolder holder;
			// View-holder reuse: a row is inflated once, and its subviews are cached in the tag
			// and looked up again when the row is recycled.
			if (null == convertView) {
				holder = new GroupHolder();
				convertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_attendance_group, null);
				holder.indexText = (TextView) convertView.findViewById(R.id.index);
				holder.typeText = (TextView) convertView.findViewById(R.id.type);
				holder.dateText = (TextView) convertView.findViewById(R.id.time);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			AttendanceCheckInDetail bean = getGroup(groupPosition);
			if (null == bean) {
				return convertView;
			}
			// The index shown is 1-based, so groupPosition 0 displays "1".
			holder.indexText.setText(String.valueOf(groupPosition+1));
			String type = bean.type;
			// Type codes "0", "1" and "2" map to three fixed labels. Any other value, including
			// null, blanks the field.
			if ("0".equals(type)) {
				holder.typeText.setText("坐班");
			} else if ("1".equals(type)) {
				holder.typeText.setText("外勤");
			} else if ("2".equals(type)) {
				holder.typeText.setText("出差");
			} else {
				holder.typeText.setText("");
			}
			String dateCreated = bean.dateCreated;
			if (!TextUtils.isEmpty(dateCreated)) {
				// Takes the text after the first space of dateCreated, so a value "A B" shows "B"
				// in the group row.
				holder.dateText.setText(dateCreated.split(" ")[1]);
			} else {
				holder.dateText.setText("");
			}
			// A collapsed group shows arrow_show, and an expanded one shows arrow_hide.
			if (!isExpanded) {
				holder.arrowImage.setImageResource(R.drawable.arrow_show);
			} else {
				holder.arrowImage.setImageResource(R.drawable.arrow_hide);
			}
			return convertView;
		}
	
		@Override
		public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder;
			if (null == convertView) {
				holder = new ChildHolder();
				convertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_attendance_child, null);
				holder.typeText = (TextView) convertView.findViewById(R.id.type);
				holder.dateText = (TextView) convertView.findViewById(R.id.date);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.positionText = (TextView) convertView.findViewById(R.id.position);
				holder.remarkText = (TextView) convertView.findViewById(R.id.remark);
				holder.pictureView = (RemoteImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			AttendanceCheckInDetail bean = getChild(groupPosition, childPosition);
			if (null == bean) {
				return convertView;
			}
			String type = bean.type;
			if ("0".equals(type)) {
				holder.typeText.setText("坐班");
			} else if ("1".equals(type)) {
				holder.typeText.setText("外勤");
			} else if ("2".equals(type)) {
				holder.typeText.setText("出差");
			} else {
				holder.typeText.setText("");
			}
			String dateCreated = bean.dateCreated;
			if (!TextUtils.isEmpty(dateCreated)) {
				// The child row splits the same value on the space, showing the first part as date
				// and the second as time; "A B" gives "A" and "B".
				holder.dateText.setText(dateCreated.split(" ")[0]);
				holder.timeText.setText(dateCreated.split(" ")[1]);
			} else {
				holder.dateText.setText("");
				holder.timeText.setText("");
			}
			Position position = bean.position;
			if (null != position) {
				// The position text comes straight from desc, and a missing position blanks it.
				holder.positionText.setText(position.desc);
			} else {
				holder.positionText.setText("");
			}
			if (!TextUtils.isEmpty(bean.remark)) {
				holder.remarkText.setText(bean.remark);
			} else {
				holder.remarkText.setText("");
			}
			// A recycled row may still carry the click listener of a previous record. It is
			// cleared so a tap does nothing until this record's image has loaded.
			holder.pictureView.setOnClickListener(null);
			if (null != bean.picture) {
	            // The placeholder stays visible while the remote image loads.
	            holder.pictureView.showResource(R.drawable.empty_photo);
	            holder.pictureView.loadUrlWithListener(bean.picture, new ImageLoadingListener() {
	                @Override
	                public void onLoadingStarted() {
	                }

	                @Override
	                public void onLoadingFailed() {
	                }

	                @Override
	                public void onLoadingComplete(final Drawable drawable) {
	                    // The click handler is attached only after a successful load and captures
	                    // the loaded drawable. The drawable is turned into a bitmap only when the
	                    // user taps.
	                    holder.pictureView.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                        	Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
	                            showImage(bitmap);
	                        }
	                    });
	                }
	            });
	            holder.pictureView.setVisibility(View.VISIBLE);
	        } else {
	            // With no picture URL, the placeholder is set and the image view is hidden
	            // entirely.
	            holder.pictureView.setImageResource(R.drawable.empty_photo);
	            holder.pictureView.setVisibility(View.GONE);
	        }
			return convertView;
		}
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children cannot be selected, so taps on a child row select nothing.
			return false;
		}
		
		final class GroupHolder {
			TextView typeText;
			TextView dateText;
			ImageView arrowImage;
			TextView indexText;
		}
		
		final class ChildHolder {
			TextView typeText;
			TextView dateText;
			TextView timeText;
			TextView positionText;
			TextView remarkText;
			RemoteImageView pictureView;
		}
	}
	
	/**
	 * The popup fills the screen and takes focus, and either the back key or the close button
	 * dismisses it.
	 */
	private void showImagePopup(Bitmap bitmap) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View blankCoupon = inflater.inflate(R.layout.image_scale_view, null);
        final PopupWindow popupWindow = new PopupWindow(blankCoupon, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        // The content view must be focusable in touch mode to receive the back-key event handled
        // below.
        blankCoupon.setFocusableInTouchMode(true);
        blankCoupon.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only while the popup is showing. Other keys return false and
                // pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        ImageButton closeBtn = (ImageButton) blankCoupon.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) blankCoupon.findViewById(R.id.imageView);
        imageView.setImage(ImageSource.b(bitmap));
        // The popup is anchored to rootLayout at offset 0,0.
        popupWindow.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);
    }
	
	private void showImage(Bitmap bitmap) {
        showImagePopup(bitmap);
    }

	private BaiduMap getBaiduMap() {
		return baiduMap;
	}
	
	private Activity getHostActivity() {
		return activity;
	}
	
	private void setDetails(ArrayList<AttendanceCheckInDetail> details) {
		this.details = details;
	}

	/** 在地图上定位考勤记录对应的位置并显示覆盖物 */
	private void showPositionOnMap(Position position) {
		// A null position or blank coordinates shows a toast and leaves the map unchanged.
		if (null == position) {
			Toast.makeText(activity, "无位置信息", Toast.LENGTH_LONG).show();
			return;
		}
		String latitude = position.latitude;
		String longitude = position.longitude;
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			Toast.makeText(activity, "无位置信息", Toast.LENGTH_LONG).show();
			return;
		}
		// The coordinate strings are parsed with Float.valueOf, which throws NumberFormatException
		// on non-numeric text.
		LatLng ll = new LatLng(Float.valueOf(latitude), Float.valueOf(longitude));
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		// The map pans now. The marker and address appear later, when the reverse-geocode callback
		// fires.
		baiduMap.animateMapStatus(u);
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}
	
	private OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// A failed lookup returns early and leaves the previous marker and bubble in place.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			
			// Clearing first keeps at most one marker and info window on the map.
			getBaiduMap().clear();
			//构建点
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.location_red);
			// The marker is placed at the geocoded location rather than the raw check-in
			// coordinates, and is drawn with zIndex 9.
			MarkerOptions options = new MarkerOptions()
													.position(result.getLocation())
													.icon(bitmap)
													.zIndex(9)
													.draggable(true);
			Marker marker = (Marker) getBaiduMap().addOverlay(options);
			//构建点标题
			Button button = new Button(getHostActivity().getApplicationContext());
			button.setBackgroundResource(R.drawable.popup);
			button.setTextColor(Color.parseColor("#666666"));
			button.setText(result.getAddress());
			button.setTextSize(12);
			// The offset of -70 shifts the address bubble relative to the marker's point so it
			// does not sit on the pin.
			InfoWindow infoWindow = new InfoWindow (BitmapDescriptorFactory.fromView(button), marker.getPosition(), -70, null);
			getBaiduMap().showInfoWindow(infoWindow);
		}
	};
}
