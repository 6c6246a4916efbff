/*
 * Sizes this frame on attach to half the screen width and a fraction of the content height, then
 * parks its single child above its top edge, fully transparent. Touches reach the child only while
 * the shared PanelState is Normal or Moved. In the moving states this view intercepts them.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.util3.ScreenSizeUtils;

public class EvenSildMoveTopNavigationView extends FrameLayout {
	
	private EvenSildeMoveTitleView.PanelState state = EvenSildeMoveTitleView.PanelState.Normal;
	private View childView;

	public EvenSildMoveTopNavigationView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		int width = ScreenSizeUtils.getScreenWidth()/2;
		// Example: a content height of 1800 gives 1800 * 0.3 = 540, halved to 270, and a 1080 px
		// wide screen gives a width of 540.
		int height = (int)(ScreenSizeUtils.getContentHeight()*0.3f)/2;
		lp.height = height;
		lp.width = width;
		setLayoutParams(lp);
		
		setPadding(0, 0, 0, 0);
		
		childView = getChildAt(0);
		LayoutParams lp2 = (LayoutParams) childView.getLayoutParams();
		// The child's top margin works out to -height, since -(height - 5dp) - 5dp = -height, so
		// its top sits one whole container height above this view's top.
		int topMargin = height-ScreenSizeUtils.dpToPx(5);
		lp2.height = topMargin;
		lp2.width = width - ScreenSizeUtils.dpToPx(20);
		lp2.gravity = Gravity.LEFT;
		// Hide the child above the top edge until the panel slides in
		lp2.topMargin = -topMargin - ScreenSizeUtils.dpToPx(5);
		childView.setLayoutParams(lp2);
		childView.setAlpha(0);
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if(state == EvenSildeMoveTitleView.PanelState.Normal 
        		|| state == EvenSildeMoveTitleView.PanelState.Moved) {
    		return false;
        } 
    	else {
            return true;
        }
    }

	public EvenSildMoveTopNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches it, so touches left unhandled do not pass on to the
		// parent.
		return true;
    }

}
