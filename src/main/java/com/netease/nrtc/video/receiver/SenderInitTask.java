/*
 * Sets up a sender's native video object on the thread that runs this task. It uses session id 0,
 * registers the sender with the native handle and installs a callback for session 0. It then binds
 * the sender's thread checker to this thread.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.VideoNativeCallback;

final class SenderInitTask implements Runnable
{
	private final VideoSender sender;

	SenderInitTask(VideoSender sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		VideoSender sender = this.sender;
		sender.videoNative.setSessionId(0L);
		VideoNative videoNative = sender.videoNative;
		videoNative.registerSender(videoNative.nativeHandle, sender);
		sender.videoNative.setCallback(new VideoNativeCallback(sender.context, 0L, sender));
		sender.threadChecker.thread = Thread.currentThread();
	}
}
