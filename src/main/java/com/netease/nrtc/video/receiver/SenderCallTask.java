/*
 * When called, passes the captured timestamp to the sender's videoNative and returns that call's
 * result as the task's value.
 */
package com.netease.nrtc.video.receiver;

import java.util.concurrent.Callable;

final class SenderCallTask implements Callable
{
	private final VideoSender sender;
	private final long timestamp;

	SenderCallTask(VideoSender sender, long timestamp) {
		this.sender = sender;
		this.timestamp = timestamp;
	}

	@Override
	public Object call() {
		return sender.videoNative.setTimestamp(timestamp);
	}
}
