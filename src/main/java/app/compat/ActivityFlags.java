/*
 * Exposes a static setWindowFlag(activity, fullScreen) call whose body does nothing.
 */
package app.compat;

import android.app.Activity;

public class ActivityFlags {
    public ActivityFlags() {
    }

    public static void setWindowFlag(Activity activity, boolean fullScreen) {
    }
}
