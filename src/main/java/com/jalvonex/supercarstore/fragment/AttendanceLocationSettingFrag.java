/*
 * Lets the user pick an attendance point on a Baidu map and save it to the server with a valid
 * radius. In onStart a location client begins reporting the device position. The first fix
 * triggers a query for the saved attendance config. That query recentres the map on the stored
 * company position, or on the device position when none is stored, and broadcasts the radius. Each
 * map release or recentring sends a reverse-geocode request, and its result refills the poiList
 * shared with PoiAdapter. saveAttendanceLocation sends the selected row and validRadius, and on
 * success it closes the hosting activity.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.text.TextUtils;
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
import com.jalvonex.supercarstore.model.AttendanceConfig;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.task2.AttendanceConfigTask;
import app.task2.QueryAttendanceConfigTask;

/**
 * Lets the user pick an attendance point on a map and save it with a valid radius. Receiver, map,
 * location client and geocoder are set up in onStart and released in onStop; the map view is
 * destroyed in onDestroyView.
 */
@SuppressLint("UseSparseArrays")
public class AttendanceLocationSettingFrag extends BaseProgressFragment {

    private static final String TAG = AttendanceLocationSettingFrag.class.getSimpleName();
    private Activity activity;
    private LinearLayout searchingLayout;
    private LinearLayout resultLayout;
    private MapView mapView;
    private ListView poiListView;
    private TextView infoText;

    private BaiduMap baiduMap;
    private LocationClient locationClient = null;
    private GeoCoder geoCoder = null;

    private PoiAdapter poiAdapter;
    private List<PoiInfo> poiList;

    private SDKReceiver sdkReceiver;


