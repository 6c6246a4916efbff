package app.util3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Checks of installed apps and of the running task.
 */
public class AppInstallUtils {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeChatInstalled(Context context) {
        return isPackageInstalled(context, WECHAT_PACKAGE);
    }

    public static boolean isWeixinInstalled(Context context) {
        return isWeChatInstalled(context);
    }

    /**
     * The app that the WeChat payment needs.
     */
    public static boolean isAppInstalled(Context context) {
        return isWeChatInstalled(context);
    }

    /**
     * Whether the named activity is on top of the task; where the task can't be read, whether
     * this activity is still live.
     */
    public static boolean isTopActivity(Activity activity, String className) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return !activity.isFinishing();
        }
        return className.equals(tasks.get(0).topActivity.getClassName());
    }
}
