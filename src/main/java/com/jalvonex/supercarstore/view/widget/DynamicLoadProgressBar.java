/*
 * A horizontal bar that fills an inner image to a percentage of its container's width, animating
 * the fill and a text label in accelerating steps. setProgress turns two numeric strings into a
 * percentage, picks the background and hands off to startAnim. startAnim runs a background thread
 * that posts each frame through the Handler. The animId counter is shared between calls, so only
 * the most recent animation keeps drawing.
 */
package com.jalvonex.supercarstore.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

import app.util3.DecimalUtils;

public class DynamicLoadProgressBar extends LinearLayout {

	private float curProgress = 0;
	/**
	 * Incremented by every startAnim call. Older threads and their posted frames compare their own
	 * id against it and stop once a newer animation has started.
	 */
	private volatile int animId = 0;
	private Drawable defaultBg;
	/**
	 * Created in the constructor without a Looper argument, so posted frames run on the thread
	 * that built the view, normally the UI thread.
	 */
	private Handler hander;
	private LinearLayout ll_progress;
	private ImageView iv_progress;
	private TextView tv_rate,tv_type;
	private Context ctx;
	
	public DynamicLoadProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		hander = new Handler();
		onCreate(context);
	}
	public DynamicLoadProgressBar(Context context) {
		super(context);
		hander = new Handler();
		onCreate(context);
	}
	private void findViews(Context context) {
		ctx = context;
		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
		// Kept so that setProgress can restore it after the red over-target background has been
		// applied.
		defaultBg = ll_progress.getBackground();
		iv_progress = (ImageView) findViewById(R.id.iv_progress);
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		tv_type = (TextView) findViewById(R.id.tv_type);
	}
	private void onCreate(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_dynamic_progressbar, this, true);
		
		findViews(context);

		init();
	}
	private void init() {
	}
	private void startAnim(final float progress,final String showText){
		final int id = ++animId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				float i = 1;
				float cur = 0;
				while (cur < progress && id == animId) {
					// The step grows 1.2x each frame, one frame every 40 ms, so cur goes 1.2,
					// 2.64, 4.37, 6.44 and so on. Small targets finish in a few frames and large
					// ones speed up.
					i = i * 1.2f;
					cur += i;
					final float shown = cur;
					try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					hander.post(new Runnable() {
						@Override
						public void run() {
							if (id != animId) {
								return;
							}
							curProgress = shown;
							// The last step usually overshoots, so this branch clamps to the
							// target. With a target of 40 and a 500 px container, the bar becomes
							// 200 px wide. The label prints the float as it is (40.0) rather than
							// the truncated whole number shown during the animation.
							if (curProgress >= progress) {
								tv_rate.setText(showText + progress + "%");
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_progress.getLayoutParams();
								params.width = (int) (ll_progress.getWidth() * (progress / 100));
								iv_progress.setLayoutParams(params);
							} else {
								tv_rate.setText(showText + (int) curProgress + "%");
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_progress.getLayoutParams();
								params.width = (int) (ll_progress.getWidth() * (curProgress / 100));
								iv_progress.setLayoutParams(params);
							}
						}
					});
				}
			}
		}).start();
	}
	public void setProgress(String planValue, String finishedValue) {
		// Reset first, so the red background from an earlier over-100 call does not persist.
		ll_progress.setBackgroundDrawable(defaultBg);
		// An empty, "null" or zero plan or finished value skips the animation and shows an empty
		// bar at 0%.
		if (TextUtils.isEmpty(planValue) || "null".equals(planValue) || "0".equals(planValue) || "0.0".equals(planValue) || "0.00".equals(planValue)) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_progress.getLayoutParams();
			params.width = 0;
			iv_progress.setLayoutParams(params);
			tv_rate.setText("完成: " + "0%");
			return;
		}
		if (TextUtils.isEmpty(finishedValue) || "null".equals(finishedValue) || "0".equals(finishedValue) || "0.0".equals(finishedValue) || "0.00".equals(finishedValue)) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_progress.getLayoutParams();
			params.width = 0;
			iv_progress.setLayoutParams(params);
			tv_rate.setText("完成: " + "0%");
			return;
		}
		float value = DecimalUtils.percentage(planValue, finishedValue);
		// Above 100 the bar turns red and the percentage is recomputed with the two arguments
		// swapped. That recomputed value is the one animated.
		if (value > 100) {
			ll_progress.setBackgroundResource(R.drawable.bg_progressbar_red);
			value = DecimalUtils.percentage(String.valueOf(finishedValue), String.valueOf(planValue));
			startAnim(value, "完成：");
		} else {
			startAnim(value, "完成：");
		}
	}
	public void setType(String type){
		tv_type.setText(type);
	}
}
