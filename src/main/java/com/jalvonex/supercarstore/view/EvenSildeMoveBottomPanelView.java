/*
 * Holds a bottom panel whose first child, once the window gains focus, is pushed below the bottom
 * edge and made transparent. While the state is Moved, each new touch-down sets the hosting
 * Activity's soft input mode to a hidden keyboard with window resize. Touches are intercepted only
 * outside Normal and Moved, and every touch reaching this view is consumed.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalvonex.supercarstore.view.EvenSildeMoveTitleView.PanelState;

public class EvenSildeMoveBottomPanelView extends FrameLayout {

	private static final String TAG = EvenSildeMoveBottomPanelView.class.getSimpleName();
	
	private PanelState state = PanelState.Normal;
	private View childView;
	private int panelHeight;

	public EvenSildeMoveBottomPanelView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	// The cast needs this view's context to be an Activity; the event still goes to super
    	// afterwards, so children receive it.
    	if(state == PanelState.Moved &&
		ev.getAction() == MotionEvent.ACTION_DOWN) {
    		((Activity)getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	}
    	return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		childView = getChildAt(0);
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if(state == PanelState.Normal 
        		|| state == PanelState.Moved) {
    		return false;
        } 
    	else {
            return true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if(hasFocus) {
    		if(state == PanelState.Normal) {
    			// The height is read here rather than on attach because getHeight is 0 until the
    			// first layout; a 400 px child gets bottomMargin -400 and sits just below this
    			// frame.
    			panelHeight = childView.getHeight();
    			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) childView.getLayoutParams();
    			lp.bottomMargin = -panelHeight;
    			childView.setLayoutParams(lp);
    			childView.setAlpha(0);
    		}
		 }
    }
    
	public EvenSildeMoveBottomPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		return true;
    }

}
