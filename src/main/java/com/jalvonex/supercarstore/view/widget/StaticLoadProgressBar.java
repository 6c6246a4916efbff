/*
 * Horizontal bar that fills an inner image to the ratio of a progress string to a total string.
 * setProgress resizes the image's width against the container and turns the container red when
 * progress exceeds the total. getProgress returns the same ratio as text. Both treat empty, "null"
 * and the literal zero forms "0", "0.0" and "0.00" as no progress.
 */
package com.jalvonex.supercarstore.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

import app.util3.DecimalUtils;

public class StaticLoadProgressBar extends LinearLayout {
	private Context ctx;
	private LinearLayout ll_progress;
	private ImageView iv_progress;
	private TextView tv_rate;
	private TextView tv_type;

	public StaticLoadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}

	public StaticLoadProgressBar(Context context) {
		super(context);
		onCreate(context);
	}

	private void onCreate(Context ctx) {
		LayoutInflater.from(ctx).inflate(R.layout.static_load_progressbar, this, true);
		findViews(ctx);
		init();
	}

	private void findViews(Context ctx) {
		this.ctx = ctx;
		ll_progress = (LinearLayout) this.findViewById(R.id.ll_progress);
		iv_progress = (ImageView) this.findViewById(R.id.iv_progress);
		tv_rate = (TextView) this.findViewById(R.id.tv_rate);
		tv_type = (TextView) this.findViewById(R.id.tv_type);
	}

	private void init() {
		ll_progress.setBackgroundResource(R.drawable.corner_gray_bg);
	}

	/**
	 * 设置进度条
	 * 
	 * @param s_process
	 *            s_total
	 */
	public void setProgress(String s_process, String s_total) {
		// Any other zero spelling, such as "0.000", is not caught by these checks and goes on to
		// DecimalUtils.
		if (!TextUtils.isEmpty(s_process) && !"null".equals(s_process) && !"0".equals(s_process) && !"0.0".equals(s_process)
				&& !"0.00".equals(s_process)) {
			if (!TextUtils.isEmpty(s_total) && !"null".equals(s_total) && !"0".equals(s_total) && !"0.0".equals(s_total)
					&& !"0.00".equals(s_total)) {
				float percent = DecimalUtils.percentage(s_process, s_total);
				// Above 100, progress exceeds the total, so the background turns red and the fill
				// uses the arguments swapped instead. For example, if that swapped result is 80, a
				// 200 px container gets a 160 px fill.
				if (percent > 100) {
					ll_progress.setBackgroundResource(R.drawable.corner_red_bg);
					percent = DecimalUtils.percentage(s_total, s_process);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_progress.getLayoutParams();
					// Scales from the container's layout-param width, so ll_progress needs a fixed
					// pixel width rather than a match or wrap constant.
					lp.width = (int) ((float) ll_progress.getLayoutParams().width * (percent / 100.0f));
					iv_progress.setLayoutParams(lp);
				} else {
					ll_progress.setBackgroundResource(R.drawable.corner_gray_bg);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_progress.getLayoutParams();
					lp.width = (int) ((float) ll_progress.getLayoutParams().width * (percent / 100.0f));
					iv_progress.setLayoutParams(lp);
				}
			} else {
				// A missing or zero total empties the fill and restores the grey background, just
				// as a missing progress does.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_progress.getLayoutParams();
				lp.width = 0;
				iv_progress.setLayoutParams(lp);
				ll_progress.setBackgroundResource(R.drawable.corner_gray_bg);
			}
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_progress.getLayoutParams();
			lp.width = 0;
			iv_progress.setLayoutParams(lp);
			ll_progress.setBackgroundResource(R.drawable.corner_gray_bg);
		}
	}

	/**
	 * 获取百分比
	 * 
	 * @param s_process
	 *            s_total
	 */
	public static String getProgress(String s_process, String s_total) {
		if (!TextUtils.isEmpty(s_process) && !"null".equals(s_process) && !"0".equals(s_process) && !"0.0".equals(s_process)
				&& !"0.00".equals(s_process)) {
			if (!TextUtils.isEmpty(s_total) && !"null".equals(s_total) && !"0".equals(s_total) && !"0.0".equals(s_total)
					&& !"0.00".equals(s_total)) {
				// The int cast truncates, so 66.9 becomes "66%". Values above 100 are returned as
				// they are, unlike in setProgress.
				int percent = (int) DecimalUtils.percentage(s_process, s_total);
				return percent + "%";
			} else {
				return "0%";
			}
		} else {
			return "0%";
		}
	}

	/**
	 * 设置进度条旁边的备注文字
	 * 
	 * @param type
	 */
	public void setType(String type) {
		tv_type.setText(type);
	}
}
