/*
 * Hands the sender's surface texture helper to its native video object, passing that object's own
 * nativeHandle along with it.
 */
package com.netease.nrtc.video.receiver;

final class SetSurfaceTextureTask implements Runnable {
    private final VideoSender sender;

    SetSurfaceTextureTask(VideoSender sender) {
        this.sender = sender;
    }

    @Override
    public final void run() {
        VideoSender sender = this.sender;
        sender.videoNative.setSurfaceTextureHelper(sender.videoNative.nativeHandle, sender.surfaceTextureHelper);
    }
}
