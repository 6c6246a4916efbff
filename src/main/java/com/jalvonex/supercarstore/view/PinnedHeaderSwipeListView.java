/*
 * Extends a swipe list with three overlays that are measured, laid out and drawn by hand over the
 * rows rather than added as children: a pinned section header, an index bar on the right edge, and
 * a section bubble beside the bar. The adapter must be a PinnedHeaderAdapter, which reports for
 * each position whether the header is gone, shown or pushed up. Every touch goes to the index bar
 * first, and the bubble is shown while the bar consumes events. onProgressChanged moves the
 * bubble, sets its letter and jumps the list to the chosen position.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.ui.widget.PinnedHeaderAdapter;
import app.ui.widget.ScrollProgressListener;
import com.jalvonex.supercarstore.view.widget.IPinnedHeader;
import com.jalvonex.supercarstore.view.widget.IndexBarView;

public class PinnedHeaderSwipeListView extends SwipeListView implements ScrollProgressListener {
    /**
     * States returned by getPinnedHeaderState; other values leave visibility as it was but still
     * reach the listener.
     */
    private static final int PINNED_HEADER_GONE = 0;
    private static final int PINNED_HEADER_VISIBLE = 1;
    private static final int PINNED_HEADER_PUSHED_UP = 2;

    Context context;
    View indexBar;
    IPinnedHeader pinnedHeaderAdapter;
    View pinnedHeader;
    int pinnedHeaderWidth;
    int pinnedHeaderHeight;
    int indexBarWidth;
    int indexBarHeight;
    int indexBarMargin;
    int sectionWidth;
    int sectionHeight;
    View sectionHeader;
    /**
     * Vertical centre of the section bubble in list coordinates, taken from the index bar's
     * progress.
     */
    float sectionOffset;
    boolean pinnedVisible = false;
    boolean sectionVisible = false;
    boolean indexBarVisible = true;
    PinnedHeaderSwipeListView.PinnedStateListener pinnedStateListener;

    private void setSectionVisible(Boolean sectionVisible) {
        if (sectionVisible) {
            this.sectionVisible = true;
        } else {
            this.sectionVisible = false;
        }
    }

    /**
     * The bubble moves to the new offset on the next layout, and setSelection scrolls the list to
     * the selected position.
     */
    @Override
    public void onProgressChanged(float progress, int selectedPosition, String letter) {
        sectionOffset = progress;
        if (sectionHeader instanceof TextView) {
            ((TextView) sectionHeader).setText(letter);
        }
        setSelection(selectedPosition);

    }

    /**
     * Overlays are drawn after the rows in this order, so the bubble sits above the index bar,
     * which sits above the pinned header.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader != null) {
            if (pinnedVisible) {
                long time = getDrawingTime();
                drawChild(canvas, pinnedHeader, time);
            }
        }
        if (indexBar != null && indexBarVisible) {
            long time = getDrawingTime();
            drawChild(canvas, indexBar, time);
        }
        if (sectionHeader != null && sectionVisible) {
            long time = getDrawingTime();
            drawChild(canvas, sectionHeader, time);
        }

    }

    /**
     * Once a header is set an adapter is required, since getPinnedHeaderState is called without a
     * null check. The listener hears every state, GONE included.
     */
    public void updatePinnedHeader(int position) {
        if (pinnedHeader == null) {
            return;
        }
        int state = pinnedHeaderAdapter.getPinnedHeaderState(position);
        switch (state) {
            case PINNED_HEADER_GONE:
                pinnedVisible = false;
                break;
            case PINNED_HEADER_VISIBLE:
                if (pinnedHeader.getTop() != 0) {
                    pinnedHeader.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
                }
                pinnedHeaderAdapter.configurePinnedHeader(pinnedHeader, position);
                pinnedVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP:
                // Slides the header up by how far the first row's bottom falls short of the
                // header's height. A height of 50 and a bottom of 30 give y = -20, a layout from
                // -20 to 30. This assumes at least one visible row.
                int bottom = getChildAt(0).getBottom();
                int headerHeight = pinnedHeader.getHeight();
                int y;
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                } else {
                    y = 0;
                }
                if (pinnedHeader.getTop() != y) {
                    pinnedHeader.layout(0, y, pinnedHeaderWidth, pinnedHeaderHeight + y);
                }
                pinnedHeaderAdapter.configurePinnedHeader(pinnedHeader, position);
                pinnedVisible = true;
                break;
        }
        if (pinnedStateListener != null) {
            pinnedStateListener.onPinnedStateChanged(position, state);
        }

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            // Each layout snaps the header back to the top before updatePinnedHeader places it for
            // the first visible position.
            pinnedHeader.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }
        if (indexBar != null && indexBarVisible) {
            // Pins the bar to the right edge, inset by indexBarMargin on every side but the left.
            // With a width of 1080, a margin of 10 and a bar width of 40, it spans 1030 to 1070.
            indexBar.layout(getMeasuredWidth() - indexBarMargin - indexBarWidth, indexBarMargin, getMeasuredWidth() - indexBarMargin, getMeasuredHeight() - indexBarMargin);
        }
        if (sectionHeader != null && sectionVisible) {
            // Places the bubble just left of the index bar, centred on sectionOffset: an offset of
            // 500 and a height of 100 give 450 to 550. This reads indexBar, so the bubble needs a
            // bar present.
            sectionHeader.layout(indexBar.getLeft() - sectionWidth, (int) sectionOffset - sectionHeight / 2, indexBar.getLeft(), (int) (sectionOffset - sectionHeight / 2) + sectionHeight);
        }
    }


    /**
     * Overlays are measured only while present and visible. The bubble starts hidden, so its size
     * stays 0 until a measure pass runs while it is shown.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeader.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeader.getMeasuredHeight();
        }
        if (indexBar != null && indexBarVisible) {
            measureChild(indexBar, widthMeasureSpec, heightMeasureSpec);
            indexBarWidth = indexBar.getMeasuredWidth();
            indexBarHeight = indexBar.getMeasuredHeight();
        }
        if (sectionHeader != null && sectionVisible) {
            measureChild(sectionHeader, widthMeasureSpec, heightMeasureSpec);
            sectionWidth = sectionHeader.getMeasuredWidth();
            sectionHeight = sectionHeader.getMeasuredHeight();
        }
    }


    /**
     * The index bar gets each event first, in list coordinates, and indexBar must be an
     * IndexBarView. If the bar handles the event, the bubble shows and the list does not scroll;
     * otherwise the bubble hides and the list handles it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (indexBar != null) {
            if (((IndexBarView) indexBar).onTouchEvent(ev)) {
                setSectionVisible(true);
                return true;
            }
        }
        setSectionVisible(false);
        return super.onTouchEvent(ev);
    }


    /**
     * The adapter must be a PinnedHeaderAdapter. The cast runs before super.setAdapter, so a wrong
     * adapter throws before the list takes it.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        this.pinnedHeaderAdapter = (PinnedHeaderAdapter) adapter;
        super.setAdapter(adapter);
    }


    public interface PinnedStateListener {
        void onPinnedStateChanged(int selected, int state);
    }

    public PinnedHeaderSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PinnedHeaderSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
}
