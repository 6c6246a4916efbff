/*
 * Runs reminder work on one shared background HandlerThread started at class load; execute queues
 * each Runnable, so tasks run in posting order.
 */
package com.jalvonex.supercarstore.contentprovider.reminder;

import android.os.Handler;
import android.os.HandlerThread;

final class AsyncWorker {

	private final static HandlerThread worker = new HandlerThread(
			"AsyncHandler");
	private final static Handler handler;
	static {
		/* 启动线程 */
		worker.start();
		/* 获取Handler对象，此时为实例化的线程 */
		handler = new Handler(worker.getLooper());
	}

	public static void execute(Runnable runnable) {
		handler.post(runnable);
	}
}
