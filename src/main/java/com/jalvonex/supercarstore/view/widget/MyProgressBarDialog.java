/*
 * Loading dialog built on BaseDialog with progressbar_layout as its layout. The constructor blocks
 * dismissal by outside taps, looks up the views, then starts the frame animation and sets the tip
 * text to white. Callers can change or hide the tip and switch the container to a white rounded
 * background.
 */
package com.jalvonex.supercarstore.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.dialog.BaseDialog;

public class MyProgressBarDialog extends BaseDialog {
	private static final String TAG=MyProgressBarDialog.class.getSimpleName();
	private LinearLayout ll;
	private ImageView iv;
	private TextView tv;

	public MyProgressBarDialog(Activity context) {
		super(context);
		setCanceledOnTouchOutside(false);
		// findView must run before init, which uses iv and tv.
		findView();
		setListener();
		init();
	}

	@Override
	protected int getLayout() {
		return R.layout.progressbar_layout;
	}

	private void findView() {
		ll = (LinearLayout) findViewById(R.id.ll);
		iv = (ImageView) findViewById(R.id.iv);
		tv = (TextView) findViewById(R.id.tv);
	}

	private void setListener() {
	}

	public void init() {
		tv.setTextColor(Color.parseColor("#ffffff"));
		iv.setImageResource(R.drawable.progress_animation_dialog);
		// The cast needs progress_animation_dialog to be an animation-list drawable.
		AnimationDrawable ad = (AnimationDrawable) (iv.getDrawable());
		ad.start();
	}

	/**
	 * 设置提示文字
	 * 
	 * @param string
	 */
	public void setTip(String string) {
		tv.setText(string);
	}

	/**
	 * 显示或隐藏提示
	 * 
	 * @param b
	 */
	public void showTip(boolean b) {
		if (b) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	public void showDialogFrame() {
		ll.setBackgroundResource(R.drawable.corner_white_bg);
	}
}
