/*
 * Delivers a resolution change to the session listener on the receiver's worker thread, tagged
 * with the session id read at run time. Width, height and rotation are captured when the task is
 * created, so later changes do not alter a pending notification; skipped without a listener.
 */
package com.netease.nrtc.video.receiver;

final class ResolutionNotifyTask implements Runnable
{
	private final VideoReceiverImpl receiver;
	private final int width;
	private final int height;
	private final int rotation;

	ResolutionNotifyTask(VideoReceiverImpl receiver, int width, int height, int rotation) {
		this.receiver = receiver;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	@Override
	public void run() {
		VideoReceiverImpl receiver = this.receiver;
		int width = this.width;
		int height = this.height;
		int rotation = this.rotation;
		if (receiver.listener != null) {
			receiver.listener.onVideoResolutionChanged(receiver.getSessionId(), width, height, rotation);
		}
	}
}
