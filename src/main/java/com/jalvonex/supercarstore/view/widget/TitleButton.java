/*
 * Compound view of an icon and a label, inflated from title_btn into the LinearLayout itself. The
 * constructors inflate the layout and look up both child views. After that, setIcon and setText
 * only forward to those views.
 */
package com.jalvonex.supercarstore.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

public class TitleButton extends LinearLayout {

	private Context ctx;
	private ImageView iv;
	private TextView tv;

	public TitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}

	public TitleButton(Context context) {
		super(context);
		onCreate(context);
	}

	private void onCreate(Context ctx) {
		// Passing this with attach set to true makes the inflated views children of this button.
		LayoutInflater.from(ctx).inflate(R.layout.title_btn, this, true);
		findViews(ctx);
		init();
	}

	private void findViews(Context ctx) {
		this.ctx = ctx;
		iv = (ImageView) this.findViewById(R.id.iv);
		tv = (TextView) this.findViewById(R.id.tv);
	}

	private void init() {
	}

	public void setIcon(int resId) {
		iv.setImageResource(resId);
	}

	public void setText(String s) {
		tv.setText(s);
	}
}
