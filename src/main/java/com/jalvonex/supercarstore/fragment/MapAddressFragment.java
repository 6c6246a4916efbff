/*
 * Centres a map on coordinates taken from the intent, reverse-geocodes them, and marks the point
 * with an info popup showing the resolved address. initView caches the activity, finds the
 * MapView, calls an empty setListener, and then init. The geocoder reports back asynchronously
 * through onGetReverseGeoCodeResult on this fragment. The lifecycle overrides forward pause,
 * resume and destroy to the MapView, and onDestroy also releases the geocoder.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jalvonex.supercarstore.R;

/**
 * 地图signFragment
 * 
 * 
 */

@SuppressLint("UseSparseArrays")
public class MapAddressFragment extends BaseProgressFragment implements
		OnGetGeoCoderResultListener {
	private static final String TAG = MapAddressFragment.class.getSimpleName();
	private Activity activity;
	/**
	 * Created in init and released in onDestroy.
	 */
	private GeoCoder geoCoder = null;
	private BaiduMap baiduMap = null;
	private MapView mapView = null;

	/**
	 * 查找视图
	 * 
	 * @param view
	 */
	private void findMapView(View view) {
		this.mapView = (MapView) view.findViewById(R.id.map_view);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Zoom is set before any location is known. Later, only the centre is moved, so this zoom
		// level is kept.
		this.baiduMap = this.mapView.getMap();
		this.baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(20f));
		// The geocoder is created before the coordinate check, so onDestroy still has a geocoder
		// to destroy even when init returns early.
		this.geoCoder = GeoCoder.newInstance();
		this.geoCoder.setOnGetGeoCodeResultListener(this);
		String latitude = this.activity.getIntent().getStringExtra("latitude");
		String longitude = this.activity.getIntent().getStringExtra("longitude");
		// If either extra is missing or empty, a toast is shown and no lookup starts, so the map
		// keeps its default position with no marker.
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
			Toast.makeText(this.activity, "位置信息异常", Toast.LENGTH_LONG).show();
			return;
		}
		// Both strings are parsed as float and then widened to the double values LatLng takes.
		LatLng point = new LatLng(Float.valueOf(latitude),
				Float.valueOf(longitude));
		this.geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
				.location(point));
	}

	@Override
	protected void initView(View view) {
		this.activity = this.getActivity();
		this.findMapView(view);
		this.setListener();
		this.init();

	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_address_map;
	}

	@Override
	public void onDestroy() {
		this.mapView.onDestroy();
		this.geoCoder.destroy();
		super.onDestroy();
	}

	/**
	 * Left empty because this fragment only ever requests reverse geocoding.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or any error code gives a toast and leaves the map unchanged.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this.activity, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
		} else {
			// Removes earlier overlays so that a repeated result does not stack markers, then
			// re-centres on the returned location.
			this.baiduMap.clear();
			this.baiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(result.getLocation()));
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_mark);
			// 构建MarkerOption，用于在地图上添加Marker
			MarkerOptions option = new MarkerOptions()
					.position(result.getLocation()).icon(bitmap).zIndex(9)
					.draggable(true);
			// 在地图上添加Marker，并显示
			Marker marker = (Marker) this.baiduMap.addOverlay(option);
			// The Button is never added to a layout. It only serves as a view for the popup
			// bitmap, styled with the popup background and the resolved address. The InfoWindow
			// offsets that bitmap by -70 vertically from the marker's position.
			Button button = new Button(this.activity.getApplicationContext());
			button.setBackgroundResource(R.drawable.popup);
			button.setText(result.getAddress());
			button.setTextSize(12);
			button.setTextColor(Color.parseColor("#666666"));
			InfoWindow mInfoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(button),
					marker.getPosition(), -70, null);
			this.baiduMap.showInfoWindow(mInfoWindow);
		}
	}

	@Override
	public void onPause() {
		// Forwards lifecycle calls to the MapView before calling super, as the map SDK requires.
		this.mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		this.mapView.onResume();
		super.onResume();
	}

	/**
	 * 设置事件监听
	 */
	private void setListener() {

	}

}
