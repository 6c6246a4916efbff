/*
 * Records privacy consent with the Baidu map SDK and then initializes it, always in that order.
 */
package app.util3;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

public class MapSdkInitializer {

    public static void initMapSdk(Context context) {
        SDKInitializer.setAgreePrivacy(context, true);
        SDKInitializer.initialize(context);
    }
}
