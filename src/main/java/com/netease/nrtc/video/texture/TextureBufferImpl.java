/*
 * Wraps a GL texture with its size, type and texture-coordinate transform, and counts references
 * to it starting from one. retain and release change the count under a lock, and the release
 * callback runs when the count falls to zero. A cropped child keeps its parent alive because the
 * parent's release is the child's callback. toI420 performs the conversion on the helper's handler
 * thread.
 */
package com.netease.nrtc.video.texture;

import android.graphics.Matrix;

import com.netease.nrtc.base.thread.HandlerUtils;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.gl.TextureToI420Task;

public final class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final VideoFrame.TextureBuffer.Type type;
    private final int width;
    private final int height;
    private final int textureId;
    private final Matrix transformMatrix;
    private final SurfaceTextureHelper surfaceTextureHelper;
    private final Runnable releaseCallback;
    private final Object lock = new Object();
    /**
     * The count starts at 1 for the creator's reference. The callback runs only when the count
     * lands exactly on 0, so a further release makes the count negative without running the
     * callback again.
     */
    private int refCount;

    public TextureBufferImpl(int width, int height, VideoFrame.TextureBuffer.Type type, int textureId, Matrix transformMatrix, SurfaceTextureHelper surfaceTextureHelper, Runnable releaseCallback) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.textureId = textureId;
        this.transformMatrix = transformMatrix;
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.releaseCallback = releaseCallback;
        this.refCount = 1;
    }

    /**
     * The child shares the texture id and helper, and this.retain is paired with the child's
     * this::release callback. Offsets are normalized: for a width of 640, a crop of 320 at x 160
     * gives a scale of 0.5 and a translation of 0.25. scaleWidth and scaleHeight set only the
     * child's reported size.
     */
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        this.retain();
        float scaleX = (float)cropWidth / (float)this.width;
        float scaleY = (float)cropHeight / (float)this.height;
        Matrix matrix = new Matrix(this.transformMatrix);
        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate((float)cropX / (float)this.width, (float)cropY / (float)this.height);
        return new TextureBufferImpl(scaleWidth, scaleHeight, this.type, this.textureId, matrix, this.surfaceTextureHelper, this::release);
    }

    public int getHeight() {
        return this.height;
    }

    public int getTextureId() {
        return this.textureId;
    }

    /**
     * Returns the held Matrix itself rather than a copy, so any change a caller makes alters this
     * buffer's transform.
     */
    public Matrix getTransformMatrix() {
        return this.transformMatrix;
    }

    public VideoFrame.TextureBuffer.Type getType() {
        return this.type;
    }

    public int getWidth() {
        return this.width;
    }

    public void release() {
        synchronized(this.lock) {
            --this.refCount;
            if (this.refCount == 0) {
                Runnable callback = this.releaseCallback;
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    public void retain() {
        synchronized(this.lock) {
            ++this.refCount;
        }
    }

    public VideoFrame.I420Buffer toI420() {
        VideoFrame.I420Buffer[] buf = new VideoFrame.I420Buffer[1];
        // invokeAndWait blocks until the task has run on the helper's handler, and buf[0] is read
        // only after that; it stays null if the task stored nothing there.
        HandlerUtils.invokeAndWait(this.surfaceTextureHelper.handler, new TextureToI420Task(this.surfaceTextureHelper, buf, this));
        VideoFrame.I420Buffer result = buf[0];
        return result;
    }
}
