/*
 * Draws the adapter's items as text rows one item height apart, centred on currentItem and shifted
 * by offset, which is the part of the drag not yet turned into whole items. Touch moves add to
 * offset, and each half row crossed turns currentItem by one through step. step wraps when cyclic
 * and stops at the ends otherwise. Lifting or cancelling clears offset and calls the listener only
 * if the item differs from the one at touch-down. Nothing is drawn, and touches are refused, while
 * there is no adapter or it is empty.
 */
package com.jalvonex.supercarstore.view.dialog.dateDialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.datepicker.OnItemSelectedListener;
import app.datepicker.WheelAdapter;

/**
 * A wheel of the adapter's items: the current one in the middle (followed by the label), two
 * more above and below. Dragging turns it an item per row height, past the ends when cyclic;
 * when the finger lifts on another item the listener is told its index.
 */
public class WheelView extends View {
    /**
     * The number of rows the measured height leaves room for. Drawing goes one row further on each
     * side, so rows sliding in during a drag are already painted.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private String label = "";
    private boolean cyclic;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    /**
     * Kept within half a row either way by the loops in onTouchEvent.
     */
    private float offset;
    /**
     * The item at touch-down, so a drag that ends where it began reports nothing.
     */
    private int itemAtDown;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A too-large index is clamped to the last item. With an empty adapter this gives -1.
        if (currentItem >= adapter.getItemsCount()) {
            currentItem = adapter.getItemsCount() - 1;
        }
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setTextSize(int sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    private float itemHeight() {
        // The row height is twice the text size. Where 16 sp is 32 px, rows are 64 px.
        return paint.getTextSize() * 2;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        // The width is that of four zeros followed by the label, plus padding.
        int width = (int) paint.measureText("0000" + label) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        // Half of ascent plus descent is the distance from the baseline to the text's middle.
        // Subtracting it puts each text's vertical middle on its row line.
        float baseline = (paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // The double modulo keeps negative indexes in range. With 12 items, -1 becomes 11.
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            String text = String.valueOf(adapter.getItem(index)) + (i == 0 ? label : "");
            canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight() + offset - baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = count();
        if (n == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                itemAtDown = currentItem;
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                float h = itemHeight();
                // Each half row of drag turns the wheel one item and takes a full row off offset.
                // With 64 px rows, a 40 px pull down leaves offset at -24 and makes the previous
                // item current.
                while (offset > h / 2) {
                    offset -= h;
                    step(-1, n);
                }
                while (offset < -h / 2) {
                    offset += h;
                    step(1, n);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel snaps back at once, redrawn with the current item centred.
                offset = 0;
                invalidate();
                if (currentItem != itemAtDown && listener != null) {
                    listener.onItemSelected(currentItem);
                }
                return true;
            default:
                return false;
        }
    }

    /** Moves the current item by one, wrapping when cyclic and stopping at the ends otherwise. */
    private void step(int delta, int n) {
        int next = currentItem + delta;
        if (cyclic) {
            currentItem = ((next % n) + n) % n;
        } else if (next >= 0 && next < n) {
            currentItem = next;
        } else {
            // At an end of a non-cyclic wheel the leftover drag is dropped instead of building up,
            // so the wheel doesn't drift past the first or last item.
            offset = 0;
        }
    }
}
