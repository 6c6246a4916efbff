// Stand-in for the Baidu location SDK's LocationClient (the real one needs its native engine). It
// reports the position that this machine is set to: the system property baidu.location, else the
// environment variable BAIDU_LOCATION, as "latitude,longitude[,radius in metres]". The address
// parts, when asked for, come from the nearest place of the map stand-in's place table. With no
// setting, the fix has no position (Double.MIN_VALUE). Fixes arrive on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static boolean agreed;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
            BDLocation location = locate(option.needAddress);
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
        }
    };

    public static void setAgreePrivacy(boolean agree) {
        agreed = agree;
    }

    public LocationClient(Context context) {
        if (!agreed) {
            throw new IllegalStateException("privacy agreement not given");
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unregisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    static BDLocation locate(boolean needAddress) {
        BDLocation location = new BDLocation();
        String setting = System.getProperty("baidu.location", System.getenv("BAIDU_LOCATION"));
        if (setting == null) {
            return location;
        }
        String[] parts = setting.split(",");
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setRadius(parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 0f);
        } catch (RuntimeException e) {
            return new BDLocation();
        }
        if (needAddress) {
            PoiInfo place = PlaceTable.nearest(location.getLatitude(), location.getLongitude());
            if (place != null) {
                location.setAddrStr(place.address);
                location.setProvince(place.province);
                location.setCity(place.city);
                location.setDistrict(place.area);
            }
        }
        return location;
    }
}
