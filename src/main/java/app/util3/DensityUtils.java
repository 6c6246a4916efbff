package app.util3;

import android.content.Context;

/**
 * The screen and phone helpers of NetworkUtils, plus the (value, context) forms of the dp
 * conversions and the build's feature switches.
 */
public class DensityUtils extends NetworkUtils {

	public static int dpToPx(float dp, Context context) {
		return dpToPx(context, dp);
	}

	public static int dipToPx(float dp, Context context) {
		return dpToPx(context, dp);
	}

	public static int dip2px(float dp, Context context) {
		return dpToPx(context, dp);
	}

	public static int dp2px(float dp, Context context) {
		return dpToPx(context, dp);
	}

	/** This build shows the about entry. */
	public static boolean isAboutEntryHidden(Context context) {
		return false;
	}

	/** This build has no restricted mode. */
	public static boolean isRestrictedMode(Context context) {
		return false;
	}

	/** The built-in ads stand in for the server's only while offline. */
	public static boolean useDefaultAds(Context context) {
		return !isNetworkAvailable(context);
	}
}
