/*
 * Tells the session listener, on the receiver's worker thread, that the first frame was displayed,
 * passing the session id; does nothing when no listener is set.
 */
package com.netease.nrtc.video.receiver;

final class FirstFrameNotifyTask implements Runnable {
	private final VideoReceiverImpl receiver;

	FirstFrameNotifyTask(VideoReceiverImpl receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		VideoReceiverImpl receiver = this.receiver;
		if (receiver.listener != null) {
			receiver.listener.onFirstFrameDisplayed(receiver.getSessionId());
		}
	}
}
