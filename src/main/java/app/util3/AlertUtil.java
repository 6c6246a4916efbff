/*
 * Reports whether the floating-ball service is among the device's running services, and passes a
 * plain titled message on to NetworkUtils.showMessage.
 */
package app.util3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * The floating ball's service state, and a plain message.
 */
public class AlertUtil {

    private static final String FLOAT_SERVICE = "com.jalvonex.supercarstore.activity.FloatViewService";

    public static boolean isFloatServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or a null service list falls through to false.
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Only an exact match of the service's full class name counts.
                if (FLOAT_SERVICE.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void show(Activity activity, String title, String message) {
        NetworkUtils.showMessage(activity, title, message);
    }
}
