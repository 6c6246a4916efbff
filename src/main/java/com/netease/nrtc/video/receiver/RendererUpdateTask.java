/*
 * Runs on the receiver's worker to rebuild the native renderer after setupRenderer changes it. The
 * old NativeVideoRenderer is disposed, then the current renderer is wrapped and its pointer given
 * to videoNative, or 0 is passed when no renderer is set.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.render.NativeVideoRenderer;

import java.util.concurrent.CountDownLatch;

final class RendererUpdateTask implements Runnable {
	private final VideoReceiverImpl receiver;
	private final CountDownLatch latch;

	RendererUpdateTask(VideoReceiverImpl receiver, CountDownLatch latch) {
		this.receiver = receiver;
		this.latch = latch;
	}

	@Override
	public void run() {
		VideoReceiverImpl receiver = this.receiver;
		CountDownLatch latch = this.latch;
		synchronized (receiver.rendererLock) {
			if (receiver.nativeRenderer != null) {
				receiver.nativeRenderer.dispose();
				receiver.nativeRenderer = null;
			}

			if (receiver.renderer != null) {
				receiver.nativeRenderer = new NativeVideoRenderer(receiver.renderer);
				receiver.videoNative.setRenderer(receiver.nativeRenderer.nativePointer);
			} else {
				// no renderer attached
				receiver.videoNative.setRenderer(0);
			}
		}
		// Counted down last, outside the lock, so setupRenderer's wait ends only after the native
		// side has been updated.
		latch.countDown();
	}
}
