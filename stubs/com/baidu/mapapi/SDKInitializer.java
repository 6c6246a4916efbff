// Stand-in for the Baidu map SDK's SDKInitializer. The stand-in map needs no key check, so no
// error broadcast is ever sent; initialising before the privacy agreement is refused.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static final String SDK_BROADCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "com.baidu.mapapi.permission_check_error";
    public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "com.baidu.mapapi.network_error";

    private static boolean agreed;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreed = agree;
    }

    public static void initialize(Context context) {
        if (!agreed) {
            throw new IllegalStateException("privacy agreement not given");
        }
    }
}
