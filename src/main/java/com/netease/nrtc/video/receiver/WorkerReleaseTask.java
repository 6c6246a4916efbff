/*
 * Tears down the receiver's native state on its worker, or inline when stopWorker runs there. It
 * detaches the renderer before releasing videoNative, disposes the native renderer and EGL
 * objects, unbinds the thread checker, and finally counts down the latch that stopWorker waits on.
 */
package com.netease.nrtc.video.receiver;

import java.util.concurrent.CountDownLatch;

final class WorkerReleaseTask implements Runnable {
	private final VideoReceiverImpl receiver;
	private final CountDownLatch latch;

	WorkerReleaseTask(VideoReceiverImpl receiver, CountDownLatch latch) {
		this.receiver = receiver;
		this.latch = latch;
	}

	@Override
	public void run() {
		VideoReceiverImpl receiver = this.receiver;
		CountDownLatch latch = this.latch;
		receiver.videoNative.setRenderer(0);
		receiver.videoNative.release();

		if (receiver.nativeRenderer != null) {
			receiver.nativeRenderer.dispose();
			receiver.nativeRenderer = null;
		}

		if (receiver.eglBase != null) {
			receiver.eglBase.release();
			receiver.eglBase = null;
		}

		receiver.threadChecker.thread = null;

		latch.countDown();
	}
}
