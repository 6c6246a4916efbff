package app.util;

import android.os.Build;

public class SdkVersion {

    /**
     * 判断当前安卓版本是否为kitkat（即4.4.xx，sdk版本号>=19）
     *
     * @return 是否为kitkat版本及以上, 是true, 否false.
     */
    public static boolean isKitKatOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.KITKAT);
    }

    /**
     * 判断当前安卓版本是否>=想要判断的版本，是则为true，否则false.
     *
     * @param versionCode 要判断的版本编号
     * @return 是否当前版本与要判断的版本相比大于等于的结果, 是true, 否false.
     */
    public static boolean isSdkAtLeast(int versionCode) {
        // Also true for every later release, e.g. on SDK 21 isSdkAtLeast(19) is true.
        return Build.VERSION.SDK_INT >= versionCode;
    }
}
