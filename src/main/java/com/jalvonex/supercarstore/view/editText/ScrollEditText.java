/*
 * An EditText that, while its text can still scroll, asks its parent not to intercept touches, so
 * a swipe scrolls the text rather than an enclosing scroll view.
 */
package com.jalvonex.supercarstore.view.editText;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 控制Edittext的滚动，使其不被ScrollView滚动
 */
public class ScrollEditText extends AppCompatEditText {
	public ScrollEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 判断edittext能滚动的所需要的条件
	private boolean canScroll() {
		int scrollY = getScrollY();
		// Text height minus the visible text area; layout 500, view 300 and paddings 20 and 20
		// give 240, and 0 means everything fits.
		int range = getLayout().getHeight()- (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());
		if (range == 0)
			return false;
		boolean canScroll = (scrollY > 0) ? true : (scrollY < range - 1);
		return canScroll;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (canScroll()) {
			getParent().requestDisallowInterceptTouchEvent(true);
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Interception is allowed again on UP, so the parent can scroll on the next
				// gesture.
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.dispatchTouchEvent(event);
	}

}
