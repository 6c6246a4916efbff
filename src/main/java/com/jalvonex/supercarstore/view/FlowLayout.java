/*
 * Arranges its visible children in rows, wrapping greedily, and turns them into filter items that
 * a tap toggles on or off. onMeasure and onLayout walk the children with the same wrapping rule:
 * the first sizes the layout and the second places each child. buildViews is called after the
 * children are added. It attaches a click toggle to each child and keeps the selected ones in a
 * map, which is handed to the listener after every tap.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right, wrapping to a new row when one is full. After buildViews each
 * child is a filter item that a tap selects or clears; the listener then gets the selected items
 * by their index.
 */
public class FlowLayout extends ViewGroup {

    public interface OnItemsChangedListener {
        void onItemsChanged(ArrayMap<Integer, FlowItem> flowItemMap);
    }

    /** A child of the layout and whether it is selected. */
    public static class FlowItem {
        /**
         * Position of the child when buildViews ran; it is also the key in the selected map.
         */
        public final int index;
        public final View view;
        public boolean selected;

        FlowItem(int index, View view) {
            this.index = index;
            this.view = view;
        }
    }

    /**
     * Keyed by child index. The listener gets this same live map, not a copy, on every tap, so its
     * contents keep changing as later taps arrive.
     */
    private final ArrayMap<Integer, FlowItem> selectedItems = new ArrayMap<Integer, FlowItem>();
    private OnItemsChangedListener listener;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnItemsChangedListener listener) {
        this.listener = listener;
    }

    /** Makes every child a filter item, none selected. */
    public void buildViews() {
        // Calling buildViews again drops earlier selections. The new FlowItems start unselected,
        // and each child's click listener is replaced.
        selectedItems.clear();
        for (int i = 0; i < getChildCount(); i++) {
            final FlowItem item = new FlowItem(i, getChildAt(i));
            item.view.setSelected(false);
            item.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.selected = !item.selected;
                    v.setSelected(item.selected);
                    if (item.selected) {
                        selectedItems.put(item.index, item);
                    } else {
                        selectedItems.remove(item.index);
                    }
                    if (listener != null) {
                        listener.onItemsChanged(selectedItems);
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Wraps only when the row already holds a child (x > 0), so a child wider than
            // maxWidth gets a row of its own rather than leaving an empty row. Example: maxWidth
            // 300 and widths 120, 120, 120. The third child sees 240 + 120 > 300 and starts row
            // two, so width is 240. With an UNSPECIFIED width spec, every child stays on one row.
            if (bounded && x > 0 && x + w > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // Adds the last row, which the loop never closes; with no visible children the height
        // stays 0.
        height += rowHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Uses the same wrap rule as onMeasure, but against the final width, so the rows match
            // the measured ones when that width equals the measured maxWidth.
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
