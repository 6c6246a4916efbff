/*
 * First task on each new receiver worker, placed at the front of its queue by onFrameReceived. It
 * binds the thread checker to the worker and gives videoNative the session id and a callback that
 * reports to the receiver. It then wires the current renderer into native code, or 0 when none is
 * set, and applies the last timestamp stored by setTimestamp.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.VideoNativeCallback;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;

final class WorkerInitTask implements Runnable
{
	private final VideoReceiverImpl receiver;

	WorkerInitTask(VideoReceiverImpl receiver) {this.receiver = receiver;}

	@Override
	public void run() {
		VideoReceiverImpl receiver = this.receiver;
		receiver.threadChecker.thread = Thread.currentThread();
		receiver.videoNative.setSessionId(receiver.getSessionId());
		receiver.videoNative.setCallback(new VideoNativeCallback(receiver.context, receiver.getSessionId(), receiver));

		synchronized (receiver.rendererLock) {
			IVideoRender render = receiver.renderer;
			if (render != null) {
				receiver.nativeRenderer = new NativeVideoRenderer(render);
				receiver.videoNative.setRenderer(receiver.nativeRenderer.nativePointer);
			} else {
				// no renderer attached
				receiver.videoNative.setRenderer(0);
				if (receiver.nativeRenderer != null) {
					receiver.nativeRenderer.dispose();
					receiver.nativeRenderer = null;
				}
			}
		}

		synchronized (receiver.timestampLock) {
			receiver.videoNative.setTimestamp(receiver.timestamp);
		}
	}
}
