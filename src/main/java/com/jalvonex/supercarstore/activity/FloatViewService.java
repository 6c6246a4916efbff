package com.jalvonex.supercarstore.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The floating ball shown over other apps while this app is in the background (after home, exit
 * or a jump to WeChat; the "type" extra tells which). A tap brings the app back to the front and
 * takes the ball away. Without the overlay permission nothing is shown.
 */
public class FloatViewService extends Service {
	private WindowManager windowManager;
	private View ballView;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		showBall();
		return START_NOT_STICKY;
	}

	private void showBall() {
		if (ballView != null) {
			return;
		}
		windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		TextView ball = new TextView(this);
		ball.setText("返回");
		ball.setTextColor(Color.WHITE);
		ball.setGravity(Gravity.CENTER);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(Color.rgb(0x2e, 0x8b, 0x57));
		ball.setBackgroundDrawable(circle);
		ball.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FloatViewService.this, IndexAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				stopSelf();
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		windowManager.addView(ball, params);
		ballView = ball;
	}

	@Override
	public void onDestroy() {
		if (ballView != null) {
			windowManager.removeView(ballView);
			ballView = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
