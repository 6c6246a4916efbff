/*
 * Keeps two matrices. base fits the drawable into the view, centred, and zoom holds the user's
 * pinch, double-tap and pan changes in view coordinates. apply multiplies the two into the image
 * matrix. Touches go to both a scale detector and a gesture detector, and the view consumes every
 * touch. A new drawable or a new size resets zoom to 1x and recomputes base.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.jalvonex.supercarstore.glide.ImageLoadingListener;

/**
 * A full-screen RemoteImageView that fits its image in the view, zooms it between 1x and 4x by
 * pinching (a double tap toggles 1x and 2x) and pans it while zoomed. A single tap is a click.
 */
public class ZoomImageView extends RemoteImageView {
    /**
     * The upper bound for scale. The lower bound of 1x is fixed in zoomBy.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The total zoom factor held in the zoom matrix, kept between 1 and MAX_SCALE.
     */
    private float scale = 1f;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // From 1x a double tap doubles the scale. From any larger scale the factor 1/scale
                // brings it back to 1x; at 3x, for example, the factor is 1/3.
                zoomBy(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The image pans only while zoomed, so at 1x the fitted image stays put. The
                // scroll distances are negated so the image follows the finger.
                if (scale > 1f) {
                    zoom.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
    }

    public void setPlaceholder(int resourceId) {
        setDefaultImage(resourceId);
    }

    public void loadLocalImage(String path) {
        loadFromFile(path);
    }

    public void setLocalImage(String path) {
        loadFromFile(path);
    }

    /** Loads the URL for the page fragment, whose lifetime the request follows. */
    public void loadUrlInFragment(String url, ImageLoadingListener listener, Fragment fragment) {
        loadUrlWithListenerAndTarget(url, listener, fragment);
    }

    public void displayImage(String url, ImageLoadingListener listener, Fragment fragment) {
        loadUrlWithListenerAndTarget(url, listener, fragment);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets an android:src image before this class's fields exist.
        if (zoom != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    /** Fits the image in the view, centred, at 1x. */
    private void resetZoom() {
        Drawable d = getDrawable();
        zoom.reset();
        scale = 1f;
        // Without a drawable, a laid-out width or a known intrinsic size the fit can't be
        // computed. In that case base keeps its old value and nothing is applied.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        apply();
    }

    private void zoomBy(float factor, float x, float y) {
        // The requested scale is clamped, then the factor is recomputed so the matrix moves only
        // as far as the clamp allows. At 3x, a pinch factor of 2 targets 6, which is clamped to 4,
        // so the applied factor becomes 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        zoom.postScale(factor, factor, x, y);
        // Back at 1x the zoom matrix is cleared outright, dropping any pan, so the image snaps
        // back to its fitted position.
        if (scale == 1f) {
            zoom.reset();
        }
        apply();
    }

    private void apply() {
        // A new matrix is built each time so base itself is never altered. zoom is
        // post-concatenated so it applies after the fit, in view coordinates.
        Matrix m = new Matrix(base);
        m.postConcat(zoom);
        setImageMatrix(m);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of each gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
