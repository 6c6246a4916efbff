/*
 * Shows a message in a short-duration Android toast for the given context.
 */
package org.android.tools.Toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showSampleToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
