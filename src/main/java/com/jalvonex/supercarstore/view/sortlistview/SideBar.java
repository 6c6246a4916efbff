/*
 * Draws a vertical strip of 27 index entries, A to Z then #, each in an equal slice of the view's
 * height, and turns touches on it into letter picks. onTouchEvent maps the finger's y to a slice
 * index, stores it in touched, reports each new letter to the listener and shows it in the
 * overlay. onDraw then paints that entry highlighted. Lifting or cancelling resets touched to -1
 * and hides the overlay. Both the listener and the overlay are optional, and each use checks for
 * null.
 */
package com.jalvonex.supercarstore.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index at the side of a sorted list, A to Z then #. Touching or sliding over a letter
 * tells the listener and shows the letter in the overlay text view until the finger lifts.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView overlay;
    /**
     * -1 means no letter is touched, so onDraw highlights none.
     */
    private int touched = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touched ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
            // The baseline sits at the bottom of row i, raised by half the spare space. With an
            // 810px view each row is 30px, and 24px text leaves 6px spare, so row 0's baseline is
            // at 30 - 3 = 27.
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * (i + 1) - (rowHeight - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y into a slice: y 400 on an 810px view gives 400 / 810 * 27 = 13.3, so index 13,
        // "N". A y past the bottom gives 27 or more, which the bounds check below drops.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            if (overlay != null) {
                overlay.setVisibility(View.INVISIBLE);
            }
        } else if (index != touched && index >= 0 && index < LETTERS.length) {
            touched = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (overlay != null) {
                overlay.setText(LETTERS[index]);
                overlay.setVisibility(View.VISIBLE);
            }
        }
        // Redraws on every event so the highlight follows touched. Returning true keeps the move
        // and up events of the gesture coming to this view.
        invalidate();
        return true;
    }
}
