/*
 * Provides screen sizes and unit conversions based on a static Context. setContext must be called
 * before any other method except spToPx, which takes its own context. Widths and heights come from
 * the configuration in dp and are converted to pixels.
 */
package app.util3;

import android.content.Context;
import android.util.TypedValue;

import com.jalvonex.supercarstore.R;

import java.lang.reflect.Field;

/*
 * 屏幕工具类
 */
public class ScreenSizeUtils {
	
	private static Context context;
	
	public static int dpToPx(float dpValue) {
		// The cast truncates: 10 dp at density 1.5 gives 15 px, and 10.5 dp gives 15 from 15.75.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
	}

	/**
	 * 获取屏幕高度
	 * 
	 */
	public static int getScreenHeight() {
		return dpToPx(context.getResources().getConfiguration().screenHeightDp);
	}

	/**
	 * 获取屏幕宽度
	 * 
	 */
	public static int getScreenWidth() {
		return dpToPx(context.getResources().getConfiguration().screenWidthDp);
	}

	/**
	 * 获取通知栏高度
	 * 
	 */
	public static int getStatusBarHeight() {
		// Read by reflection from the platform's internal dimen class; any failure leaves -1.
		int statusBarHeight = -1;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
	/**
	 * 获取标题栏高度
	 * 
	 */
	public static int getTitleBarHeight() {
		return context.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
	}

	/**
	 * 获取内容屏幕高度
	 * 
	 */
	public static int getContentHeight() {
		// Subtracts the app's actionbar_height dimension.
		return ScreenSizeUtils.getScreenHeight()-ScreenSizeUtils.getTitleBarHeight();
	}
	
	public static void setContext(Context context){
		ScreenSizeUtils.context = context;
	}
	
	public static int spToPx(Context context, float spValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
	}
}
