/*
 * Static helpers that read network, device, app and screen state from a Context and show the app's
 * message and call prompts. Many public methods only delegate to a sibling, so the real work sits
 * in isNetworkAvailable, getNetworkTypeName, getUdid, packageInfo, dpToPx, getScreenSize,
 * callPhone and showMessage. Both prompt kinds go through the private dialog builder, which wires
 * the confirm and cancel buttons to dismiss the dialog and, for calls, to open the dialler
 * afterwards. The install id is shared through LocalStore, so the first call that finds none
 * creates and stores it.
 */
package app.util3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.util.UUID;

import permission.LocalStore;

/**
 * Device, network, screen and phone-call helpers.
 */
public class NetworkUtils {

	// ---- network ----

	public static boolean isNetworkAvailable(Context context) {
		// A missing connectivity service and no active network both count as offline, so this
		// returns false instead of throwing.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/** "wifi", "mobile" or "unknown". */
	public static String getNetworkTypeName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No service, no active network, or a network that is not yet connected all give
		// "unknown".
		if (info == null || !info.isConnected()) {
			return "unknown";
		}
		// Any connected type other than Wi-Fi, Ethernet included, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	// ---- device and app ----

	/** This install's id: made once and kept in LocalStore. */
	public static String getUdid(Context context) {
		String id = LocalStore.getDeviceId();
		// Only the first call on an install finds no stored id; it makes a 32-character hex id (a
		// random UUID with its four dashes removed) and stores it, so later calls return the same
		// value.
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			LocalStore.setDeviceId(id);
		}
		return id;
	}

	/** The subscriber id is not readable without the phone-state permission: "" then. */
	public static String getImsi(Context context) {
		try {
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getAppId(Context context) {
		return context.getPackageName();
	}

	public static String getSource(Context context) {
		return "android";
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// Flag 0 asks for the basic package record only; a lookup failure returns null, which
			// the version getters turn into "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	public static String getClientVersion(Context context) {
		PackageInfo info = packageInfo(context);
		// The integer version code as text, e.g. versionCode 42 gives "42"; empty when the package
		// record is missing.
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	/** Appended to the web views' user agent: "/android/" and the version name. */
	public static String getUserAgentSuffix(Context context) {
		// E.g. version name 3.1 gives "/android/3.1"; a missing name gives "/android/".
		return "/android/" + getVersionName(context);
	}

	/** The current store's name, "" before log-in. */
	public static String getCompanyName(Context context) {
		UserInfo userInfo = LocalStore.getUserInfo();
		// Each link of the user, current store and name chain may be null; any null yields "".
		return userInfo == null || userInfo.curCompany == null || userInfo.curCompany.companyName == null ? "" : userInfo.curCompany.companyName;
	}

	/** The floating views need the overlay permission. */
	public static boolean isFloatViewBlocked(Context context) {
		// Below Android 6.0 (API 23) overlays need no runtime grant, so nothing is blocked there;
		// from 6.0 the result follows the user's overlay setting.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
	}

	public static boolean shouldHideFloatBall(Context context) {
		return isFloatViewBlocked(context);
	}

	public static boolean hasPhoneFeature(Context context) {
		// True only when the CALL_PHONE permission is granted; the device's telephony hardware is
		// not checked.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
	}

	public static void playKeySound(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null) {
			// Plays the standard key-click effect; nothing happens when the audio service is
			// unavailable.
			am.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	}

	public static void onKeyPressed(Context context) {
		playKeySound(context);
	}

	// ---- screen ----

	public static int dpToPx(Context context, float dp) {
		// Rounds to the nearest pixel by adding 0.5 before the int cast truncates: at density
		// 2.75, 10dp is 27.5 + 0.5 = 28.0, so 28px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dpToPx(context, dp);
	}

	/** {width, height} in pixels. */
	public static int[] getScreenSize(Context context) {
		// The values come from the resources' display metrics, so width and height follow the
		// current orientation.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context)[0];
	}

	public static int screenWidth(Context context) {
		return getScreenWidth(context);
	}

	// ---- calls and messages ----

	/** Asks, with the name as title and the number as message, and then opens the dialler. */
	public static void callPhone(final Activity activity, String name, final String phone) {
		// A null or empty number shows no prompt at all.
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		dialog(activity, name, phone, true, "呼叫", new Runnable() {
			@Override
			public void run() {
				// ACTION_DIAL only opens the dialler with the number filled in; the user still
				// places the call, so no call permission is needed here.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
	}

	public static void dialPhone(Activity activity, String name, String phone) {
		callPhone(activity, name, phone);
	}

	public static void dial(Activity activity, String name, String phone) {
		callPhone(activity, name, phone);
	}

	public static void callClient(Activity activity, String name, String phone) {
		callPhone(activity, name, phone);
	}

	public static void showContactDialog(Activity activity, String name, String phone) {
		callPhone(activity, name, phone);
	}

	public static void showCallDialog(Activity activity, String name, String phone) {
		callPhone(activity, name, phone);
	}

	public static void share(Activity activity, String name, String phone) {
		callPhone(activity, name, phone);
	}

	/** The message with one button that closes it. */
	public static void showMessage(Activity activity, String title, String message) {
		// No cancel button and no action: the confirm button keeps the dialog's own label and only
		// dismisses.
		dialog(activity, title, message, false, null, null);
	}

	private static void dialog(Activity activity, String title, String message, boolean cancelVisible, String confirmText, final Runnable onConfirm) {
		// A one-element holder lets the listener, built before the dialog exists, reach the dialog
		// at click time; a plain local could not be read inside its own initialiser.
		final MessageDialog[] dialog = new MessageDialog[1];
		dialog[0] = new MessageDialog(activity, new MessageDialog.OnActionListener() {
			@Override
			public void onConfirmClick() {
				// Dismissing first means the dialog is already closed when the dialler starts.
				dialog[0].dismiss();
				if (onConfirm != null) {
					onConfirm.run();
				}
			}

			@Override
			public void onCancelClick() {
				dialog[0].dismiss();
			}
		});
		dialog[0].setCancelVisible(cancelVisible);
		// A null title becomes empty text; the message is passed on as given.
		dialog[0].setTitleText(title == null ? "" : title);
		dialog[0].setMessage(message);
		// With no text given, the dialog's default confirm label stays.
		if (confirmText != null) {
			dialog[0].setConfirmText(confirmText);
		}
		dialog[0].show();
	}

	public static void showMessageDialog(Activity activity, String title, String message) {
		showMessage(activity, title, message);
	}

	public static void showAlertDialog(Activity activity, String title, String message) {
		showMessage(activity, title, message);
	}
}
