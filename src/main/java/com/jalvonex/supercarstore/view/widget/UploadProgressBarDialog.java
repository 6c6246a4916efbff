/*
 * Upload dialog built on BaseDialog with progressbar_upload_layout, combining a frame animation, a
 * tip text, a progress bar and a speed line. The constructor makes it non-cancellable by both
 * outside taps and the back key, so the caller must dismiss it. It looks up the views before init
 * starts the animation. While the upload runs, the caller feeds it through updateProgress and
 * updateSpeed.
 */
package com.jalvonex.supercarstore.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.dialog.BaseDialog;

public class UploadProgressBarDialog extends BaseDialog {
	private static final String TAG=UploadProgressBarDialog.class.getSimpleName();
	private LinearLayout ll;
	private ImageView iv;
	private TextView tv;
	private TextView tv_speed;
	private ProgressBar pb_progress;
	private Activity myselfContext;
	
	public UploadProgressBarDialog(Activity context) {
		super(context);
		this.myselfContext=context;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		findView();
		setListener();
		init();
	}

	@Override
	protected int getLayout() {
		return R.layout.progressbar_upload_layout;
	}

	private void findView() {
		ll = (LinearLayout) findViewById(R.id.ll);
		iv = (ImageView) findViewById(R.id.iv);
		tv = (TextView) findViewById(R.id.tv);
		tv_speed=(TextView) findViewById(R.id.tv_speed);
		pb_progress=(ProgressBar) findViewById(R.id.pb_progress);
	}

	private void setListener() {
		
	}

	public void init() {
		tv.setTextColor(Color.parseColor("#ffffff"));
		iv.setImageResource(R.drawable.progress_animation_dialog);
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

	/**
	 * 更新上传进度
	 * @param progress 进度
	 */
	public  void updateProgress(int progress) {
		// ProgressBar clamps the value to the range from 0 to its max.
		pb_progress.setProgress(progress);  
	}
	
	public void updateSpeed(String str) {
		// Adds a fixed image-uploading label and a space before the given text, so callers pass
		// only the speed figure.
		tv_speed.setText("图片上传中 "+str);
	}

	public void showDialogFrame() {
		ll.setBackgroundResource(R.drawable.corner_white_bg);
	}
}
