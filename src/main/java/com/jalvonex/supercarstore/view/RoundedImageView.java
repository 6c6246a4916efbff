/*
 * Clips the inherited image drawing to an oval inscribed in the padded content area, so a square
 * view shows a circle. The three placeholder setters all pass the same resource id to
 * setDefaultImage.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A RemoteImageView drawn inside a circle (an oval when it is not square), for avatars and logos.
 */
public class RoundedImageView extends RemoteImageView {
    /**
     * Kept as a field and rebuilt on every draw, because the view's size or padding can change
     * between frames.
     */
    private final Path clip = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImageResource(int resourceId) {
        setDefaultImage(resourceId);
    }

    public void setPlaceholder(int resourceId) {
        setDefaultImage(resourceId);
    }

    public void setPlaceholderResource(int resourceId) {
        setDefaultImage(resourceId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addOval(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), Path.Direction.CW);
        // The canvas is saved before clipping and restored to that count afterwards, so the oval
        // clip doesn't affect anything drawn after this view.
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
