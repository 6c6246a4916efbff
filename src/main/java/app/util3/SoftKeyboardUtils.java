/*
 * Shows, hides or suppresses the soft keyboard for an EditText. Hide and show get an
 * InputMethodManager from the given context and do nothing for a null EditText. disableSoftInput
 * changes the input type on API 10 and below, and uses reflection on newer versions.
 */
package app.util3;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

public class SoftKeyboardUtils {

	/** 隐藏软键盘 */
	public static void hideKeyboard(EditText editText, Context ctx) {
		if (editText == null)
			return;
		InputMethodManager i = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		i.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 屏蔽系统软键盘自动弹出 */
	public static void disableSoftInput(EditText editText) {
		if (Build.VERSION.SDK_INT <= 10) {
			// On API 10 and below the input type is set to TYPE_NULL, which also changes how the
			// field accepts text.
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				// Both method names are tried, each in its own try block with failures ignored, so
				// whichever one exists takes effect.
				Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(editText, false);
			} catch (Exception e) {
			}
			try {
				Method mSetSoftInputShownOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
				mSetSoftInputShownOnFocus.setAccessible(true);
				mSetSoftInputShownOnFocus.invoke(editText, false);
			} catch (Exception e) {
			}
		}
	}

	/** 显示软键盘 */
	public static void showKeyboard(EditText editText, Context ctx) {
		if (editText == null)
			return;
		InputMethodManager i = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		i.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		// The direct show request is followed by a forced toggle.
		i.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
