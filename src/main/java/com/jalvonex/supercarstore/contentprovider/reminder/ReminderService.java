/*
 * Keeps the reminder alarm current. Each start calls ReminderManager.refreshAlarm, and while the
 * service lives a receiver registered in code calls it again on screen on, screen off and each
 * minute's time tick. onCreate also installs a process-wide crash handler that tries to restart
 * the service, logs the stack trace and then hands the crash to the previous handler.
 */
package com.jalvonex.supercarstore.contentprovider.reminder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.io.PrintWriter;
import java.io.StringWriter;

import reminder.ReminderManager;

import app.util3.Logger;

public class ReminderService extends Service {
	private final static String TAG = ReminderService.class.getSimpleName();
	private ScreenReceiver screenReceiver;
	/**
	 * Set to this in onCreate and used as the Context for ReminderManager.
	 */
	private ReminderService instance;
	private String packageName;

	public ReminderService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		packageName = getApplicationInfo().packageName;
		installCrashHandler(instance);
		registerScreenReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != screenReceiver) {
			unregisterReceiver(screenReceiver);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Called through the default onStartCommand on each startService, so every start refreshes
		// the alarm.
		ReminderManager.getInstance(instance).refreshAlarm();
	}

	public static void installCrashHandler(Context context) {
		if (null == context) {
			return;
		}
		CrashHandler crashHandler = new CrashHandler(context);
		// The handler is process-wide; each onCreate wraps whichever handler was installed before
		// it.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	static class CrashHandler implements Thread.UncaughtExceptionHandler {
		private Context context;
		private Thread.UncaughtExceptionHandler defaultHandler;

		public CrashHandler(Context context) {
			this.context = context;
			// Captured at construction so uncaughtException can pass the crash on after its own
			// work.
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			StringWriter stackTrace = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stackTrace);
			ex.printStackTrace(printWriter);
			String ste = stackTrace.toString();

			try {
				ReminderService.startReminderService(context);
			} catch (Exception e) {
				Logger.debug(TAG, "ReminderService 启动服务异常");
			}

			Logger.warn(TAG, "@@.....uncaughtException:" + ste);
			printWriter.close();
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void registerScreenReceiver() {
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.SCREEN_ON");
		localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
		// TIME_TICK is delivered only to receivers registered in code, which is why this receiver
		// is registered here.
		localIntentFilter.addAction("android.intent.action.TIME_TICK");
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, localIntentFilter);
	}

	public static void startReminderService(Context context) {
		Intent intent = new Intent(context, ReminderService.class);
		try {
			// Failures such as a refused start are logged and swallowed, so callers never see an
			// Exception from here.
			context.startService(intent);
		} catch (Exception e) {
			Logger.debug(TAG, "启动服务异常");
		}
	}

	class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("android.intent.action.SCREEN_ON")
					|| intent.getAction().equals(
							"android.intent.action.SCREEN_OFF")) {
				ReminderManager.getInstance(context).refreshAlarm(); // 屏幕点亮、暗屏设置提醒
			} else if (intent.getAction().equals(
					"android.intent.action.TIME_TICK")) {
				// 每一分钟重新设置闹钟
				ReminderManager.getInstance(context).refreshAlarm(); 
			}
		}
	}
}
