/*
 * Lays two screen-wide children side by side in a one-screen-wide horizontal row, with the first
 * shifted left so only the second shows. It also declares PanelState, which the sibling panels
 * read. In each of them, Normal and Moved let touches reach the children, and the four moving
 * states make the view intercept them. While the state is Moved, a touch-down hides the keyboard
 * with pan mode, where the bottom panel uses resize.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;

import event.EventHub;
import app.util3.ScreenSizeUtils;

public class EvenSildeMoveTitleView extends LinearLayout implements EventHub.EventSubscriber {
	
	public String TAG = EvenSildeMoveTitleView.class.getSimpleName();

	public EvenSildeMoveTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	private void initView(Context context) {
		setLongClickable(true);
		setOrientation(HORIZONTAL);
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(state == PanelState.Moved &&
		ev.getAction() == MotionEvent.ACTION_DOWN) {
    		((Activity)getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    	}
    	return super.dispatchTouchEvent(ev);
	}

	/**
	 * volatile makes each write to state visible to reads from other threads, including the touch
	 * checks on the UI thread.
	 */
	private volatile PanelState state = PanelState.Normal;
	private View titleView;
	private int titleWidth;
	private View contentView;
	private View secondView;
	private boolean showSecond = true;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		titleView = findViewById(R.id.even_sild_move_title_title);
		// The width is the declared layout value, which may be a MATCH_PARENT or WRAP_CONTENT
		// constant rather than pixels.
		titleWidth = titleView.getLayoutParams().width;
		if(!showSecond)
			findViewById(R.id.even_sild_move_title_second_view).setVisibility(View.GONE);
		ViewGroup.LayoutParams lays = getLayoutParams();
		lays.width = ScreenSizeUtils.getScreenWidth();
		setLayoutParams(lays);
		// Requires at least two children with LinearLayout params; on a 1080 px screen the first
		// child spans -1080 to 0 and the second spans 0 to 1080.
		LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
		contentView = getChildAt(0);
		lp.width = ScreenSizeUtils.getScreenWidth();
		// First child starts one screen width off to the left
		lp.leftMargin = -ScreenSizeUtils.getScreenWidth();
		contentView.setLayoutParams(lp);
		LayoutParams lp2 = (LayoutParams) getChildAt(1).getLayoutParams();
		secondView = getChildAt(1);
		lp2.width = ScreenSizeUtils.getScreenWidth();
		secondView.setLayoutParams(lp2);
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

	public EvenSildeMoveTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		return true;
    }

	public enum PanelState {
		Normal,
		OpenMoving,
		CloseMoving,
		Moved,
		AsyncOpenMoving,
		AsyncCloseMoving,
	}

}
