package com.jalvonex.supercarstore.view.draggridview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import draglistener.OnDragItemListener;
import draglistener.OnGridDrawListener;

/**
 * Grid whose items can be dragged to a new place. In TOUCH mode a finger on an item picks it up
 * and moving it over other items moves it there (the adapter reorders); lifting it drops it.
 * LONG_PRESS mode behaves as a plain grid (its owner switches to TOUCH on a long press); NONE
 * never drags. Items the adapter reports fixed stay where they are.
 */
public class HandyGridView extends GridView {

    public enum Mode {
        TOUCH, LONG_PRESS, NONE
    }

    /** Implemented by the adapter: reorders its items and tells which ones may not move. */
    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);

        boolean isFixed(int position);

        void onDragComplete();
    }

    private Mode mode = Mode.LONG_PRESS;
    private boolean autoOptimize = true;
    private int scrollSpeed = 750;
    private int dragPosition = INVALID_POSITION;
    private OnDragItemListener dragListener;
    private OnGridDrawListener drawListener;
    private boolean drawAbove;

    public HandyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public boolean isTouchMode() {
        return mode == Mode.TOUCH;
    }

    public boolean isNoneMode() {
        return mode == Mode.NONE;
    }

    /** With auto optimize on, a drag near the top or bottom edge scrolls the grid. */
    public void setAutoOptimize(boolean autoOptimize) {
        this.autoOptimize = autoOptimize;
    }

    /** Pixels a second the grid scrolls while an item is held at its edge. */
    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setOnItemCapturedListener(OnDragItemListener listener) {
        this.dragListener = listener;
    }

    /** The listener draws after the grid (above it) when drawAbove, else before the items. */
    public void setDrawListener(OnGridDrawListener listener, boolean drawAbove) {
        this.drawListener = listener;
        this.drawAbove = drawAbove;
    }

    private OnItemMovedListener movable() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof OnItemMovedListener ? (OnItemMovedListener) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode != Mode.TOUCH || movable() == null) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (dragPosition == INVALID_POSITION) {
                    if (position != INVALID_POSITION && !movable().isFixed(position)) {
                        dragPosition = position;
                        if (dragListener != null) {
                            dragListener.onItemCaptured(childAt(position), position);
                        }
                    }
                } else if (position != INVALID_POSITION && position != dragPosition && !movable().isFixed(position)) {
                    movable().onItemMoved(dragPosition, position);
                    dragPosition = position;
                }
                if (autoOptimize && dragPosition != INVALID_POSITION) {
                    int edge = getHeight() / 8;
                    if (ev.getY() < edge) {
                        smoothScrollBy(-scrollSpeed / 10, 100);
                    } else if (ev.getY() > getHeight() - edge) {
                        smoothScrollBy(scrollSpeed / 10, 100);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != INVALID_POSITION) {
                    int released = dragPosition;
                    dragPosition = INVALID_POSITION;
                    if (dragListener != null) {
                        dragListener.onItemReleased(childAt(released), released);
                    }
                    movable().onDragComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private View childAt(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        return child != null ? child : this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (drawListener != null && !drawAbove) {
            drawListener.onDraw(canvas, getScrollX(), getScrollY());
        }
        super.dispatchDraw(canvas);
        if (drawListener != null && drawAbove) {
            drawListener.onDraw(canvas, getScrollX(), getScrollY());
        }
    }
}
