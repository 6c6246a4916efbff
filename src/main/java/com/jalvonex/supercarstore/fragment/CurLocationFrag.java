/*
 * Lets the user pick a location on a Baidu map and hand it back to the calling activity. While
 * started, a LocationClient reports fixes every 5 s. The first fix centres the map and requests a
 * reverse geocode, and each finger lift on the map reverse-geocodes the point at the map's centre.
 * Each successful geocode rebuilds poiList as one entry for the address itself followed by nearby
 * POIs, shown through PoiAdapter, which keeps at most one selected row. confirmSelection turns
 * that row into a ShareInfo and finishes the activity with it, and what onStart creates is
 * released in onStop.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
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

import app.data.ShareInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择我的位置界面
 */
@SuppressLint("UseSparseArrays")
public class CurLocationFrag extends BaseProgressFragment {
	
	private static final String TAG = CurLocationFrag.class.getSimpleName();
	
	private Activity activity;

	private MapView mapView;
	
	private ListView poiListView;
	
	private BaiduMap baiduMap;
	
	private LocationClient locationClient = null;

	/**
	 * Starts true and is cleared on the first fix, and nothing sets it back, so only the first fix
	 * in this fragment's lifetime recentres the map and triggers a geocode; later fixes only move
	 * the location marker.
	 */
	private boolean firstLocate = true;
	
	private LinearLayout loadingLayout;
	
	private LinearLayout resultLayout;

	private GeoCoder geoCoder = null;
	
	/**
	 * PoiAdapter is built over this same list object and setPois is handed it back, so the geocode
	 * listener clears and refills one shared instance.
	 */
	private List<PoiInfo> poiList;
	
	private PoiAdapter poiAdapter;

	private SDKReceiver sdkReceiver;
	
