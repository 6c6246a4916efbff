/*
 * Manages a floating view service and the dialogs around it. It checks whether the app may draw
 * over other apps and asks the user for that permission. It also starts the service with a type
 * extra and shows a reminder fetched from the server at most once per calendar day.
 * requestOverlayPermission either starts the service directly or opens the permission dialog,
 * whose confirm button sends the user to the system overlay settings. The two dialogs are kept in
 * static fields, and each has a shown flag that blocks a second copy until one of its buttons
 * clears it. The settings dialog has no flag and reuses the permission dialog field. Reminder
 * times and the overlay request timing are kept in LocalStore.
 */
package app.util3;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.FloatViewService;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.lang.reflect.Method;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

import permission.LocalStore;
import app.task2.VipRemindingTask;

public class FloatBallHelper {

    /**
     * Set once the permission dialog is shown and cleared in its two button handlers; while it is
     * true, showOverlayPermissionDialog does nothing.
     */
    public static boolean permissionDialogShown = false;// 申请权限的提示框是否显示

    public static boolean infoDialogShown = false;// 提示信息框是否显示

    /**
     * The button handlers are created inside the constructor call, before this field is assigned,
     * so they read the dialog through getPermissionDialog at click time. showSettingsDialog
     * overwrites the same field.
     */
    private static MessageDialog permissionDialog;

    private static MessageDialog infoDialog;

