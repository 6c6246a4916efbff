/*
 * Supplies the device location to a callback, reusing a cached fix when it is recent and has an
 * address. A stale or missing cache triggers a one-shot location request through LocationHelper.
 * Each new fix is written to the "file_location" store before the callback runs. Reads and writes
 * of that store are synchronized on the class.
 */
package app.util3;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jalvonex.supercarstore.ScsApplication;
import com.jalvonex.supercarstore.model.UpdateLocationInfo;

import permission.LocalStore;

public class CachedLocationProvider {

	/**
	 * Called once, either with the cached entry or with the fresh fix.
	 */
	public interface LocationCallback {
		void onLocated(UpdateLocationInfo locationInfo);
	}

	public static void getLocation(Context ctx, LocationCallback callback) {
		UpdateLocationInfo locationInfo = getCachedLocation();
		// 缓存的位置超过20分钟则重新定位
		if (locationInfo == null || TextUtils.isEmpty(locationInfo.address)
				|| (System.currentTimeMillis() - locationInfo.updateTime) > 1200000L) {
			// Example: a fix from 21 minutes ago is 1,260,000 ms old, which exceeds 1,200,000, so
			// a new request is made; a fix from 19 minutes ago is returned directly.
			requestLocation(ctx, callback);
		} else if (callback != null) {
			callback.onLocated(locationInfo);
		}
	}

	private static synchronized UpdateLocationInfo getCachedLocation() {
		return (UpdateLocationInfo) LocalStore.readSerializable("file_location");
	}

	private static void requestLocation(Context ctx, LocationCallback callback) {
		int v = Build.VERSION.SDK_INT;
		if (v >= 23) {
			// From API 23 on, a missing coarse-location permission means no request is made and
			// the callback is never invoked.
			if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locateOnce(ctx, callback);
			}
		} else {
			locateOnce(ctx, callback);
		}
	}

	private static void locateOnce(Context ctx, LocationCallback callback) {
		LocationHelper.start(ctx, new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				UpdateLocationInfo locationInfo = new UpdateLocationInfo();
				locationInfo.city = location.getCity();
				locationInfo.province = location.getProvince();
				locationInfo.latitude = location.getLatitude();
				locationInfo.longitude = location.getLongitude();
				// The timestamp is set at receipt, which is the time the 20-minute freshness check
				// in getLocation measures against.
				locationInfo.updateTime = System.currentTimeMillis();
				locationInfo.address = location.getAddrStr();
				locationInfo.area = location.getDistrict();
				// The fix is saved before the callback, so a getLocation call made from inside the
				// callback sees the cached value.
				CachedLocationProvider.saveLocation(locationInfo);
				if (callback != null) {
					callback.onLocated(locationInfo);
				}
			}
		});
	}

	static void saveLocation(UpdateLocationInfo locationInfo) {
		saveLocationCache(locationInfo);
	}

	private static synchronized void saveLocationCache(UpdateLocationInfo locationInfo) {
		// The old file is removed through the application context before the new object is
		// written.
		deleteLocationCache();
		LocalStore.saveObject("file_location", locationInfo);
	}

	private static void deleteLocationCache() {
		if (LocalStore.fileExists("file_location")) {
			ScsApplication.instance.deleteFile("file_location");
		}
	}
}
