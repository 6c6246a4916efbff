// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding over the stand-in's place table
// (PlaceTable). A point gets the address of the nearest place within 20 km and the places within
// 2 km, the nearest first; farther from every place it is not found. The result arrives on the
// main thread, unless the coder was destroyed by then.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    static final double NEARBY_METRES = 2000;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        PoiInfo nearest = PlaceTable.nearest(option.location.latitude, option.location.longitude);
        if (nearest != null) {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.address = (nearest.province.equals(nearest.city) ? "" : nearest.province)
                    + nearest.city + nearest.area + nearest.address;
            result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
            result.addressDetail.province = nearest.province;
            result.addressDetail.city = nearest.city;
            result.addressDetail.district = nearest.area;
            result.poiList = PlaceTable.near(option.location, NEARBY_METRES);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
