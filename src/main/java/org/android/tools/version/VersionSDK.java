package org.android.tools.version;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public class VersionSDK {

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
