/*
 * Slides the first child, the front, left over the second, the back, using ViewDragHelper. Either
 * child can be dragged: the callback clamps its left edge and moves the other by the same dx so
 * the two stay side by side. On release the front settles at minus the back width or at 0, with
 * computeScroll driving the frames, and a listener hears of the down, the open and the close.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeView extends FrameLayout {
	private int downRawX;
	private int downRawY;
	private View frontView;
	private View backView;
	private int frontWidth;
	private int backWidth;
	private SwipeListener swipeListener;
	private ViewDragHelper.Callback dragCallback=new ViewDragHelper.Callback() {

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (child == frontView) {
				// 卡住左右两个边界
				if (left < -backWidth) {
					left = -backWidth;
				} else if (left > 0) {
					left = 0;
				}
			} else if (child == backView) {
				// The back stays between frontWidth - backWidth and frontWidth, e.g. 800..1000 for
				// widths 1000 and 200.
				if (left < frontWidth - backWidth) {
					left = frontWidth - backWidth;
				} else if (left > frontWidth) {
					left = frontWidth;
				}
			}
			return left;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return backWidth;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {
			// 当前移动view是前置的view的时候
			if (changedView == frontView) {
				backView.layout(backView.getLeft() + dx, 0, backView.getRight()
						+ dx, contentHeight);
			} else {
				frontView.layout(frontView.getLeft() + dx, 0,
						frontView.getRight() + dx, contentHeight);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Only position decides, not velocity: with a 200-pixel back, a front left of -120
			// opens and -80 closes.
			if(frontView.getLeft() < -backWidth / 2){
				openMenu();
			}else{
				closeMenu();
			}
		}

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == frontView || child == backView;
		}
	};
	/**
	 * Initialized after dragCallback because field initializers run in order; declared earlier it
	 * would get a null callback.
	 */
	private ViewDragHelper dragHelper=ViewDragHelper.create(this, dragCallback);
	private int contentHeight;

	public SwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}
	
	public void closeMenu(){
		dragHelper.smoothSlideViewTo(frontView, 0, 0);
		ViewCompat.postInvalidateOnAnimation(this);
		// The listener is told when the slide starts, before the view reaches its closed position.
		if(swipeListener!=null){
			swipeListener.onClosed(this);
		}
	}
	
	protected void openMenu(){
		dragHelper.smoothSlideViewTo(frontView, -backWidth, 0);
		ViewCompat.postInvalidateOnAnimation(this);
		if(swipeListener!=null){
			swipeListener.onOpened(this);
		}
	}

	public void setSwipeListener( SwipeListener swipeListener){
		this.swipeListener=swipeListener;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Captured here rather than in the constructor, so at least two children must exist by
		// attach; measure and layout read both.
		frontView = getChildAt(0);
		backView = getChildAt(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			if(swipeListener!=null){
				swipeListener.onDown(this);
			}
		}
		return dragHelper.shouldInterceptTouchEvent(ev) ;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// After FrameLayout stacks both children at the left, the back is moved to start at the
		// front's right edge.
		backView.layout(frontWidth, 0, frontWidth+backWidth,contentHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		frontWidth = frontView.getMeasuredWidth();
		backWidth = backView.getMeasuredWidth();
		contentHeight =  frontView.getMeasuredHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downRawX = (int) event.getRawX();
			downRawY = (int) event.getRawY();
			// A down within 60 raw pixels of the screen's left edge returns false, so this view
			// receives no more events from that gesture.
			if(downRawX <= 60){
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int moveRawX = (int) event.getRawX();
			int moveRawY = (int) event.getRawY();
			// A move wider than it is tall stops ancestors from intercepting the rest of the
			// gesture.
			if (Math.abs(moveRawX - downRawX) > Math.abs(moveRawY
					- downRawY))
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		dragHelper.processTouchEvent(event);
		return true;
	}
	
	public interface SwipeListener{
		public void onOpened(SwipeView view);
		public void onDown(SwipeView view);
		public void onClosed(SwipeView view);
	}

}