	/**
	 * Only ACTION_UP starts a lookup, so a drag issues one geocode when the finger lifts rather
	 * than one per move event.
	 */
	private BaiduMap.OnMapTouchListener mapTouchListener = new BaiduMap.OnMapTouchListener() {
		
		@Override
		public void onTouch(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// targetScreen is the screen point the map status centres on; projecting it back
				// gives the coordinates under the map centre after the gesture.
				Point p = baiduMap.getMapStatus().targetScreen;
				LatLng center = baiduMap.getProjection().fromScreenLocation(p);
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center)); 
				// The loading panel stays visible until a successful reverse result arrives; a
				// failed or null result leaves it showing.
				loadingLayout.setVisibility(View.VISIBLE);
				resultLayout.setVisibility(View.GONE);
			}
		}
	};
	
	private OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
		
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// 正向地理编码结果不使用
			}
		}
		
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// Null or failed results are ignored, so the previous list and selection stay as they
			// were.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// The first row is built from the geocoded address itself, so the list offers the
				// exact point even when no nearby POIs come back.
				PoiInfo currentAddress = new PoiInfo();
				currentAddress.address = result.getAddress();
				currentAddress.location = result.getLocation();
				currentAddress.name = "[位置]";
				poiList.clear();
				poiList.add(currentAddress);
				if (result.getPoiList() != null) {
					poiList.addAll(result.getPoiList());
				}
				
				// setPois also clears the selection, because selections are keyed by row position
				// and would point at different POIs in the new list.
				poiAdapter.setPois(poiList);
				
				loadingLayout.setVisibility(View.GONE);
				resultLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	

	
	/**
	 * 初始化
	 */
	private void init() {
		initAdapter();
	}

	/**
	 * 初始化控件
	 * 
	 * @param rootView
	 */
	private void findViews(View rootView) {
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
		resultLayout = (LinearLayout) rootView.findViewById(R.id.resultLayout);
		mapView = (MapView)rootView.findViewById(R.id.map_cur);
		poiListView = (ListView) rootView.findViewById(R.id.poiListView);
	}
	
	/**
	 * Copies each PoiInfo field into a ShareInfo slot whose name does not match, e.g. the POI name
	 * goes into link and uid into author, so whoever reads the LocationInfo extra must use this
	 * same mapping. Coordinates are set only when location is non-null and count only when type is
	 * non-null.
	 */
	private ShareInfo toPoiInfoModel(PoiInfo info) {
		ShareInfo model = new ShareInfo();
		model.setTitle(info.address);
		model.setDescription(info.city);
		model.setChecked(info.hasCaterDetails);
		model.setEnabled(info.isPano);
		if(info.location != null) {
			model.setLatitude(info.location.latitude);
			model.setLongitude(info.location.longitude);
		}
		model.setLink(info.name);
		model.setImageUrl(info.phoneNum);
		model.setIconUrl(info.postCode);
		model.setAuthor(info.uid);
		if(info.type != null)
			model.setCount(info.type.getInt());
		return model;
	}
	
	
	/**
	 * bd09ll returns fixes in the coordinate system the Baidu map layer draws in, so they can be
	 * placed directly; a 5000 ms scan span gives repeated fixes instead of a single one.
	 */
	private LocationClientOption createLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// 开启Gps定位
		option.setCoorType("bd09ll");
		// 设置返回的定位结果坐标系
		option.setScanSpan(5000);
		// 设置发起定位请求的间隔（毫秒）
		return option;
	}
	
	private void initMap() {
		mapView.showScaleControl(true);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		// Fixed close zoom applied before any fix arrives; the first fix only pans the map, so
		// this level is kept.
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(20));
		baiduMap.setOnMapTouchListener(mapTouchListener);
		//开启定位图层
		baiduMap.setMyLocationEnabled(true);
	}
	
	private void initGeoCoder() {
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
	}
	
	private void initAdapter() {
		poiList = new ArrayList<PoiInfo>();
		poiAdapter = new PoiAdapter(activity.getLayoutInflater(), poiList);
		poiListView.setAdapter(poiAdapter);
	}
	
	private void startLocation() {
		try {
			// Privacy consent is declared before the client is constructed; because this runs from
			// onStart, each start builds a new client.
			LocationClient.setAgreePrivacy(true);
			locationClient = new LocationClient(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		locationClient.registerLocationListener(new MyLocationListener());
		//设置定位参数
		locationClient.setLocOption(createLocationOption());
		locationClient.start();
	}

	/**
	 * Subscribes to the two SDK action strings that SDKReceiver turns into toasts; it must stay
	 * paired with the unregister in onStop.
	 */
	private void registerSdkReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		sdkReceiver = new SDKReceiver();
		activity.registerReceiver(sdkReceiver, iFilter);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
	}

	@Override
	protected int getContentView() {
		return R.layout.cur_location;
	}

	@Override
	protected void initView(View rootView) {
		// activity must be set and views found before init, since initAdapter uses both the
		// activity's inflater and poiListView.
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Each call here creates or registers something that onStop releases, so onStart and
		// onStop must stay paired.
		registerSdkReceiver();
		initMap();
		startLocation();
		initGeoCoder();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops location updates, frees the geocoder and unregisters the receiver created in
		// onStart.
		locationClient.stop();
		geoCoder.destroy();
		activity.unregisterReceiver(sdkReceiver);
	}

	
	/**
	 * With no selected row it only shows a toast and keeps the screen open; otherwise the selected
	 * POI goes back as a ShareInfo extra under LocationInfo with RESULT_OK.
	 */
	public void confirmSelection() {
		PoiInfo model = poiAdapter.getSelectedPoi();
		if (null == model) {
			Toast.makeText(activity, "请从列表中选择要发送的位置", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			ShareInfo m = toPoiInfoModel(model);
			intent.putExtra("LocationInfo", m);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
	
	
	/**
	 * Adapter over the POI list that records the chosen row as position to PoiInfo in selections.
	 */
	class PoiAdapter extends BaseAdapter {

		private HashMap<Integer, PoiInfo> selections = new HashMap<Integer, PoiInfo>();
		
		private List<PoiInfo> pois = null;
		
		private LayoutInflater inflater;
		
		public PoiAdapter(LayoutInflater inflater, List<PoiInfo> pois) {
			this.pois = pois;
			this.inflater = inflater;
		}
		
		public void setPois(List<PoiInfo> pois) {
			selections.clear();
			this.pois = pois;
			this.notifyDataSetChanged();
		}
		
		/**
		 * 获取选项
		 */
		public PoiInfo getSelectedPoi() {
			// Returns the value of the first key; since every click clears the map before adding,
			// it holds at most one entry.
			Object[] poiKeys = selections.keySet().toArray();
			if (poiKeys.length > 0) {
				return selections.get(poiKeys[0]);
			} else {
				return null;
			}
		}
		
		@Override
		public int getCount() {
			return pois.size();
		}

		@Override
		public Object getItem(int position) {
			return pois.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PoiViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_poi, parent, false);
				viewHolder = new PoiViewHolder();
				viewHolder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.itemLayout);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.addressView = (TextView) convertView
						.findViewById(R.id.tv_poi_address);
				viewHolder.checkView = (ImageView) convertView
						.findViewById(R.id.iv_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PoiViewHolder) convertView.getTag();
			}
			// A new click listener is attached on every bind, so a recycled row always selects the
			// POI it currently shows.
			final PoiInfo poi = pois.get(position);
			viewHolder.nameView.setText(poi.name);
			viewHolder.addressView.setText(poi.address);
			if (null != selections && selections.containsKey(position)) {
				viewHolder.checkView.setImageResource(R.drawable.btn_yes);
			} else {
				viewHolder.checkView.setImageResource(android.R.color.transparent);
			}
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing first makes the choice single: after any click the map holds just
					// this position.
					selections.clear();
					if (null != selections && selections.containsKey(position)) {
						selections.remove(position);
					} else {
						selections.put(position, poi);
					}
					PoiAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}
		
		private class PoiViewHolder {
			LinearLayout itemLayout;
			TextView nameView;
			TextView addressView;
			ImageView checkView;
		}
	}
	
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLoc) {
			// Skips null fixes and the case where the views have not been found yet.
			if (bdLoc == null || mapView == null)
				return;
			// The fix radius becomes the accuracy circle drawn on the location layer enabled in
			// initMap.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(bdLoc.getRadius())
					.latitude(bdLoc.getLatitude())
					.longitude(bdLoc.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			double latitude = bdLoc.getLatitude();
			double longitude = bdLoc.getLongitude();
			LatLng ll = new LatLng(latitude, longitude);
			if (firstLocate) {
				firstLocate = false;
				
				MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(mapStatus);
				
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			}
		}

	}
	
	/**
	 * Shows a toast for each of the two action strings registered in registerSdkReceiver.
	 */
	public class SDKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(context, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置",
						Toast.LENGTH_SHORT).show();
			} else if (s
					.equals("network error")) {
				Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
