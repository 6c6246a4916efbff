/*
 * Decides how an app update check runs. The check goes to app.update.UpdateChecker.checkUpdate
 * when storage write permission is missing on API 23 or later, or when the stored setting and the
 * network type do not allow a local check. Otherwise VersionCheckTask compares the server's
 * version with the downloaded package's version name, or with the installed app's when no package
 * can be read. A newer remote version opens the update dialog when forced, or deletes the old
 * package and starts ApkDownloader, and both paths then show the latest version. When nothing
 * newer exists and a downloaded package was compared, an install dialog appears if isUpdateTimeDue
 * allows it.
 */
package app.util3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Version;
import com.jalvonex.supercarstore.model.VersionSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.io.File;

import app.update.UpdatePromptDialog;
import permission.LocalStore;
import app.task2.VersionCheckTask;

public class UpdateChecker {

    /**
     * Assigned only in checkForUpdate on the path that runs the check, before checkVersion runs. getApkFile
     * returns null until then.
     */
    private static File APK_FILE;

    /**
     * 跳到应用市场
     */
    private static void openAppStore(Activity activity) {
        // Delegates to the same-named class in app.update; every path here that skips the local
        // check ends in this call.
        app.update.UpdateChecker.checkUpdate(activity);
    }

    /**
     * versionCode is a version name text, passed to the task and compared with
     * version.versionDesc. local is true only when it came from the downloaded package.
     */
    private static void checkVersion(final Activity activity, final String versionCode, boolean local) {
        new VersionCheckTask(activity, new TaskListener<ResponseResult<Version>>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<Version> result) {
                String msg = activity.getString(R.string.msg_requestError);
                if (result != null && result.success) {
                    Version version = result.resultObject;
                    if (version != null) {
                        String remoteVerCode = version.versionDesc;
                        // Versions are compared part by part, numerically where possible. A null
                        // on either side skips the update
                        // branch.
                        if (remoteVerCode != null && versionCode != null && AppUpdateChecker.compareVersions(versionCode, remoteVerCode) < 0) {
                            // A forced update only opens the dialog, in its non-install state. An
                            // optional one first deletes the old package file, which
                            // checkForUpdate set before this task ran, and then starts
                            // ApkDownloader with the version's file.
                            if (version.forceUpdate) {
                                showUpdateDialog(activity, version, false);
                            } else {
                                //先删除已存在的安装包
                                getApkFile().delete();
                                //下载新版本
                                ApkDownloader.download(version.file, version);
                            }
                            // Runs for both forced and optional updates, and the return then skips
                            // the install prompt below.
                            app.update.UpdateChecker.showLatestVersion(activity, version);
                            return;
                        }

                        // Reached when the remote version is not newer or either version is null.
                        // Only a compared downloaded package leads to the install-state dialog,
                        // and only on a day when isUpdateTimeDue is true.
                        if (local && isUpdateTimeDue()) {
                            showUpdateDialog(activity, version, true);
                        }
                    }
                }
            }

        }).execute(versionCode);
    }

    /**
     * 检查更新
     */
    public static void checkForUpdate(final Activity activity) {
        //权限控制：无写入内存权限，跳转到应用市场一次更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            // Without the write permission no local check or download runs.
            openAppStore(activity);
            return;
        }

        VersionSetting versionSetting = LocalStore.getVersionSetting();
        ConnectivityManager connectMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        // With no active network there is neither a check nor a hand-off to openAppStore.
        if (mNetworkInfo == null) {
            return;
        }
        final int networkType = mNetworkInfo.getType();

        // Both setting values take the same branch. Wi-Fi, or any network with the all-networks
        // setting, runs the check, and every other case goes to openAppStore.
        if (versionSetting.versionSettingType.equals("wifi_download")
                || versionSetting.versionSettingType.equals("all_network_download")) {
            if (networkType == ConnectivityManager.TYPE_WIFI
                    || versionSetting.versionSettingType.equals("all_network_download")) {
                try {
                    // Fixed path under external storage. Existence is checked on this file, but
                    // the version name is read from ApkDownloader.apkPath.
                    APK_FILE = new File(Environment.getExternalStorageDirectory() + "/SuperCarStore/", "superCarStore.apk");
                    // With a readable downloaded package present, its version name (read from
                    // ApkDownloader.apkPath) is compared instead of the installed app's.
                    String apkVersion = APK_FILE.exists() ? AppUpdateChecker.getApkVersionName(activity, ApkDownloader.apkPath) : null;
                    if (apkVersion != null) {
                        checkVersion(activity, apkVersion, true);
                    } else {
                        PackageManager packageManager = activity.getPackageManager();
                        // getPackageInfo can throw NameNotFoundException; the catch below swallows
                        // it and any other failure, and then no check runs.
                        PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
                        checkVersion(activity, packageInfo.versionName, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                openAppStore(activity);
            }
        } else {
            openAppStore(activity);
        }
    }

    /**
     * 检查是否更新
     */
    public static boolean isUpdateTimeDue() {
        // Due when no time is stored or the stored time falls on a different day from now; this
        // class reads that time but never stores it.
        long now = System.currentTimeMillis();
        Long last = LocalStore.getLastRemindUpdateTime();
        if (last == null) {
            return true;
        } else if (DateUtils.isDifferentDay(now, last)) {
            return true;
        }
        return false;
    }

    /**
     * 构建更新对话框
     */
    private static void buildUpdateDialog(Activity activity, Version version, boolean installed) {
        UpdatePromptDialog updateDialog = new UpdatePromptDialog(activity);
        // When installed is true, the dialog switches to its install state before the version is
        // set and the dialog is shown.
        if (installed) {
            updateDialog.showInstallState();
        }
        updateDialog.setVersion(version);
        updateDialog.show();
    }

    static File getApkFile() {
        return APK_FILE;
    }

    /**
     * Package-private entry point that only builds and shows the update dialog.
     */
    static void showUpdateDialog(Activity activity, Version version, boolean installed) {
        buildUpdateDialog(activity, version, installed);
    }

}
