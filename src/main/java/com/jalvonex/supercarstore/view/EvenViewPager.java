/*
 * A ViewPager whose swiping can be turned off: with swipeEnabled false it neither intercepts nor
 * handles touches, and scrollTo does nothing.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁用滑动时，无论滑动点击都不响应事件
 */
public class EvenViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public EvenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Ignoring scrollTo also freezes the page position against scrolls that go through this method
     * while swiping is off.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (swipeEnabled) super.scrollTo(x, y);
    }
}
