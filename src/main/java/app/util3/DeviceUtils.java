package app.util3;

import android.content.res.Resources;

/**
 * What kind of device the app runs on.
 */
public class DeviceUtils {

    /**
     * A screen whose shorter side is at least 600dp.
     */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
