/*
 * Turns an activity into a window pinned to the right edge of the screen. Its height is the screen
 * height minus the status bar, and each subclass sets its width through getWidthRatio.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.jalvonex.supercarstore.activity.BaseFragAct;

import app.util3.ScreenSizeUtils;

/**
 * 当前类注释:从右侧滑出的窗口
 */
public abstract class BaseRightSlideWindowAct extends BaseFragAct {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置相应的属性
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// Taking off the status bar height keeps the window below it; the width is the screen
		// width times the ratio, cut to an int.
		params.height = metrics.heightPixels - ScreenSizeUtils.getStatusBarHeight();
		params.width = (int) (metrics.widthPixels * getWidthRatio());
		this.getWindow().setAttributes(params);

		this.getWindow().setGravity(Gravity.RIGHT);
	}

	public abstract float getWidthRatio();
}
