/*
 * Lists which of four map apps are installed and launches navigation to a latitude and longitude
 * in one of them. Each launch uses a view intent whose URI follows that app's own scheme.
 * getInstalledMapApps checks package names through isAppInstalled and tags each found app with a
 * fixed value from "0" to "3". Each navigate method takes the coordinates as text. desc is used
 * only by navigateWithTencent. getDefaultPosition supplies a fixed position with coordinates and a
 * description when none is known.
 */
package app.util3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalvonex.supercarstore.model.Position;
import com.jalvonex.supercarstore.model.State;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图助手类，方便导航
 */
public class MapNavigation {
    /**
     * 获取已安装的地图应用列表
     */
    public static ArrayList<State> getInstalledMapApps(Activity activity) {
        // Values follow the order of the checks and stay fixed for each app, so a missing app
        // leaves a gap rather than renumbering the rest. Each check scans the full package list
        // again.
        ArrayList<State> states = new ArrayList<State>();
        if (isAppInstalled(activity, "com.baidu.BaiduMap")) {
            State state = new State();
            state.value = "0";
            state.desc = "百度地图";
            states.add(state);
        }
        if (isAppInstalled(activity, "com.autonavi.minimap")) {
            State state = new State();
            state.value = "1";
            state.desc = "高德地图";
            states.add(state);
        }
        if (isAppInstalled(activity, "com.tencent.map")) {
            State state = new State();
            state.value = "2";
            state.desc = "腾讯地图";
            states.add(state);
        }
        if (isAppInstalled(activity, "com.google.android.apps.maps")) {
            State state = new State();
            state.value = "3";
            state.desc = "谷歌地图";
            states.add(state);
        }
        return states;
    }

    /**
     * 使用百度导航
     */
    public static void navigateWithBaidu(Activity activity, String latitude, String longitude, String desc) {
        // The coordinates go in unencoded, latitude first, and desc is unused. Callers must make
        // sure the app is installed: with setPackage set and no matching activity, startActivity
        // throws ActivityNotFoundException.
        StringBuffer stringBuffer = new StringBuffer("baidumap://map/navi?location=")
                .append(latitude).append(",").append(longitude)
                .append("&type=TIME");
        Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        i1.setPackage("com.baidu.BaiduMap");
        activity.startActivity(i1);
    }

    /**
     * 使用高德导航
     */
    public static void navigateWithAmap(Activity activity, String latitude, String longitude, String desc) {
        // Same precondition as the previous method. The source name and the dev and style values
        // are fixed, and the coordinates are passed as separate lat and lon parameters.
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=")
                .append("example_app")
                .append("&lat=").append(latitude)
                .append("&lon=").append(longitude)
                .append("&dev=").append(1)
                .append("&style=").append(0);
        Intent i1 = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
        i1.addCategory("android.intent.category.DEFAULT");
        i1.setPackage("com.autonavi.minimap");
        activity.startActivity(i1);
    }

    /**
     * 使用谷歌导航
     */
    public static void navigateWithGoogle(Activity activity, String latitude, String longitude, String desc) {
        // Uses the app when it is installed and otherwise falls back to a web map address with the
        // coordinates as the query, opened by whatever activity handles it.
        if (isAppInstalled(activity, "com.google.android.apps.maps")) {
            StringBuffer stringBuffer = new StringBuffer("google.navigation:q=")
                    .append(latitude).append(",").append(longitude)
                    .append("&mode=d");
            Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
            i1.setPackage("com.google.android.apps.maps");
            activity.startActivity(i1);
        } else {
            StringBuffer stringBuffer = new StringBuffer("http://ditu.google.cn/maps?")
                    .append("hl=zh").append("&")
                    .append("mrt=loc").append("&")
                    .append("q=").append(latitude).append(",").append(longitude);
            Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
            activity.startActivity(i1);
        }
    }

    /**
     * 使用腾讯导航
     */
    public static void navigateWithTencent(Activity activity, String latitude, String longitude, String desc) {
        if (isAppInstalled(activity, "com.tencent.map")) {
            // This method does nothing at all when the app is missing. desc is URI-encoded as the
            // destination name, while the coordinates are appended as they are.
            String url = "qqmap://map/routeplan?type=drive&to="
                    + Uri.encode(desc)
                    + "&tocoord="
                    + latitude+","+longitude;
            Intent i1 = new Intent();
            i1.setData(Uri.parse(url));
            activity.startActivity(i1);
        }
    }

    /**
     * 默认定位到广东省广州市海珠区阅江西路222号
     */
    public static Position getDefaultPosition() {
        // The coordinates are stored as text through String.valueOf, matching the string latitude
        // and longitude that the navigate methods take.
        Position position = new Position();
        position.desc = "广东省广州市海珠区阅江西路222号";
        position.latitude = String.valueOf(23.112293);
        position.longitude = String.valueOf(113.331136);
        return position;
    }

    public static boolean isAppInstalled(Activity activity, String packageName) {
        PackageManager pckMan = activity.getPackageManager();
        // Fetches every installed package and copies the names into a list before a linear
        // contains, so each call is a full scan; flags 0 asks for no extra package details.
        List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);

        List<String> packageNames = new ArrayList<String>();

        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String packName = packageInfo.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }
}
