/*
 * Lets the user pick an address on a Baidu map and hands the chosen POI back to the calling
 * activity. Candidate addresses come from three paths: a keyword search limited to the chosen
 * city, a reverse geocode of the map centre after the map stops moving, and a reverse geocode of
 * the device location on the first fix or on the locate button. All three paths end in
 * updatePoiList, which refills the list the adapter shares. The mapMoveEnabled flag decides
 * whether a finished map move starts a reverse geocode. Touches set it, and moves made from a list
 * tap or a search result clear it.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.poi.PoiAdapter;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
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
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

//在地图上选择地址的页面：城市内搜索地址、拖动地图反查周边地址、定位到当前位置
public class MapAddressSelectAct extends TitleActivity {
    private static final String LOG_TAG = "MapAddressSelectAct";
    private LinearLayout rootLayout;//根布局
    private LocationClient locationClient;

    /**
     * Set on every valid location fix. If no Position extra is passed, it starts as the map's
     * initial centre, so the locate button has a target before the first fix.
     */
    private LatLng currentLatLng;//当前的位置，经纬度

    private Activity activity;

    private LinearLayout cityLayout;//选择城市
    private TextView cityText;//已选择的城市
    private CityPickerView cityPicker;//城市选择对话框
    private ClearEditTextForSearch searchEdit;//搜索编辑框
    private MapView mapView;//地图
    private BaiduMap baiduMap;
    private ImageView locateButton;//定位按钮
    private ListView poiListView;//附近poi地址列表
    private PoiAdapter poiAdapter;//poi列表的适配器
    private List<PoiInfo> poiList;
    private ProgressBar progressBar;
    private LinearLayout confirmLayout;//确定按钮封装布局

    //地理位置反编码查询
    private GeoCoder geoCoder;
    /**
     * While true, the next valid fix takes the city from the location, moves the map and queries
     * nearby POIs. It goes false after that fix, or at once when a Position extra is passed.
     */
    private boolean firstLocate = true;//是否首次定位
    /**
     * Set true by any map touch. Cleared before moveMapTo is called from a list tap or a search
     * result, so those animations leave the current list in place.
     */
    private boolean mapMoveEnabled = true;//地图移动结束后是否按中心点反查周边地址

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_address_select;
    }
    //绑定控件
    private void bindViews() {
        rootLayout = findViewById(R.id.ll_root);
        cityLayout = findViewById(R.id.ll_city);
        cityText = findViewById(R.id.tv_city);
        searchEdit = findViewById(R.id.ed_search);
        mapView = findViewById(R.id.mapView);
        locateButton = findViewById(R.id.iv_locate);
        poiListView = findViewById(R.id.lv_poi);
        progressBar = findViewById(R.id.progressbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound before setListeners and initData use them.
        super.onCreate(savedInstanceState);
        activity = this;
        bindViews();
        setListeners();
        initData();
    }

    private void setListeners() {
        //poi列表点击监听
        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without this, the end of the animation would reverse geocode the new centre and
                // replace the list the user just picked from.
                mapMoveEnabled = false;
                poiAdapter.setSelectedIndex(position);
                poiAdapter.notifyDataSetChanged();
                moveMapTo(((PoiInfo) poiAdapter.getItem(position)).location);
            }
        });

        //当前所在定位监听
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double.MIN_VALUE is treated as "no fix yet", the same check the location
                // listener uses.
                if (currentLatLng == null || currentLatLng.latitude == Double.MIN_VALUE
                        || currentLatLng.longitude == Double.MIN_VALUE) {
                    showLocatingToast();
                } else {
                    moveMapTo(currentLatLng);
                    reverseGeocode(currentLatLng);
                }
            }
        });

        //搜索清除监听
        searchEdit.setOnClearListener(onClearListener);
        //搜索输入框变化监听
        searchEdit.setOnSearchTextChangedListener(textChangeListener);
        searchEdit.getEditText().setHint("搜索地址");

        //城市选择监听
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityPicker != null) {
                    cityPicker.showCityPicker();
                }
            }
        });
    }

    private void initData() {
        setTitle("选择地址");
        addConfirmButton();//添加确定按钮
        initMap();//初始化地图
        initGeoCoder();//地理位置反编码查询
        initLocation();
        initListView();//初始化poi地址列表
        // The latitude and longitude are strings and are parsed with Double.parseDouble. A
        // non-numeric value throws NumberFormatException here.
        Position position = (Position) activity.getIntent().getSerializableExtra("Position");
        if (position == null || position.latitude == null || position.longitude == null) {
            // The map only has the zoom set by initMap at this point, so this is whatever centre
            // the map starts with.
            currentLatLng = baiduMap.getMapStatus().target;
        } else {
            firstLocate = false;//已传入位置，定位后不再移动地图
            LatLng latLng = new LatLng(Double.parseDouble(position.latitude), Double.parseDouble(position.longitude));
            moveMapTo(latLng);
            reverseGeocode(latLng);
        }
        initCityPicker();//初始化城市选择
    }

    private void initCityPicker() {
        cityPicker = new CityPickerView();
        cityPicker.init(this);
        // Uses a two-level province/city wheel, so only a city is picked, never a district. It
        // starts on 广东省/广州市, which matches the default value of the city field.
        CityConfig cityConfig = new CityConfig.Builder()
                .cancelTextSize(16)
                .confirmTextSize(16)
                .title("选择城市")
                .titleBackgroundColor("#FFFFFF")
                .titleTextColor("#333333")
                .confirTextColor("#147DFA")
                .cancelTextColor("#333333")
                .provinceCyclic(true)
                .cityCyclic(true)
                .visibleItemsCount(7)
                .drawShadows(false)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY)
                .province("广东省")
                .city("广州市")
                .build();
        cityPicker.setConfig(cityConfig);
        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                super.onSelected(province, city, district);
                cityText.setText(city.getName());
                // This only changes the city for later searches. Nothing is searched again until
                // the search text changes.
                MapAddressSelectAct.this.city = city.getName();
            }
        });
    }

    //初始化定位
    private void initLocation() {
        try {
            // The privacy agreement flag is set before the client is constructed.
            LocationClient.setAgreePrivacy(true);
            locationClient = new LocationClient(activity);
        } catch (Exception e) {
            Log.e(LOG_TAG, "@@@....初始化定位异常 = " + e.getMessage());
        }
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        //设置使用gps
        option.setOpenGps(true);
        //坐标类型
        option.setCoorType("bd09ll");
        //定位间隔,单位毫秒
        option.setScanSpan(5000);
        //需要地址信息
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    //初始化地图
    private void initMap() {
        mapView.setPadding(10,0,0,10);//地图四周留白：左侧10，底部10
        mapView.showZoomControls(true);//显示地图缩放控件
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//普通地图
        float zoom = 19f;
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoom);//设置地图放大级别
        baiduMap.setMapStatus(msu);//更改百度地图的状态
        // Any touch re-enables centre lookups, so a drag that follows a list tap or a search gets
        // fresh POIs again.
        baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                //手动拖动地图后按新的中心点查询
                mapMoveEnabled = true;
            }
        });
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // The finish event also fires after animateMapStatus. The flag is what stops the
                // moves from a list tap or a search from triggering another query.
                if (mapMoveEnabled) {
                    reverseGeocode(mapStatus.target);
                }
            }
        });
    }

    //初始化地址编码查询
    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                // A successful result is copied into a new list. An empty or null POI list still
                // reaches updatePoiList and empties the shown list.
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<PoiInfo> poiList = new ArrayList<>();
                    if (reverseGeoCodeResult.getPoiList() != null) {
                        for (PoiInfo poiInfo : reverseGeoCodeResult.getPoiList()) {
                            //用地址详情中的行政区信息填充
                            if (reverseGeoCodeResult.getAddressDetail() != null) {
                                // Each POI gets the province, city and district from the result's
                                // address detail, so the PoiInfo returned on confirm carries the
                                // administrative region.
                                poiInfo.province = reverseGeoCodeResult.getAddressDetail().province;
                                poiInfo.city = reverseGeoCodeResult.getAddressDetail().city;
                                poiInfo.area = reverseGeoCodeResult.getAddressDetail().district;
                            }
                            poiList.add(poiInfo);
                        }
                    }
                    updatePoiList(poiList);
                } else {
                    // On failure the list is left as it was. Only the spinner is hidden.
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showSampleToast(activity, "搜索无结果，请更换搜索词或重试");
                }
            }
        });
    }

    //反地理编码查询
    private void reverseGeocode(LatLng latLng) {
        // A null point is ignored. The spinner is shown once the request is sent and hidden in the
        // result callback.
        if (latLng != null) {
            ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(latLng);
            geoCoder.reverseGeoCode(option);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    //初始化列表
    private void initListView() {
        // The adapter holds this same list instance. updatePoiList changes it in place and never
        // replaces it.
        poiList = new ArrayList<>();
        poiAdapter = new PoiAdapter(activity, poiList);
        poiListView.setAdapter(poiAdapter);
    }

    //更新poi列表
    private void updatePoiList(List<PoiInfo> allPoi) {
        // Clear and then addAll. A null or empty input leaves the list empty.
        poiList.clear();
        if (allPoi != null && allPoi.size() > 0) {
            poiList.addAll(allPoi);
        }
        // The old selected index would point at an unrelated entry in the new data.
        poiAdapter.clearSelection();//清空选中项
        poiAdapter.notifyDataSetChanged();
        // Scrolls back to the first row.
        poiListView.setSelection(0);
        progressBar.setVisibility(View.GONE);
    }

    //定位回调接口的实现类
    private class LocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // mapView is set to null in onDestroy, so fixes that arrive after that are dropped.
            if (bdLocation == null || mapView == null) {
                return;
            }
            Double latitude = bdLocation.getLatitude();
            Double longitude = bdLocation.getLongitude();
            // A coordinate of Double.MIN_VALUE means there is no usable fix. Such fixes are
            // skipped and change nothing.
            if (latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE) {
                return;
            }
            //把每次定位的经纬度放到地图的定位图层中
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())//定位精度
                    .latitude(latitude)//纬度
                    .longitude(longitude)//经度
                    .build();
            baiduMap.setMyLocationData(locationData);//设置定位数据
            currentLatLng = new LatLng(latitude, longitude);
            if (firstLocate) {
                // getCity can be null. searchPoiInCity then shows the locating toast instead of
                // searching.
                city = bdLocation.getCity();
                cityText.setText(city);
                firstLocate = false;
                LatLng latLng = new LatLng(latitude, longitude);
                moveMapTo(latLng);
                reverseGeocode(latLng);
            }
        }
    }

    /**
     * Field initialisers run before onCreate, so this listener exists by the time initLocation
     * registers it.
     */
    private LocationListener locationListener = new LocationListener();

    private void moveMapTo(LatLng latLng) {
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        // Removes all overlays before the map animates to the new centre.
        baiduMap.clear();
        baiduMap.animateMapStatus(msu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The MapView must get the activity's pause and resume calls.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Location updates stop and the geocoder is released before the map is destroyed. mapView
        // is then set to null, which makes late location callbacks return early.
        locationClient.stop();
        locationClient.unregisterLocationListener(locationListener);
        geoCoder.destroy();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
    }

    /**
     * The search city. It is replaced by the first fix's city or by the city picker's choice, and
     * it becomes null if the fix has no city.
     */
    private String city = "广州市";//搜索所用的城市

    //搜索清除监听
    private ClearEditTextForSearch.OnClearListener onClearListener = new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {

        }
    };

    //搜索中标识
    private boolean searching = false;
    //搜索中输入又有变化，结果返回后需重新搜索
    private boolean searchPending = false;

    //搜索文本变化监听
    private ClearEditTextForSearch.OnSearchTextChangedListener textChangeListener = new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void onTextChanged(Editable text) {
            // While a search is pending, text changes are only noted. When onGetPoiResult arrives,
            // a noted change starts a new search with the current text.
            if (searching) {
                // For example, typing "a", "b", "c" quickly starts a search for "a", while "b" and
                // "c" only set this flag. When the "a" result arrives it is thrown away and one
                // search runs for "abc".
                searchPending = true;
                return;
            }
            // Only one search is in flight at a time, because searchPoiInCity sets searching after
            // it sends the request.
            searchPoiInCity();
        }
    };

    //城市内搜索poi数据
    private void searchPoiInCity() {
        // With no city no search is sent, so searching stays false and the next keystroke tries
        // again.
        if (city == null) {
            showLocatingToast();
            return;
        }
        // A new PoiSearch is made for each query and destroyed in its own result callback.
        final PoiSearch poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                poiSearch.destroy();
                searching = false;
                // The stale result is dropped. The spinner stays visible because the new search
                // shows it again.
                if (searchPending) {
                    searchPending = false;
                    searchPoiInCity();
                    return;
                }
                if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR
                        && poiResult.getAllPoi() != null && !poiResult.getAllPoi().isEmpty()) {
                    // The map is centred on the first hit. The flag is cleared first so that this
                    // move does not replace the search results with nearby POIs.
                    if (poiResult.getAllPoi().get(0).location != null) {
                        mapMoveEnabled = false;//防止地图中心改变,又做了一次搜索
                        moveMapTo(poiResult.getAllPoi().get(0).location);
                    }
                    // The whole result list replaces the shown list, with no row selected.
                    updatePoiList(poiResult.getAllPoi());
                } else {
                    progressBar.setVisibility(View.GONE);
                    ToastUtils.showSampleToast(activity, "搜索无结果，请更换搜索词或重试");
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        // cityLimit(true) keeps results inside the chosen city. The keyword is the edit box text
        // at the moment the request is sent.
        PoiCitySearchOption citySearchOption = new PoiCitySearchOption()
                .city(city)
                .cityLimit(true)
                .keyword(searchEdit.getSearchText());
        poiSearch.searchInCity(citySearchOption);
        progressBar.setVisibility(View.VISIBLE);
        searching = true;
    }

    private void showLocatingToast() {
        ToastUtils.showSampleToast(activity, "定位中...");
    }

    //添加确定按钮
    private void addConfirmButton() {
        // Inflated with no parent and then handed to setSlotView.
        confirmLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.layout_title_bar_button, null);
        TextView confirmText = confirmLayout
                .findViewById(R.id.tv_label);
        confirmText.setText("确定");
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        setSlotView(confirmLayout, 0, true);
    }

    //确定选择
    public void confirmSelection() {
        // With an empty list nothing happens and the page stays open. Otherwise the adapter's
        // getSelectedItem is returned under "PoiInfo" with RESULT_OK.
        if (poiList != null && poiList.size() > 0) {
            Intent data = new Intent();
            data.putExtra("PoiInfo", poiAdapter.getSelectedItem());
            activity.setResult(RESULT_OK, data);
            activity.finish();
        }
    }
}
