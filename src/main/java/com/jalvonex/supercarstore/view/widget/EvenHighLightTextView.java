/*
 * A TextView that draws a supplied character array over its normal text, one character at a time.
 * Each character is coloured with a highlight or normal colour according to a parallel boolean
 * array. setText(HighLightText) stores the colours, characters and states, then invalidates.
 * onDraw lays the characters out left to right from the left padding and records where they end in
 * textRight. The view never consumes touches and cannot take focus.
 */
package com.jalvonex.supercarstore.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class EvenHighLightTextView extends TextView {
	/**
	 * The colour getters return resource IDs, which setText resolves. getColorState must be at
	 * least as long as getShowText, because onDraw indexes it per character.
	 */
	public interface HighLightText {
		public int getHighLightColor();

		public int getNormalColor();

		public char[] getShowText();

		public boolean[] getColorState();

		public void resetColorState();
	}

	private Paint paint;
	private int highLightColor;
	private int normalLightColor;
	private char[] showText;
	private int textRight;
	private int height;
	private float textSize;
	private int showTextLength;
	private boolean[] colorState;

	public EvenHighLightTextView(Context context) {
		this(context, null);
	}

	public int getTextRight() {
		return textRight;
	}

	public EvenHighLightTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public EvenHighLightTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showTextLength > 0) {
			height = this.getHeight();
			float xPos = 0;
			int xAdd = this.getPaddingLeft();
			textSize = this.getTextSize();
			paint.setTextSize(textSize);
			for (int i = 0; i < showTextLength; i++) {
				paint.setTextSize(textSize);

				if (colorState[i]) {
					paint.setColor(highLightColor);
				} else {
					paint.setColor(normalLightColor);
				}
				paint.setTypeface(this.getTypeface());
				paint.setAntiAlias(true);
				Paint.FontMetrics fm = paint.getFontMetrics();
				// Centres the glyph box vertically. With height 100, top -30, bottom 8 and descent
				// 7, the baseline is 50 - 7 + 19 = 62.
				float baseLine = height / 2 - fm.descent + (fm.bottom - fm.top) / 2;
				float finalXPos = xAdd + xPos;
				xPos += paint.measureText(showText, i, 1);
				canvas.drawText(String.valueOf(showText[i]), finalXPos, baseLine, paint);
				// reset clears size, colour, typeface and antialiasing, which is why every
				// iteration sets them again.
				paint.reset();
			}
			// The end x of the last character, including the left padding. It stays unchanged when
			// the array is empty.
			textRight = (int) (xAdd + xPos);
		}
	}

	public void setText(HighLightText text) {
		highLightColor = getResources().getColor(text.getHighLightColor());
		normalLightColor = getResources().getColor(text.getNormalColor());
		showText = text.getShowText();
		showTextLength = showText.length;
		colorState = text.getColorState();

		invalidate();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch event for the parent views to handle.
		return false;
	}
}
