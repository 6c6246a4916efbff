/*
 * Detaches the native renderer by setting its pointer to 0, and only then stops the sender's
 * native video side.
 */
package com.netease.nrtc.video.receiver;

final class SenderStopTask implements Runnable {
    private final VideoSender sender;

    SenderStopTask(VideoSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        VideoSender sender = this.sender;
        sender.videoNative.setRenderer(0L);
        sender.videoNative.stop();
    }
}
