/*
 * Gallery where a fling moves exactly one item rather than scrolling freely by velocity.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlowGallery extends Gallery{

	public SlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SlowGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private boolean isScrollRight(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	
	/**
	 * A rightward swipe (end x greater than start x) sends DPAD_LEFT, which moves to the previous
	 * item; returning true consumes the fling.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		/** 
		 * 滑动的时候获得左右的状态，调用onkeyDown函数进行模拟转动并返回true
		 */
        onKeyDown(isScrollRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
