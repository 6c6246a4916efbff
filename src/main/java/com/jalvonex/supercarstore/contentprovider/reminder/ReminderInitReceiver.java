/*
 * Re-arms reminders when a broadcast arrives. On the worker thread it restores stored reminders
 * for BOOT_COMPLETED only, then starts ReminderService for every action, holding a wake lock and
 * the async broadcast result until it is done.
 */
package com.jalvonex.supercarstore.contentprovider.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import reminder.ReminderManager;

import app.util3.Logger;

public class ReminderInitReceiver extends BroadcastReceiver {

	private final static String TAG = ReminderInitReceiver.class.getSimpleName();

	public ReminderInitReceiver() {

	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		intent.getAction();

		final PendingResult pendingResult = goAsync();
		final PowerManager.WakeLock wakeLock = WakeLockHelper.createWakeLock(context);
		wakeLock.acquire();

		AsyncWorker.execute(new Runnable() {
			@Override
			public void run() {
				// Any other action still restarts the service so its alarm refresh runs.
				if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
					ReminderManager.getInstance(context).restoreReminders(); 
				}

				try {
					ReminderService.startReminderService(context);
				} catch (Exception e) {
					Logger.debug(TAG, "ReminderService 启动服务异常");
				}

				pendingResult.finish();
				wakeLock.release();

			}

		});
	}

}