    /**
     * When the finger lifts, the map's target screen point is converted to coordinates and
     * reverse-geocoded. The searching panel stays shown until onGetReverseGeoCodeResult swaps in
     * the result panel. This relies on baiduMap and geoCoder both having been set in onStart.
     */
    private BaiduMap.OnMapTouchListener mapTouchListener = new BaiduMap.OnMapTouchListener() {

        @Override
        public void onTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Point point = baiduMap.getMapStatus().targetScreen;
                LatLng latLng = baiduMap.getProjection().fromScreenLocation(point);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                searchingLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Set to false on the first location fix, so the config is fetched once per fragment instance
     * even though the client keeps reporting every 5000 ms and onStart can run again.
     */
    private boolean firstLocation = true;
    /**
     * Forward geocoding results are ignored; only reverse results feed the list.
     */
    private OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // A null or failed result changes nothing, so the searching panel stays visible.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {

                // The geocoded point itself always becomes row 0 with a fixed label, followed by
                // any nearby POIs the service returned. For example, three returned POIs give four
                // rows.
                PoiInfo currentPoi = new PoiInfo();
                currentPoi.address = result.getAddress();
                currentPoi.location = result.getLocation();
                currentPoi.name = "[位置]";
                // poiList is the same list object the adapter holds, so clearing and refilling it
                // changes the adapter's data directly. updateData then drops the old selection,
                // because row positions now refer to different places.
                poiList.clear();
                poiList.add(currentPoi);

                if (result.getPoiList() != null) {
                    poiList.addAll(result.getPoiList());
                }
                poiAdapter.updateData(poiList);
                searchingLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Radius sent as deltaDistance. It is 50.0 until the server config or setDeltaDistance
     * replaces it.
     */
    private double validRadius = 50.0;

    /**
     * Needs a row selected in the list; with no selection it only shows a toast and sends nothing.
     */
    public void saveAttendanceLocation() {
        PoiInfo selectedPoi = poiAdapter.getSelectedPoi();
        if(selectedPoi == null){
            Toast.makeText(activity, "请从列表中选择考勤点位置", Toast.LENGTH_SHORT).show();
        }else {
            // The POI's double coordinates and the radius are sent as decimal strings; for
            // example, 50.0 becomes "50.0".
            Position position = new Position();
            position.desc = selectedPoi.address;
            position.latitude = String.valueOf(selectedPoi.location.latitude);
            position.longitude = String.valueOf(selectedPoi.location.longitude);
            AttendanceConfig config = new AttendanceConfig();
            config.companyPosition = position;
            config.deltaDistance = String.valueOf(validRadius);
            AttendanceConfigTask task = new AttendanceConfigTask(activity, new TaskCallback<ResponseResult<Void>>() {
                @Override
                public void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                public void onProgressUpdate(String... progress) {
                }

                @Override
                public void onPostExecute(ResponseResult<Void> result) {
                    // A null result keeps the generic server-exception text. A failed result
                    // toasts the server's msg. Success finishes the activity without a toast.
                    dismissProgressDialog();
                    boolean isSucceed = false;
                    String msg = activity.getString(
                            R.string.rc_exception_server_exception);
                    if (result != null) {
                        msg = result.msg;
                        if (result.success) {
                            isSucceed = true;
                            activity.finish();
                        }
                    }
                    if (!isSucceed) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            task.setRequest(config);
            task.execute();
        }
    }

    /**
     * Changes only the radius used by the next save; infoText and the broadcast already sent are
     * not updated.
     */
    public void setDeltaDistance(double distance) {
        validRadius = distance;
    }

    /**
     * Centres the map on a position and reverse-geocodes it, so the list shows that place and its
     * neighbours. A null position or blank coordinates only show a toast.
     */
    private void showPosition(Position position) {

        if(position == null){
            Toast.makeText(activity,"无位置信息",Toast.LENGTH_LONG).show();
            return;
        }
        String lat = position.latitude;
        String lng = position.longitude;
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)){
            Toast.makeText(activity,"位置信息异常",Toast.LENGTH_LONG).show();
            return;
        }

        // The coordinate strings are parsed as Float before becoming LatLng doubles; a non-numeric
        // string throws NumberFormatException here.
        LatLng centerPosition = new LatLng(Float.valueOf(lat), Float.valueOf(lng));
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(centerPosition);

        // 设置地图中心点坐标
        baiduMap.animateMapStatus(update);


        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(centerPosition));
    }


    private void init() {
        initAdapter();
    }

    /**
     * Looks up the widgets in the inflated frag_attendance_location_setting layout; the map and
     * list must be bound before onStart and init use them.
     */
    private void bindViews(View view) {
        searchingLayout = (LinearLayout) view.findViewById(R.id.searching_layout);
        resultLayout = (LinearLayout) view.findViewById(R.id.result_layout);
        mapView = (MapView) view.findViewById(R.id.baiduMap);
        poiListView = (ListView) view.findViewById(R.id.poiListView);
        infoText = (TextView) view.findViewById(R.id.infoText);
    }

    /**
     * Fixes arrive every 5000 ms and keep the my-location layer current; only the first one leads
     * to a config fetch.
     */
    private LocationClientOption createLocationOption() {
        LocationClientOption option = new LocationClientOption();
        // 打开gps
        option.setOpenGps(true);
        // 坐标系为百度经纬度
        option.setCoorType("bd09ll");
        // 定位间隔时长
        option.setScanSpan(5000);
        return option;
    }

    /**
     * Runs on every onStart, so each time the fragment starts the zoom resets to 20 and the touch
     * listener is attached again. The my-location layer enabled here is disabled again in onStop.
     */
    private void initMap() {
        mapView.showScaleControl(true);
        mapView.showZoomControls(false);
        // 获取到地图的实例
        baiduMap = mapView.getMap();
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(20));
        // 设置地图监听事件
        baiduMap.setOnMapTouchListener(mapTouchListener);
        // 开启定位图层,能够定位我的位置
        baiduMap.setMyLocationEnabled(true);
    }

