package org.android.tools.version;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's own version.
 */
public class VersionPackage {

    /**
     * The version code as text, "0" when the package can't be read.
     */
    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
