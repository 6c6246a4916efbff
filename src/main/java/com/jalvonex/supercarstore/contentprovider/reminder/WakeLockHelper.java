/*
 * Creates a partial wake lock that keeps the CPU running; callers acquire it and release it when
 * their work ends.
 */
package com.jalvonex.supercarstore.contentprovider.reminder;

import android.content.Context;
import android.os.PowerManager;

class WakeLockHelper {

	static PowerManager.WakeLock createWakeLock(Context context) {
		PowerManager manager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"SP_REMINDER");
	}
}
