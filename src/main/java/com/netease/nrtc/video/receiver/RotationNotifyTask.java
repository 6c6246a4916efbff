/*
 * Delivers a rotation value, captured at creation, to the session listener on the receiver's
 * worker with the session id; skipped when no listener is set.
 */
package com.netease.nrtc.video.receiver;

final class RotationNotifyTask implements Runnable
{
	private final VideoReceiverImpl receiver;
	private final int rotation;

	RotationNotifyTask(VideoReceiverImpl receiver, int rotation) {
		this.receiver = receiver;
		this.rotation = rotation;
	}

	@Override
	public void run() {
		VideoReceiverImpl receiver = this.receiver;
		int rotation = this.rotation;
		if (receiver.listener != null) {
			receiver.listener.onVideoRotationChanged(receiver.getSessionId(), rotation);
		}
	}
}
