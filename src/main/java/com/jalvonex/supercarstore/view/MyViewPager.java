/*
 * ViewPager whose paging by touch can be turned off. While swipeDisabled is true, both touch hooks
 * return false, so the pager neither intercepts nor consumes touches. The remaining overrides pass
 * straight to ViewPager.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	private boolean swipeDisabled = false;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves events to the child pages instead of letting the pager take over
		// a drag.
		if (swipeDisabled) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipeDisabled) {
			// Returning false means the pager does not consume the event, so it is offered back up
			// the view tree.
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

}
