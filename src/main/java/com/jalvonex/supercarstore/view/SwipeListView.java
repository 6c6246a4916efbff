/*
 * Gives a plain ListView the same slide-left rows: a row whose item holds the swipe layout is
 * dragged with scrollTo once a horizontal direction is fixed, then opened to 300 pixels or closed
 * on release, with header and footer rows left to the list. There is no group check and no 4105
 * tag here, and on release an open row is always closed before the touched row may be opened.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jalvonex.supercarstore.R;

import app.util3.Logger;

public class SwipeListView extends ListView {
	private float downX, downY;
	private boolean rightOpen;
	private int maxOffset=300;
	private View lastSwipedView, swipedView;
	private Boolean horizontalSwipe;

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float nowX = ev.getX(), nowY = ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reset here so each gesture decides its direction anew.
			horizontalSwipe=null;

			downX = nowX;
			downY = nowY;
			int position = pointToPosition((int) nowX, (int) nowY);
			if (position >= 0) {
				View view = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.goods_message_view_layout);
				if (view == null) {
					// A row without the swipe layout returns before the tracked rows change; the
					// down point is already recorded, so the touch pass still measures from it.
					return super.onInterceptTouchEvent(ev);
				} else {
					// The previous row is replaced even when no row was tracked, so lastSwipedView
					// can become null.
					lastSwipedView = swipedView;
					swipedView = view;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (rightOpen && (lastSwipedView != swipedView|| isInRightArea(nowX))) {
				Logger.verbose("","1---> hiddenRight");
				closeView(lastSwipedView);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float tempDiffX = nowX - downX;
			float tempDiffY = nowY - downY;
			// Only a move of at least 5 pixels on both axes is intercepted.
			if (Math.abs(tempDiffX) >= 5 && Math.abs(tempDiffY) >= 5) {
				return true;
			}
			break;

		}
		return super.onInterceptTouchEvent(ev);
	}
	
	private final int animSpeed = 100;
	private final int minStep = 10;
	@SuppressLint("HandlerLeak")
	class SwipeHandler extends Handler {
		//x轴方向的偏移量
		int currentX;
		int targetX;
		int animStep=0;
		View targetView;
		private boolean animating=false;
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			boolean finish = false;
			if (animStep == 0) {
				if(animating){
					return;
				}
				animating = true;
				targetView = (View)msg.obj;
				currentX = msg.arg1;
				targetX = msg.arg2;
				// minStep over animSpeed makes each step a tenth of the distance, e.g. -30 per 10
				// ms frame when closing from 300.
				animStep = (int) (minStep * (targetX - currentX) * 1.0 / animSpeed);
				if(animStep<0&&animStep>-1){
					animStep=-1;
				}else if(animStep>0&&animStep<1){
					animStep=1;
				}
				//距离太短，就不要移动了
				if(Math.abs(targetX - currentX)<minStep){
					targetView.scrollTo(targetX,0);
					resetAnimation();
					return;
				}
			}
			currentX += animStep;
			//如果速度是正数，且大于目标值，或者速度是负数，且小于目标值，则认为滑动结束
			finish = animStep > 0 && currentX > targetX
					|| (animStep < 0 && currentX < targetX);
			if (finish) {
				currentX = targetX;
			}
			targetView.scrollTo(currentX, 0);
			invalidate();
			if (finish == false) {
				sendEmptyMessageDelayed(0, minStep);
			}else{
				resetAnimation();
			}
		};

		private void resetAnimation(){
			animating=false;
			animStep=0;
		}
	};

	
	private boolean allowFooter = false;
	private boolean allowHeader = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float nowX = event.getX(), nowY = event.getY();

		// Checked with the down point, so a gesture begun on a header or footer stays with
		// ListView throughout.
		if (!isInContentArea(downX,downY) ||!isNotHeaderPosition(downX,downY)) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float tempDiffX = nowX - downX;
			float tempDiffY = nowY - downY;

			if (horizontalSwipe == null) {
				//尚未决定是横向的还是纵向的
				if (!resolveSwipeDirection(tempDiffX, tempDiffY)) {
					// 尚未决定是横向，纵向，则当作已scroll掉
					return super.onTouchEvent(event);
				}
			}

			// 绝对是纵向滑动就维持原有的处理
			if (horizontalSwipe == false) {
				if (rightOpen) {
					closeView(lastSwipedView);
				}
				return super.onTouchEvent(event);
			}

			if (rightOpen) {
				if (lastSwipedView != swipedView) {
					closeView(lastSwipedView);
				}
			}
			
			// 方向是正确的
			int diffX;
			if (rightOpen) {
				if (lastSwipedView == swipedView) {
					// An already open row is dragged from its open position: 100 pixels right
					// yields -200 and scrolls it to 200.
					diffX = (int) (tempDiffX - maxOffset);
				} else {
					diffX = (int) tempDiffX;
				}
			} else {
				diffX = (int) tempDiffX;
			}
			if (diffX < 0 && diffX > -maxOffset) {
				if (swipedView != null) {
					swipedView.scrollTo(-diffX, 0);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			resetPressedState();
			if (rightOpen) {
				// The open row is closed even when it is the one being swiped, so after a long
				// swipe on that same row both a close and an open animation are started for it.
				closeView(lastSwipedView);
			}
			if (horizontalSwipe == null || !horizontalSwipe) {
				return super.onTouchEvent(event);
			}
			// maxOffset / 2 is 150: a release 180 pixels left of the press opens the row, 120
			// closes it.
			if ((downX - nowX) > maxOffset / 2) {
				openView(swipedView);
			} else {
				closeView(swipedView);
			}
			break;
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}

	
	/** 
	 * 获取横向滑动的方向信息
	 * 如果尚未决定则为null,横向则是true,纵向则是false
	 */
	
	private boolean resolveSwipeDirection(float diffX, float diffY) {
		// More than 30 pixels and over twice the other axis fixes a direction; anything less
		// leaves it undecided for the next move.
		if (Math.abs(diffX)>30&&(Math.abs(diffX) > Math.abs(diffY) * 2)) {
			horizontalSwipe = true;
		} else if (Math.abs(diffY)>30&&(Math.abs(diffY) > Math.abs(diffX) * 2)) {
			horizontalSwipe = false;
		} else {
			return false;
		}
		return true;
	}

	private void openView(View targetView) {
		if (targetView == null) {
			return;
		}
		// Each open or close uses a fresh handler with its own step state; rightOpen changes at
		// once, before the row has finished moving.
		Message msg1 = new SwipeHandler().obtainMessage();
		msg1.obj = targetView;
		msg1.arg1 = targetView.getScrollX();
		msg1.arg2 = maxOffset;
		msg1.sendToTarget();
		rightOpen = true;
	}

	private void closeView(View targetView) {
		if(swipedView==null){
			return ;
		}
		Message msg2 = new SwipeHandler().obtainMessage();
		msg2.obj = targetView;
		msg2.arg1 = targetView.getScrollX();
		msg2.arg2 = 0;
		msg2.sendToTarget();
		rightOpen = false;
	}

	private void resetPressedState() {
		if (swipedView != null) {
			swipedView.setPressed(false);
		}
		setPressed(false);
		refreshDrawableState();
	}



	private boolean isInContentArea(float currentX, float currentY) {
		if (allowFooter) {
			return true;
		} else {
			// -1 for a point off any row passes, so only footer rows fail.
			return pointToPosition((int) currentX, (int) currentY) < getCount()
					- this.getFooterViewsCount();
		}
	}



	private boolean isNotHeaderPosition(float currentX, float currentY) {
		if (allowHeader) {
			return true;
		} else {
			int currentPosition = pointToPosition((int) currentX, (int) currentY);
			return currentPosition < 0
					|| currentPosition >= this.getHeaderViewsCount();
		}
	}

	private boolean isInRightArea(float currentX) {
		return currentX < getWidth() - maxOffset;
	}

}
