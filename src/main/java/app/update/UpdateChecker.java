/*
 * Asks a server for the newest version and compares it with the installed versionName. When the
 * server's version is newer, it shows UpdatePromptDialog and saves the Version to the private file
 * VersionInfo. A forced update always shows the dialog. An optional one shows it at most once per
 * calendar day, judged by the last-remind time in LocalStore, which both this class and the
 * dialog's close paths update. The dialog and the progress spinner are held in static fields, so
 * only one of each exists across calls, and results are handled in the task listener's
 * onPostExecute.
 */
package app.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Version;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.io.ObjectOutputStream;

import app.task2.VersionCheckTask;
import app.util3.AppUpdateChecker;
import app.util3.DateUtils;
import permission.LocalStore;

import org.android.tools.version.VersionPackage;

public class UpdateChecker {
	/**
	 * 更新对话框
	 */
	private static UpdatePromptDialog updateDialog;
	/**
	 * 检测更新进度条
	 */
	private static ProgressDialog progressDialog;

	/**
	 * 检测更新
	 */
	public static void checkUpdate(Activity activity) {
		// Silent check: no spinner and no "already latest" toast.
		checkUpdate(activity, false);
	}

	/**
	 * 检测更新
	 */
	public static void checkUpdate(final Activity activity,
			final boolean showProgress) {
		try {
			// versionName is the string compared with the server's versionDesc, while the task
			// itself is given VersionPackage.getVersionCode. Any exception here, such as a missing
			// package, ends the check with nothing shown.
			String versionCode = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
			new VersionCheckTask(activity,
					new TaskListener<ResponseResult<Version>>() {
						@Override
						public void onPreExecute() {
							if (showProgress) {
								progressDialog = ProgressDialog.show(activity,
										null, "正在检查更新，请稍候...", true, true);
							}
						}

						@Override
						public void onProgressUpdate(String... values) {

						}

						@Override
						public void onPostExecute(
								ResponseResult<Version> result) {
							if (showProgress) {
								if (!activity.isFinishing()) {
									if (progressDialog != null) {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								}
							}
							// msg starts as the network error text and is replaced by the server's
							// message once any result arrives. It is toasted only when no result
							// came back or success is false.
							boolean resultSuccess = false;
							String msg = activity.getString(R.string.network_error_tip);
							if (result != null) {
								msg = result.msg;
								if (result.success) {
									resultSuccess = true;
									Version version = result.resultObject;
									if (version!=null) {
										String newVersion = version.versionDesc;
										String localVersion = versionCode;
										// Only a negative compareVersions result goes on. An equal
										// or older server version falls through with no dialog,
										// and because version is non-null it gets no "latest"
										// toast either.
										if (newVersion!=null&&localVersion != null&&AppUpdateChecker.compareVersions(localVersion, newVersion) < 0) {
											version.localVersion = localVersion;
											if (version.forceUpdate) {
												reshowUpdateDialog(activity,
														version);
											} else {
												if (isCheckDue()) {// 如果到检查时间
													reshowUpdateDialog(activity,
															version);
												}
											}
											// Saved whenever a newer version is found, even when
											// the daily gate kept the dialog hidden.
											saveVersionInfo(activity, version);
										}
									} else {
										// A successful reply with no Version is read as "already
										// up to date". That toast appears only for a check started
										// with progress shown.
										if (showProgress) {
											showLatestToast(activity);
										}
									}
								}
							}
							if (!resultSuccess) {
								Toast.makeText(activity, msg,
										Toast.LENGTH_SHORT).show();
							}
						}
					}).execute(VersionPackage.getVersionCode(activity));
		} catch (Exception e) {
		}
	}

	/**
	 * 判断是否是应该检查更新的时间
	 */
	private static boolean isCheckDue() {
		// Returns true when no reminder was ever recorded, or when the last one fell on a
		// different day from now. For example, a reminder at 23:59 followed by a check at 00:01
		// gives true although only two minutes passed.
		long currentTime = System.currentTimeMillis();
		Long lastRemindUpdateTime = LocalStore.getLastRemindUpdateTime();
		if (lastRemindUpdateTime == null) {
			return true;
		} else {
			if (DateUtils.isDifferentDay(currentTime, lastRemindUpdateTime)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 存储版本信息
	 */
	public static void saveVersionInfo(Context context, Version version) {
		// Writes the whole Version with Java serialization into the app-private file VersionInfo,
		// replacing earlier content. Failures are only printed.
		try {
			// 写入对象信息
			ObjectOutputStream output = new ObjectOutputStream(
					context.openFileOutput("VersionInfo",
							Context.MODE_PRIVATE));
			output.writeObject(version);
			// 关闭流
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the latest version found, which the update dialog shows when it is opened without one.
	 */
	public static void showLatestVersion(Activity activity, Version version) {
		saveVersionInfo(activity, version);
	}

	private static void createUpdateDialog(Activity activity, Version version) {
		updateDialog = new UpdatePromptDialog(activity);
		updateDialog.setVersion(version);
		updateDialog.show();
	}

	/**
	 * 已经是最新Toast
	 */
	private static void showLatestToast(Activity activity) {
		if (activity instanceof Activity) {
			if (activity.isFinishing()) {
				return;
			}
		}
		try {
			Toast.makeText(
					activity,
					"您的版本已是最新版本V"
							+ activity.getPackageManager().getPackageInfo(
									activity.getPackageName(), 0).versionName,
					Toast.LENGTH_LONG).show();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新显示更新对话框
	 */
	private static void reshowUpdateDialog(Activity activity, Version version) {
		if (activity instanceof Activity) {
			if (activity.isFinishing()) {
				return;
			}
		}
		// Recording the remind time before showing makes isCheckDue false for the rest of the day,
		// whether or not the user closes the dialog.
		LocalStore.setLastRemindUpdateTime(System.currentTimeMillis());
		// An existing dialog is dismissed first, so repeated checks never stack a second prompt.
		if (updateDialog != null) {
			updateDialog.dismiss();
			createUpdateDialog(activity, version);
		} else {
			createUpdateDialog(activity, version);
		}
	}
}
