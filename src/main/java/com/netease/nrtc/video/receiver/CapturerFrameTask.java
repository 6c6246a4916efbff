/*
 * Packs the parameters of one captured texture frame into a task. When run, it forwards them to
 * the observer's sender through onCapturedFrame and reduces only the rotation modulo 360 on the
 * way.
 */
package com.netease.nrtc.video.receiver;

final class CapturerFrameTask implements Runnable {
    private final SenderCapturerObserver observer;
    private final int width;
    private final int height;
    private final int stride;
    /**
     * The constructor stores the caller's array reference and makes no copy of it, so the sender
     * receives that same array.
     */
    private final float[] transformMatrix;
    private final int rotation;
    private final int textureId;
    private final long timestamp;
    private final boolean mirrored;

    CapturerFrameTask(SenderCapturerObserver observer, int width, int height, int stride,
                      float[] transformMatrix, int rotation, int textureId, long timestamp,
                      boolean mirrored) {
        this.observer = observer;
        this.width = width;
        this.height = height;
        this.stride = stride;
        this.transformMatrix = transformMatrix;
        this.rotation = rotation;
        this.textureId = textureId;
        this.timestamp = timestamp;
        this.mirrored = mirrored;
    }

    @Override
    public final void run() {
        SenderCapturerObserver senderCapturerObserver = this.observer;
        int width = this.width;
        int height = this.height;
        int stride = this.stride;
        float[] transformMatrix = this.transformMatrix;
        int rotation = this.rotation;
        int textureId = this.textureId;
        long timestamp = this.timestamp;
        boolean mirrored = this.mirrored;
        // Java's remainder keeps the sign, so a rotation of 450 arrives as 90 while -90 stays -90.
        senderCapturerObserver.sender.onCapturedFrame(width, height, stride, transformMatrix, rotation % 360, textureId, timestamp, mirrored);
    }
}
