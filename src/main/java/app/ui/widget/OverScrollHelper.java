/*
 * Turns a view's over-scroll events into pull-to-refresh header movement for PullToRefreshBase.
 * updateOverScroll picks the axis from the scroll direction. When over-scroll is enabled and no
 * refresh is running, it moves the header by the overshoot past either end, scaled by scrollValue.
 * It sets OVERSCROLLING while the current offset is zero, and RESET when the scroll returns near
 * an edge or a touch interrupts. The shorter overloads fix fuzz at 0 and the scale at 1, and the
 * last one also fixes range at 0.
 */
package app.ui.widget;

import android.annotation.TargetApi;
import android.view.View;

import com.jalvonex.supercarstore.view.PullToRefreshBase;

@TargetApi(9)
public final class OverScrollHelper {
    public static boolean isOverScrollEnabled(View v) {
        // Mode 2 is View.OVER_SCROLL_NEVER; every other mode counts as enabled.
        return v.getOverScrollMode() != 2;
    }

    public static void updateOverScroll(PullToRefreshBase<?> view, int newX, int oldX, int newY, int oldY, int range, int fuzz, float scrollValue, boolean isTouchEvent) {
        int offset;
        // offset is the view's current scroll on the chosen axis, and it is added to the overshoot
        // when the header is moved.
        switch (view.getScrollDirection()) {
            case HORIZONTAL:
                offset = view.getScrollX();
                break;
            default:
                offset = view.getScrollY();
                // vertical scrolling works on the Y values
                oldX = oldY;
                newX = newY;
                break;
        }
        if (view.isOverScrollEnabled() && !view.isRefreshing()) {
            PullToRefreshBase.Mode mode = view.getMode();
            // Touch events and zero deltas skip the header movement; only a touch can take the
            // else branch below.
            if (mode.permitsPullToRefresh() && !isTouchEvent && newX != 0) {
                // Example: a delta of -30 with an old scroll of 10 gives -20, below 0 - fuzz when
                // fuzz is 0, so the header scrolls by (0 + -20) * 1 = -20 when offset is 0.
                int newScrollValue = newX + oldX;
                if (newScrollValue < 0 - fuzz) {
                    if (mode.permitsPullFromStart()) {
                        // The state changes only while the view is not yet offset, so later calls
                        // in the same overscroll only move the header.
                        if (offset == 0) {
                            view.setState(PullToRefreshBase.State.OVERSCROLLING);
                        }
                        view.setHeaderScroll((int) ((offset + newScrollValue) * scrollValue));
                    }
                } else if (newScrollValue > range + fuzz) {
                    if (mode.permitsPullFromEnd()) {
                        if (offset == 0) {
                            view.setState(PullToRefreshBase.State.OVERSCROLLING);
                        }
                        // Past the end only the part beyond range counts: with range 100, a sum of
                        // 130, offset 0 and scale 1, the header scrolls by 30.
                        view.setHeaderScroll((int) ((offset + newScrollValue - range) * scrollValue));
                    }
                } else if (Math.abs(newScrollValue) <= fuzz || Math.abs(newScrollValue - range) <= fuzz) {
                    view.setState(PullToRefreshBase.State.RESET);
                }
            } else if (isTouchEvent && PullToRefreshBase.State.OVERSCROLLING == view.getState()) {
                view.setState(PullToRefreshBase.State.RESET);
            }
        }
    }

    public static void applyOverScroll(PullToRefreshBase<?> view, int newX, int oldX, int newY, int oldY, int range, boolean isTouchEvent) {
        updateOverScroll(view, newX, oldX, newY, oldY, range, 0, 1.0f, isTouchEvent);
    }

    /**
     * With range 0 and fuzz 0, any positive sum counts as past the end and any negative sum as
     * past the start.
     */
    public static void applyOverScrollNoDelta(PullToRefreshBase<?> view, int newX, int oldX, int newY, int oldY, boolean isTouchEvent) {
        applyOverScroll(view, newX, oldX, newY, oldY, 0, isTouchEvent);
    }
}
