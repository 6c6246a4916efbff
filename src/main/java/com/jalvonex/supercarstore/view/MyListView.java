/*
 * ListView that measures to the full height of all its rows. It also tracks whether a measure pass
 * has happened without a layout after it.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

    /**
     * True from the start of onMeasure until the next onLayout; isMeasuring exposes it.
     */
    private boolean measuring;

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isMeasuring() {
        return measuring;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        measuring = false;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The oversized AT_MOST height lets the list count every row, and the value still fits the
        // measure spec's size bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // Set before the superclass measures, so code called during that measurement already sees
        // it as true.
        measuring = true;
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
