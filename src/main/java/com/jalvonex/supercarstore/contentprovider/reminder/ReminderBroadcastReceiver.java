/*
 * Handles reminder broadcasts off the main thread: onReceive keeps the broadcast open and the CPU
 * awake while handleIntent runs on AsyncWorker. A cancel action removes the notification for the
 * reminder's event id. Any other action deletes the fired reminder, restarts ReminderService and
 * posts an insistent, vibrating notification whose tap and full-screen intents both open
 * ShowReminderAct.
 */
package com.jalvonex.supercarstore.contentprovider.reminder;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import java.util.Random;

import com.jalvonex.supercarstore.R;

import app.util3.Logger;
import reminder.ReminderInfo;
import reminder.ReminderManager;

@SuppressLint("NewApi")
public final class ReminderBroadcastReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager;

	private NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// goAsync lets the work outlive onReceive; finish and release are called on the worker
		// thread once handleIntent returns.
		final PendingResult pendingResult = goAsync();
		final PowerManager.WakeLock wakeLock = WakeLockHelper.createWakeLock(context);
		wakeLock.acquire();

		AsyncWorker.execute(new Runnable() {
			@Override
			public void run() {
				handleIntent(context, intent);
				pendingResult.finish();
				wakeLock.release();
			}

		});
	}

	private void handleIntent(Context context, Intent intent) {
		ReminderInfo reminderInfo = (ReminderInfo) intent
				.getSerializableExtra("ReminderInfo");
		if ("com.jalvonex.supercarstore.cancel.reminder.broadcast".equals(intent.getAction())) {
			notificationManager = getNotificationManager(context);
			// The event id parsed as an int is the same id notify uses below, so this removes that
			// notification; this branch needs a non-null info with a numeric event id.
			notificationManager.cancel(Integer.parseInt(reminderInfo.getEventId()));
		} else {
			// The shown reminder's row is dropped first, so the service's refresh sets the alarm
			// for the next one.
			if (null != reminderInfo)
				ReminderManager.getInstance(context).removeReminder(reminderInfo);
			try {
				ReminderService.startReminderService(context);
			} catch (Exception e) {
				Logger.debug("AlarmBroadcastReceiver",
						"ReminderService 启动服务异常");
			}
			// Without reminder info only the service refresh happens.
			if (null == reminderInfo)
				return;

			Intent viewIntent = new Intent(context, ShowReminderAct.class);
			viewIntent.putExtra("ReminderInfo", reminderInfo);
			// A random request code gives each PendingIntent its own identity. Without FLAG_UPDATE_CURRENT, a
			// matching earlier one would otherwise be reused along with its old extras.
			PendingIntent ppi = PendingIntent.getActivity(context, new Random()
					.nextInt(), viewIntent, PendingIntent.FLAG_IMMUTABLE);

			Notification.Builder builder = new Notification.Builder(context)
					.setContentTitle("超级经理").setContentText(reminderInfo.getContent())
					.setSmallIcon(R.drawable.reminder).setShowWhen(true)
					.setAutoCancel(true).setPriority(Notification.PRIORITY_MAX);
			Notification notification = builder.build();
			notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			// Ongoing keeps the user from swiping it away, and insistent repeats the sound until
			// the notification is cancelled or opened.
			notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT;
			notification.sound = Uri.parse("android.resource://com.jalvonex.supercarstore/raw/reminder");
			notification.contentIntent = ppi;

			// 设置全屏提醒页
			Intent fsViewIntent = new Intent(context, ShowReminderAct.class);
			fsViewIntent.putExtra("ReminderInfo", reminderInfo);
			// NEW_TASK is required to start an activity from a context that is not an activity.
			fsViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(
					context, new Random().nextInt(), fsViewIntent, PendingIntent.FLAG_IMMUTABLE);
			notification.fullScreenIntent = fullScreenPendingIntent;

			notificationManager = getNotificationManager(context);
			// Using the event id as the notification id means a later reminder for the same event
			// replaces this one.
			notificationManager.notify(Integer.parseInt(reminderInfo.getEventId()),
					notification);
		}
	}
}
