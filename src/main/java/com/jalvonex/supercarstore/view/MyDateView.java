/*
 * Draws a diagonal line across the largest square that fits the view, from its top-right corner to
 * its bottom-left, with startText in the upper-left triangle and endText in the lower-right.
 * onSizeChanged sets the square's side, and onDraw uses it.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvonex.supercarstore.R;

public class MyDateView extends View {

	private Paint paint;
	private int size = 0;
	private String startText = "";
	private String endText = "";

	public MyDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public MyDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(1);
		paint.setColor(getResources().getColor(R.color.black));
		// The size is in raw pixels and is not scaled by screen density.
		paint.setTextSize(25f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawLine(size, 0, 0, size, paint);

		// Text baselines sit at one quarter and three quarters of the side, using integer
		// division; for size 200, startText is drawn at (50,50) and endText at (150,150).
		canvas.drawText(startText, size / 4, size / 4, paint);
		canvas.drawText(endText, (size / 4) * 3, (size / 4) * 3, paint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int mWidth = getMeasuredWidth();
		int mHeight = getMeasuredHeight();
		// Takes the smaller dimension, so a 300x200 view gets a side of 200.
		if (mWidth > mHeight) {
			size = mHeight;
		} else {
			size = mWidth;
		}
	}

}
