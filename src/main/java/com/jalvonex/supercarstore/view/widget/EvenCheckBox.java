/*
 * An image button that acts as a checkbox. Each click flips a private boolean, swaps between the
 * checked and unchecked drawables and reports the new state to an optional Listener.
 */
package com.jalvonex.supercarstore.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import cn.udesk.R;

public class EvenCheckBox extends ImageButton {

	public EvenCheckBox(Context context) {
		super(context);
		init(context);
	}

	public EvenCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EvenCheckBox(Context context, AttributeSet attrs,
                        int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private boolean isSelected = false;//默认为false

	private void init(Context context) {
		setBackgroundResource(R.color.transparent);
		setImageResource(com.jalvonex.supercarstore.R.drawable.cb_uncheck);
		setOnClickListener(this.onClickListener);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener gets the new state before setSelected applies it, so isSelelcted()
			// called inside the callback still returns the old value.
			if(listener != null){
				listener.onStateChange(!isSelected);
			}
			setSelected(!isSelected);
		}
	};

	public boolean isSelelcted(){
		return this.isSelected ;
	}
	
	/**
	 * Final, and it ignores its argument: it always reinstalls the internal toggle listener.
	 * Callers observe clicks through setListener instead.
	 */
	@Override
	public final void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(onClickListener);
	}

	@Override
	public void setSelected(boolean selected) {
		// Changes the state and drawable without calling the listener, so changes made from code
		// are silent.
		this.isSelected=selected;
		if(this.isSelected){
			setImageResource(com.jalvonex.supercarstore.R.drawable.cb_checked);
		}else {
			setImageResource(com.jalvonex.supercarstore.R.drawable.cb_uncheck);
		}
	}

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public static interface Listener {
		public void onStateChange(boolean isSelected);
	}

}
