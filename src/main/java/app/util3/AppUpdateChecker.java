/*
 * Checks the server for a newer app version and shows an update prompt, using either a previously
 * downloaded apk's version or the installed version as the current one. checkUpdate chooses the
 * version source and passes it to checkVersion, which runs VersionCheckTask and handles the result
 * in the listener. The listener decides between three outcomes: delete the stale apk and prompt,
 * offer the existing apk for install, or tell the user the app is current. The two static fields
 * carry state across the asynchronous task, so checkUpdate must set apkFile before the callback
 * reads it.
 */
package app.util3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Version;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.io.File;

import app.task2.VersionCheckTask;
import app.update.UpdateChecker;
import app.update.UpdatePromptDialog;

public class AppUpdateChecker {

    /**
     * Shared by onPreExecute, which creates it, and onPostExecute, which dismisses it and resets
     * it to null after every result.
     */
    private static ProgressDialog progressDialog;
    /**
     * Reassigned on every checkUpdate call and read back through getApkFile inside the task
     * callback; it stays null until checkUpdate has run once.
     */
    private static File apkFile;

    /** 检查升级 */
    public static void checkUpdate(final Activity activity) {
        // When a readable apk exists under SuperCarStore, the version is read from
        // ApkDownloader.apkPath and the dialog is told a file is present.
        apkFile = new File(Environment.getExternalStorageDirectory() + "/SuperCarStore/", "superCarStore.apk");
        String version = apkFile.exists() ? getApkVersionName(activity, ApkDownloader.apkPath) : null;
        if (version != null) {
            checkVersion(activity, version, true);
        } else {
            // Without a readable downloaded file the installed versionName is compared; a lookup
            // failure skips the check silently.
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                checkVersion(activity, packageInfo.versionName, false);
            } catch (Exception e) {
            }
        }
    }

    /**
     * isExistApkFile only decides whether the prompt opens in install state; currentVersion is
     * both the task argument and the left side of the comparison.
     */
    private static void checkVersion(final Activity activity, final String currentVersion,
                                     final boolean isExistApkFile) {
        VersionCheckTask task = new VersionCheckTask(activity, new TaskListener<ResponseResult<Version>>() {
            @Override
            public void onPreExecute() {
                // Shows an indeterminate, cancelable dialog while the request runs.
                progressDialog = ProgressDialog.show(activity, null, "正在检查更新，请稍候...", true, true);
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<Version> result) {
                // The dialog is not touched once the activity is finishing, but the field is
                // cleared either way.
                if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                progressDialog = null;
                // This becomes true whenever the server reports success, so a successful response
                // never shows the toast below, even when it carries no version.
                boolean updateAction = false;
                // This fallback message is shown only when no result came back; otherwise the
                // server's own msg replaces it.
                String msg = activity.getString(R.string.check_version_fail);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        updateAction = true;
                        if (result.resultObject != null) {
                            Version version = result.resultObject;
                            UpdatePromptDialog updateDialog = new UpdatePromptDialog(activity);
                            // Versions compare by dot-separated numeric parts, e.g. "2.9" is
                            // below "2.10". A newer server version deletes the downloaded apk;
                            // otherwise an existing apk is offered for install.
                            if (version != null && version.versionDesc != null && currentVersion != null
                                    && compareVersions(currentVersion, version.versionDesc) < 0) {// version
                                // 服务器的版本号
                                // > (currentVersion
                                // 当前的版本号）
                                getApkFile().delete();
                            } else {
                                if (isExistApkFile)
                                    updateDialog.showInstallState();
                            }
                            updateDialog.setVersion(version);
                            updateDialog.show();
                            // The server version is stored after the dialog is shown, whether or
                            // not the server version is newer.
                            UpdateChecker.saveVersionInfo(activity, version);
                        } else {
                            // A successful response without a version object means there is
                            // nothing to update; the installed version is shown instead.
                            showLatestVersion(activity);
                        }
                    }
                }
                // 有升级或者无升级返回操作都不提示
                if (!updateAction) {
                    // Reached only for a null result or success == false.
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute(currentVersion);
    }

    /**
     * Reads the version from the package archive's metadata; returns null when the PackageManager
     * cannot parse the file.
     */
    public static String getApkVersionName(Context ctx, String archiveFilePath) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        return packageInfo == null ? null : packageInfo.versionName;
    }

    /** 按分段数值比较版本号 */
    public static int compareVersions(String a, String b) {
        // Compares segment by segment, padding the shorter version with "0" segments, so "1.2"
        // equals "1.2.0" and "1.10" is greater than "1.9".
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                int x = Integer.parseInt(sa.trim()), y = Integer.parseInt(sb.trim());
                c = x < y ? -1 : (x == y ? 0 : 1);
            } catch (NumberFormatException e) {
                // A non-numeric segment falls back to String.compareTo, which can return any
                // sign-bearing int: for "1.a" against "1.b" it returns 'a' - 'b' = -1.
                c = sa.compareTo(sb);
            }
            // The first unequal segment decides the result; any later segments are ignored.
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * If the package lookup fails, the stack trace is printed and no toast appears.
     */
    private static void toastLatestVersion(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            Toast.makeText(activity, "您的版本已是最新版本V" + packageInfo.versionName, Toast.LENGTH_LONG).show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    static File getApkFile() {
        return apkFile;
    }

    static ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    static void setProgressDialog(ProgressDialog p) {
        progressDialog = p;
    }

    static void showLatestVersion(Activity activity) {
        toastLatestVersion(activity);
    }
}
