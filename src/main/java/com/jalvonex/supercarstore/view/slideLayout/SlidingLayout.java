/*
 * Passes touches to a ViewDragHelper, which lets only the first child be captured and moves it
 * horizontally between 0 and the layout's width. Each move redraws the layout, including an
 * optional shadow against the panel's left edge, and reports left divided by width to the
 * listener. On release the helper settles the panel at the full width or back at 0, and
 * computeScroll drives that animation frame by frame. A touch that starts right of edgeSize is
 * left to the children.
 */
package com.jalvonex.supercarstore.view.slideLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lets the user drag its first child (the panel) to the right, starting from the left edge. The
 * listener hears the offset from 0 (closed) to 1 (slid off the screen); a panel let go past half
 * the width, or flung right, slides off, otherwise it slides back.
 */
public class SlidingLayout extends FrameLayout {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
    }

    /**
     * Created with sensitivity 1.0, which keeps the helper's normal touch slop.
     */
    private final ViewDragHelper dragHelper;
    private PanelSlideListener panelSlideListener;
    private Drawable shadow;
    /**
     * Starts at 0, so until setEdgeSize is called only a touch-down at x 0 can begin a drag.
     */
    private int edgeSize;

    public SlidingLayout(Context context) {
        this(context, null);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        setWillNotDraw(false);
    }

    public void setShadowResource(int resId) {
        shadow = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    /**
     * A drag starts only from a touch this many pixels or fewer from the left edge.
     */
    public void setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0 || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() > edgeSize)) {
            // Cancelling drops any drag state left from an earlier gesture, so a touch away from
            // the edge never continues one.
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down event means this layout gets no further events from that
        // gesture.
        if (getChildCount() == 0 || (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() > edgeSize)) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the settle animation by one step and returns true while the
        // panel is still moving, so another frame is requested.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View panel = getChildAt(0);
        if (shadow != null && panel != null && panel.getLeft() > 0) {
            // The shadow sits just left of the panel, as wide as its intrinsic width and as tall
            // as the panel. It is drawn only once the panel has moved right.
            shadow.setBounds(panel.getLeft() - shadow.getIntrinsicWidth(), panel.getTop(), panel.getLeft(), panel.getBottom());
            shadow.draw(canvas);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getChildAt(0);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Clamping to the range 0 to width keeps the panel from moving left of its resting
            // place or past the right edge.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            invalidate();
            // The width check avoids dividing by zero before layout. A panel at 540 px in a 1080
            // px layout reports 0.5.
            if (panelSlideListener != null && getWidth() > 0) {
                panelSlideListener.onPanelSlide(changedView, (float) left / getWidth());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling, or a release past the middle, sends the panel to the full
            // width; otherwise it goes back to 0. In a 1080 px layout with no velocity, a release
            // at 600 px slides the panel off, and a release at 400 px brings it back.
            int left = xvel > 0 || releasedChild.getLeft() > getWidth() / 2 ? getWidth() : 0;
            dragHelper.settleCapturedViewAt(left, releasedChild.getTop());
            // The redraw leads to computeScroll, which keeps the settle animation running.
            invalidate();
        }
    }
}
