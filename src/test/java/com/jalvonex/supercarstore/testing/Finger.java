package com.jalvonex.supercarstore.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.time.Duration;

/** Test helper: a finger's tap on a view as it is laid out on the screen. */
public final class Finger {
    private Finger() {
    }

    /**
     * Taps the middle of a view that is shown and laid out, as a finger would: the touch goes to
     * its window and lands on whichever view lies there, so a click listener on a view beside it
     * does not fire. A view below the fold is scrolled into sight first, as a user would; a list
     * hears the tap once the finger's pressed time has passed.
     */
    public static void tap(View shown) {
        float[] at = aim(shown);
        View window = shown.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
    }

    /**
     * A finger held on a shown view until its long press fires, then lifted. A list arms its rows'
     * long press only once the tap timeout has passed, so the finger stays that much longer.
     */
    public static void longPress(View shown) {
        float[] at = aim(shown);
        View window = shown.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The middle of a view scrolled into sight, which must be shown, sized and on the screen. */
    private static float[] aim(View shown) {
        shadowOf(Looper.getMainLooper()).idle();
        shown.requestRectangleOnScreen(new Rect(0, 0, shown.getWidth(), shown.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("shown: " + shown, shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        float x = at[0] + shown.getWidth() / 2f;
        float y = at[1] + shown.getHeight() / 2f;
        View window = shown.getRootView();
        assertTrue("on the screen: " + shown, x < window.getWidth() && y < window.getHeight());
        return new float[] {x, y};
    }
}