    /**
     * A new GeoCoder is made on each onStart because onStop destroys the previous one.
     */
    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
    }

    /**
     * The adapter receives the same poiList instance that the reverse-geocode listener fills.
     */
    private void initAdapter() {
        poiList = new ArrayList<>();
        poiAdapter = new PoiAdapter(activity.getLayoutInflater(), poiList);
        poiListView.setAdapter(poiAdapter);
    }

    /**
     * Privacy consent is set before the client is constructed. Each onStart builds a new client
     * with a new listener, and onStop stops it.
     */
    private void startLocation() {
        try {
            LocationClient.setAgreePrivacy(true);
            locationClient = new LocationClient(activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
        locationClient.registerLocationListener(new MyLocationListener());
        // 设定定位参数
        locationClient.setLocOption(createLocationOption());
        // 启动定位
        locationClient.start();


    }

    /**
     * Draws each fix on the map's my-location layer. Only the first fix is turned into a Position
     * and handed to fetchAttendanceConfig.
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // mapView 销毁后不在处理新接收的位置
            if (location == null || mapView == null) {
                return;
            }
            // A dropped callback returns before this point, so a late fix after onDestroyView
            // never touches the map.
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // 设置定位数据, 只有先允许定位图层后设置数据才会生效
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .latitude(latitude).longitude(longitude).build();

            baiduMap.setMyLocationData(locData);
            Position position = new Position();
            position.desc = location.getAddrStr();
            position.latitude = String.valueOf(latitude);
            position.longitude = String.valueOf(longitude);

            if (firstLocation) {
                firstLocation = false;
                fetchAttendanceConfig(position);
            }
        }

    }

    /**
     * Loads the saved attendance config. On success with a config object, the radius and position
     * are applied and the radius is broadcast. On success without a config object, nothing visible
     * happens. On a null or failed result, a toast shows the message. The position passed in is
     * the device's first fix, used only when no company position is stored.
     */
    private void fetchAttendanceConfig(Position position) {
        QueryAttendanceConfigTask task = new QueryAttendanceConfigTask(
                activity,
                new TaskCallback<ResponseResult<AttendanceConfig>>() {

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onProgressUpdate(String... progress) {
                    }

                    @Override
                    public void onPostExecute(ResponseResult<AttendanceConfig> result) {
                        dismissProgressDialog();
                        boolean isSucceed = false;
                        String msg = activity.getString(R.string.rc_exception_server_exception);
                        if (result != null) {
                            msg = result.msg;
                            if (result.success) {
                                isSucceed = true;
                                if (result.resultObject != null) {
                                    String deltaDistance = result.resultObject.deltaDistance;
                                    // Blank text and the literal "null" keep the current radius.
                                    // Otherwise the text must be numeric, or parseDouble throws;
                                    // for example, "100" gives 100.0.
                                    if (!TextUtils.isEmpty(deltaDistance) && !"null".equals(deltaDistance)) {
                                        validRadius = Double.parseDouble(deltaDistance);
                                    }

                                    // Both coordinates must be non-null to show the stored point;
                                    // a missing one falls back to the device position and a prompt
                                    // in infoText.
                                    Position companyPosition = result.resultObject.companyPosition;
                                    if (companyPosition != null && companyPosition.latitude != null && companyPosition.longitude != null) {
                                        // 改变map中心点坐标
                                        showPosition(companyPosition);

                                        // Builds the summary line by skipping empty parts and
                                        // always appending the radius. For example, blank desc,
                                        // longitude "116.3", latitude "39.9" and radius 50.0 give
                                        // the longitude, latitude and radius parts only.
                                        StringBuilder builder = new StringBuilder();
                                        if (!TextUtils.isEmpty(companyPosition.desc)) {
                                            builder.append("考勤地址：" + companyPosition.desc);
                                        }
                                        if (!TextUtils.isEmpty(companyPosition.longitude)) {
                                            builder.append("  经度：" + companyPosition.longitude);
                                        }
                                        if (!TextUtils.isEmpty(companyPosition.latitude)) {
                                            builder.append("  纬度：" + companyPosition.latitude);
                                        }
                                        builder.append("  有效半径：" + validRadius + "米");
                                        infoText.setText(builder.toString());
                                    }else{
                                        infoText.setText("请选择考勤点位置");
                                        showPosition(position);
                                    }

                                    // Sent after any server radius has been applied, so receivers
                                    // get the same value the next save will use. The radius is
                                    // carried as a double extra.
                                    Intent intent = new Intent("attendance_delta_distance");
                                    intent.putExtra("deltaDistance",validRadius);
                                    activity.sendBroadcast(intent);
                                }

                            }

                        }
                        if (!isSucceed) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        task.execute();
    }

    /**
     * Single-select list adapter. The selection is kept by row position in selectedMap and cleared
     * whenever updateData installs new rows.
     */
    class PoiAdapter extends BaseAdapter {

        /**
         * Inflater taken from the hosting activity, used to build each row view.
         */
        private LayoutInflater inflater;

        private List<PoiInfo> poiList;

        /**
         * 保存已选择的，只在单选模式下，取第一个位置作为已选择的位置
         */
        private HashMap<Integer, PoiInfo> selectedMap;

        public PoiAdapter(LayoutInflater inflater, List<PoiInfo> poiList) {
            super();
            selectedMap = new HashMap<Integer, PoiInfo>();
            this.poiList = poiList;
            this.inflater = inflater;
        }

        /**
         * Replaces the list reference and clears the selection. Here it is called with the same
         * list object it already holds.
         */
        public void updateData(List<PoiInfo> poiList) {
            selectedMap.clear();
            this.poiList = poiList;
            notifyDataSetChanged();
        }

        /**
         * 获取已选择的位置，只会有一个或者0个
         */
        public PoiInfo getSelectedPoi() {
            // Returns the value of the first key in the map's iteration order. The click handler
            // clears the map before adding, so this is the single selected row or null.
            Set<Integer> keys = selectedMap.keySet();
            Object[] clientIds = keys.toArray();
            if (clientIds.length > 0) {
                Integer clientId = (Integer) clientIds[0];
                return selectedMap.get(clientId);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // Reads the shared list directly, so the count follows whatever the geocode listener
            // last put into it.
            return poiList.size();
        }

        @Override
        public Object getItem(int position) {
            return poiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id, matching the keys used in selectedMap.
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder stored in the view's tag. The check icon is set
         * on every bind, transparent when unselected, so a recycled row never keeps another row's
         * check.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_poi_singleselect, parent, false);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
                holder.nameText = (TextView) convertView.findViewById(R.id.nameText);
                holder.addressText = (TextView) convertView.findViewById(R.id.addressText);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.checkIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PoiInfo info = poiList.get(position);
            holder.nameText.setText(info.name);
            holder.addressText.setText(info.address);

            if (selectedMap != null && selectedMap.containsKey(position)) {
                holder.checkIcon.setImageResource(R.drawable.ic_choice);
            } else {
                holder.checkIcon.setImageResource(android.R.color.transparent);
            }

            // A new listener is attached on each bind and captures this position and info, so a
            // recycled row selects the item it currently shows.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 先移除所有已选的子项，再添加当前点击项，只能单选
                    selectedMap.clear();

                    if (selectedMap != null && selectedMap.containsKey(position)) {
                        selectedMap.remove(position);
                    } else {
                        selectedMap.put(position, info);
                    }
                    // Redrawing every row moves the check mark from the old selection to the
                    // clicked row.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views so getView does not call findViewById on recycled rows.
         */
        private class ViewHolder {
            LinearLayout itemLayout;
            TextView nameText;
            TextView addressText;
            ImageView checkIcon;
        }
    }

    /**
     * Shows a toast for the two SDK error actions registered in registerReceiver; any other action
     * is ignored.
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            if (s.equals("permission check error")) {
                Toast.makeText(context, "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置", Toast.LENGTH_SHORT).show();
            } else if (s.equals("network error")) {
                Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so every start creates and registers a
     * fresh receiver.
     */
    private void registerReceiver() {
        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        sdkReceiver = new SDKReceiver();
        activity.registerReceiver(sdkReceiver, iFilter);
    }

    @Override
    protected void initView(View view) {
        // The activity is stored before init runs, because initAdapter needs its layout inflater.
        this.activity = getActivity();
        bindViews(view);
        setListener();
        init();
    }

    @Override
    protected int getContentView() {
        return R.layout.frag_attendance_location_setting;
    }

    private void setListener() {
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
        initMap();
        mapView.onResume();
        startLocation();
        initGeoCoder();
    }

    @Override
    public void onStop() {
        super.onStop();
        locationClient.stop();
        geoCoder.destroy();
        baiduMap.setMyLocationEnabled(false);
        mapView.onPause();
        activity.unregisterReceiver(sdkReceiver);
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }
}
