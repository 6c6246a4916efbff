/*
 * Forwards a session status from native code to the session listener on the receiver's worker
 * thread. The status is the long stored as timestamp, the flag and the text. Unlike the other
 * notify tasks it passes no session id, and it does nothing without a listener.
 */
package com.netease.nrtc.video.receiver;

final class SessionStatusTask implements Runnable
{
	private final VideoReceiverImpl receiver;
	private final long timestamp;
	private final boolean flag;
	private final String info;

	SessionStatusTask(VideoReceiverImpl receiver, long timestamp, boolean flag, String info) {
		this.receiver = receiver;
		this.timestamp = timestamp;
		this.flag = flag;
		this.info = info;
	}

	@Override
	public void run() {
		VideoReceiverImpl receiver = this.receiver;
		long timestamp = this.timestamp;
		boolean flag = this.flag;
		String info = this.info;

		if (receiver.listener != null) {
			receiver.listener.onSessionStatus(timestamp, flag, info);
		}
	}
}
