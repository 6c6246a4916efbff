/*
 * Installs or tears down the sender's render path while holding sender.lock. A null renderer
 * detaches the native renderer and frees both the Java renderer and its native wrapper. After
 * that, if sender.videoRender is still set, it is wrapped in a fresh NativeVideoRenderer whose
 * pointer is handed to videoNative.
 */
package com.netease.nrtc.video.receiver;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.video.VideoNative;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.render.NativeVideoRenderer;

final class RendererSetupTask implements Runnable {
    private final VideoSender sender;
    private final IVideoRender renderer;

    RendererSetupTask(VideoSender sender, IVideoRender renderer) {
        this.sender = sender;
        this.renderer = renderer;
    }

    @Override
    public final void run() {
        VideoSender sender = this.sender;
        IVideoRender renderer = this.renderer;
        synchronized (sender.lock) {
            // The argument is only tested for null; the renderer wrapped below is whichever one
            // sender.videoRender holds.
            if (renderer == null) {
                VideoNative videoNative = sender.videoNative;
                // The pointer is set to 0 before release and dispose, so the native side is not
                // left pointing at freed renderers.
                videoNative.setRenderer(0L);
                IVideoRender videoRender = sender.videoRender;
                if (videoRender != null) {
                    videoRender.release();
                    sender.videoRender = null;
                }
                NativeVideoRenderer nativeVideoRenderer = sender.nativeRenderer;
                if (nativeVideoRenderer != null) {
                    nativeVideoRenderer.dispose();
                    sender.nativeRenderer = null;
                }
            }
            IVideoRender videoRender2 = sender.videoRender;
            if (videoRender2 != null) {
                NativeVideoRenderer previousRenderer = sender.nativeRenderer;
                NativeVideoRenderer nativeRenderer = new NativeVideoRenderer(videoRender2);
                sender.nativeRenderer = nativeRenderer;
                sender.videoNative.setRenderer(nativeRenderer.nativePointer);
                // The old wrapper is disposed only after the new pointer is installed, so
                // videoNative is never pointed at a disposed wrapper during the swap.
                if (previousRenderer != null) {
                    previousRenderer.dispose();
                }
            }
            Trace.log("VideoSender", sender.getTag(), "setup renderer on sender thread done");
        }
    }
}