    /**
     * check op mode
     */
    @TargetApi(19)
    public static boolean checkAppOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                // Calls checkOp(int, int, String) by reflection on the manager's runtime class,
                // passing the calling uid and this package. Any reflection or invocation failure
                // counts as not allowed.
                Class localClass = Class.forName(manager.getClass().getName());
                final Method checkOpMethod = localClass.getDeclaredMethod("checkOp",
                        new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                int mode = (Integer) checkOpMethod.invoke(manager,
                        new Object[]{op, Binder.getCallingUid(), context.getPackageName()});
                return mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Below API 19 it only logs and falls through to false.
            LogUtils.logWarning("OnlineBallUtils", "Below API 19 cannot invoke!");
        }
        return false;
    }

    /**
     * 是否显示悬浮窗
     */
    public static boolean canShowFloatBall(Activity activity) {
//		有MIUI
        String MIUI = Build.MANUFACTURER;
        // Only the two listed manufacturer names are actually checked; every other device is taken
        // to allow the floating view.
        if ("Xiaomi".equals(MIUI) || "Meizu".equals(MIUI)) {
//			判断Xiaomi权限
            return FloatBallHelper.isFloatBallEnabled(activity);
        } else {
            return true;
        }
    }

    /**
     * 启动悬浮窗服务
     */
    public static void startFloatService(Context context) {
        Intent service = new Intent(context.getApplicationContext(), FloatViewService.class);
        // Unlike the type 1 and type 3 starters, this one sends the start intent without checking
        // whether the service is already running.
        service.putExtra("type", 2);
        try {
            // startService can throw, for example when the app may not start services from the
            // background; the failure is only logged.
            context.getApplicationContext().startService(service);
        } catch (Exception e) {
            LogUtils.logWarning("OnlineBallUtils", " ctx.getApplicationContext().startService 启动服务异常");
        }
    }

    /**
     * 判断app是否在前台
     */
    public static boolean isAppInForeground(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not being in the foreground.
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * level up notice
     */
    private static boolean isPromptDue() {
        // Due when no reminder time is stored or the stored time falls on a different day from
        // now. The time is stored only after a reminder is actually shown, so a failed request is
        // tried again on the next call.
        long now = System.currentTimeMillis();
        Long last = LocalStore.getLastVipRemindTime();
        if (last == null) {
            return true;
        } else if (DateUtils.isDifferentDay(now, last)) {
            return true;
        }
        return false;
    }

    /**
     * 判断悬浮窗权限（目前主要用户魅族与小米的检测）
     */
    @TargetApi(19)
    public static boolean isFloatBallEnabled(Context context) {

        if (Build.VERSION.SDK_INT >= 19) {
            return checkAppOp(context, 24);
        } else {
            // Before API 19 one flag bit of the application info is tested: 1 << 27 equals
            // 134217728, so the comparison is true exactly when that bit is set.
            return (context.getApplicationInfo().flags & 1 << 27) == 134217728;
        }
    }

    /**
     * 请求系统提醒消息
     */
    public static void requestNotice(Activity activity) {
        if (!isPromptDue()) {
            return;
        }
        new VipRemindingTask(activity, new TaskListener<ResponseResult<String>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<String> result) {
                // Starts with the generic error text and replaces it with the server message when
                // a result arrives. A toast appears for a null result or a failure, while a
                // success with a null payload shows nothing and stores no time.
                String errMsg = activity.getString(R.string.msg_requestError);
                boolean success = false;
                if (result != null) {
                    errMsg = result.msg;
                    success = result.success;
                    if (success) {
                        String resultObject = result.resultObject;
                        if (resultObject != null) {
                            showInfoDialog(activity, resultObject);
                            LocalStore.setLastVipRemindTime(System.currentTimeMillis());
                        }
                    }
                }
                if (!success) {
                    ToastUtils.showSampleToast(activity, errMsg);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        }).execute();
    }

    /**
     * 申请显示悬浮窗的权限
     */
    public static void requestOverlayPermission(Activity activity) {
        // When LocalStore.getFirstInitSdk is true, nothing happens: neither the service nor the
        // dialog.
        if (LocalStore.getFirstInitSdk()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断是否已有权限
            if (Settings.canDrawOverlays(activity)) {
                FloatBallHelper.startFloatServiceType1(activity);
            } else {
                // Without the permission, the dialog appears only when LocalStore reports a
                // request is due; otherwise nothing starts.
                if (LocalStore.isOverlayRequestDue()) {
                    // 申请显示悬浮窗
                    showOverlayPermissionDialog(activity);
                }
            }
        } else {
            // Before API 23 there is no runtime overlay permission to query, so the service starts
            // directly.
            FloatBallHelper.startFloatServiceType1(activity);
        }
    }

    /**
     * 显示权限申请提示框
     */
    public static void showOverlayPermissionDialog(final Activity activity) {
        if (!FloatBallHelper.permissionDialogShown) {
            permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

                @Override
                public void onCancelClick() {
                    // Cancel clears the shown flag and calls LocalStore.setOnlineBallEnable(false)
                    // before dismissing.
                    FloatBallHelper.permissionDialogShown = false;
                    LocalStore.setOnlineBallEnable(false);
                    getPermissionDialog().dismiss();
                }

                @Override
                public void onConfirmClick() {
                    // Opens the system overlay permission screen without a package URI. The
                    // service is not started here, so a later requestOverlayPermission call must
                    // see the granted permission to start it.
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    activity.startActivity(intent);
                    getPermissionDialog().dismiss();
                    FloatBallHelper.permissionDialogShown = false;
                }
            });
            permissionDialog.setCancelVisible(true);
            permissionDialog.setTitleText("权限申请");
            permissionDialog.setMessage("是否开启小黄人客服功能悬浮窗？不开启不能用此功能");
            permissionDialog.setCancelText("取消");
            permissionDialog.setConfirmText("去设置");
            permissionDialog.show();
            FloatBallHelper.permissionDialogShown = true;
        }
    }

    /**
     * 显示适配前悬浮窗权限设置提示框
     */
    public static void showSettingsDialog(final Activity activity) {
        // Always builds a new dialog and stores it in permissionDialog. Its buttons never touch
        // permissionDialogShown.
        permissionDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

            @Override
            public void onCancelClick() {
                getPermissionDialog().dismiss();
            }

            @Override
            public void onConfirmClick() {
                ActivityNavigator.openMiuiPermissionEditor(activity);
                getPermissionDialog().dismiss();
            }
        });
        permissionDialog.setFinishOnBack(true);
        permissionDialog.setCancelVisible(true);
        permissionDialog.setTitleText("提示");
        permissionDialog.setMessage("您的悬浮窗权限已被禁止，请在设置-授权管理中打开");
        permissionDialog.setCancelText("取消");
        permissionDialog.setConfirmText("去设置");
        permissionDialog.show();
    }

    public static void showInfoDialog(final Activity activity, String info) {
        // While an info dialog is marked as shown, a new call is dropped together with its text.
        if (!infoDialogShown) {
            infoDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
                @Override
                public void onCancelClick() {
                    getInfoDialog().dismiss();
                    infoDialogShown = false;
                }

                @Override
                public void onConfirmClick() {
                    // Confirm opens the feature package list and then dismisses the dialog and
                    // clears the flag.
                    ActivityNavigator.openVipFeaturePackageList(activity);
                    getInfoDialog().dismiss();
                    infoDialogShown = false;
                }
            });
            infoDialog.setCancelVisible(true);
            infoDialog.setTitleText("提示");
            infoDialog.setMessage(info);
            // Sets the cancel and confirm button labels.
            infoDialog.setCancelText("取消");
            infoDialog.setConfirmText("增值服务");
            infoDialog.show();
            infoDialogShown = true;
        }
    }


    /**
     * 启动悬浮窗服务
     */
    public static void startFloatServiceType3(Context context) {
        // Types 3 and 1 start only when AlertUtil reports the service not running, so repeated
        // calls send no extra start intent.
        if (!AlertUtil.isFloatServiceRunning(context)) {
            Intent service = new Intent(context.getApplicationContext(), FloatViewService.class);
            service.putExtra("type", 3);
            try {
                context.getApplicationContext().startService(service);
            } catch (Exception e) {
                LogUtils.logWarning("OnlineBallUtils", " ctx.getApplicationContext().startService 启动服务异常");
            }
        }
    }

    /**
     * 启动第一类悬浮窗服务
     */
    public static void startFloatServiceType1(Context context) {
        if (!AlertUtil.isFloatServiceRunning(context)) {
            Intent service = new Intent(context.getApplicationContext(), FloatViewService.class);
            service.putExtra("type", 1);
            try {
                context.getApplicationContext().startService(service);
            } catch (Exception e) {
                LogUtils.logWarning("OnlineBallUtils", " ctx.getApplicationContext().startService 启动服务异常");
            }
        }
    }

    /**
     * Package-private accessors that the anonymous button handlers use to reach the current
     * dialog.
     */
    static MessageDialog getPermissionDialog() {
        return permissionDialog;
    }

    static MessageDialog getInfoDialog() {
        return infoDialog;
    }
}
