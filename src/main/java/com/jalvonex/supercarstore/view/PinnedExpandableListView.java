/*
 * Extends an expandable list so that a caller-supplied header view is measured, laid out and drawn
 * by hand over the top rows, without ever being added as a child. The adapter set on the list must
 * also implement PinnedHeaderExpandableAdapter. On each layout, and on each scroll passed to
 * handleScroll, that adapter reports a state for the first visible group and child.
 * updatePinnedHeader turns that state into a position, an alpha and a visibility flag. While the
 * header is shown, touches inside its measured rectangle are consumed, and short taps go to the
 * header click listener.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class PinnedExpandableListView extends ExpandableListView {
    /**
     * Values the adapter's getHeaderState may return; any other value leaves the header as it was.
     */
    private static final int PINNED_HEADER_GONE = 0;
    private static final int PINNED_HEADER_VISIBLE = 1;
    private static final int PINNED_HEADER_PUSHED_UP = 2;
    private static final int ALPHA_MAX = 255;

    private View pinnedHeader;
    private PinnedHeaderExpandableAdapter pinnedAdapter;
    private int headerWidth;
    private int headerHeight;
    private boolean headerVisible;
    private AbsListView.OnScrollListener scrollListener;
    private View.OnClickListener headerClickListener;
    private OnGroupChangeListener groupListener;
    private int currentGroup;
    /**
     * Remembers the group of the first visible row and notifies groupListener only when that group
     * changes. currentGroup starts at 0, so scrolling that stays in group 0 never notifies, while
     * scrolling into group 3 and on within it notifies once.
     */
    private OnGroupChangeListener groupChangeHandler = new OnGroupChangeListener() {
        @Override
        public void onGroupChanged(int groupPosition) {
            if (currentGroup != groupPosition) {
                currentGroup = groupPosition;
                if (groupListener != null) {
                    groupListener.onGroupChanged(groupPosition);
                }
            }
        }
    };

    public PinnedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The header is measured with the list's specs, so it needs layout params, as from
     * inflate(layout, list, false).
     */
    public void setPinnedHeader(View header) {
        this.pinnedHeader = header;
        requestLayout();
    }

    public void setOnHeaderClickListener(View.OnClickListener listener) {
        this.headerClickListener = listener;
    }

    /**
     * Drawing the header after the rows puts it on top of them; it is drawn only while
     * updatePinnedHeader has left headerVisible set.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            long time = getDrawingTime();
            drawChild(canvas, pinnedHeader, time);
        }
    }

    /**
     * Takes the group and child of the first visible row (child is -1 when that row is a group
     * row) and asks the adapter how the header should look. It does nothing until both a header
     * and an adapter are present.
     */
    public void updatePinnedHeader(int groupPosition, int childPosition) {
        if (pinnedHeader == null || pinnedAdapter == null) {
            return;
        }
        int state = pinnedAdapter.getHeaderState(groupPosition, childPosition);
        switch (state) {
            case PINNED_HEADER_GONE:
                headerVisible = false;
                break;
            case PINNED_HEADER_VISIBLE:
                pinnedAdapter.configurePinnedHeader(pinnedHeader, groupPosition,
                        childPosition, ALPHA_MAX);
                // Lays the header out only when it is not already at the top, so steady scrolling
                // in the same state skips the layout.
                if (pinnedHeader.getTop() != 0) {
                    pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP:
                // The first row's bottom decides how far the header slides up. With a header
                // height of 60 and a bottom of 45, y is -15 and alpha is 255*45/60 = 191, so the
                // header moves up 15 pixels and fades. With no first row nothing changes, and the
                // header keeps its previous visibility.
                View firstView = getChildAt(0);
                if (firstView != null) {
                    int bottom = firstView.getBottom();
                    // This local shadows the measured field: the offset uses the header's current
                    // laid-out height, while the layout below uses the measured one.
                    int headerHeight = pinnedHeader.getHeight();
                    int y;
                    int alpha;
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                        alpha = ALPHA_MAX * (headerHeight + y) / headerHeight;
                    } else {
                        y = 0;
                        alpha = ALPHA_MAX;
                    }
                    pinnedAdapter.configurePinnedHeader(pinnedHeader, groupPosition,
                            childPosition, alpha);
                    if (pinnedHeader.getTop() != y) {
                        pinnedHeader.layout(0, y, headerWidth, this.headerHeight + y);
                    }
                    headerVisible = true;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Meant to be called from the list's scroll callback. It forwards to scrollListener, then
     * converts the flat first visible position into a group and child so the group handler and the
     * header follow the scroll.
     */
    public void handleScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        long value = getExpandableListPosition(firstVisibleItem);
        int groupPosition = ExpandableListView.getPackedPositionGroup(value);
        int childPosition = ExpandableListView.getPackedPositionChild(value);
        groupChangeHandler.onGroupChanged(groupPosition);
        updatePinnedHeader(groupPosition, childPosition);
    }

    /**
     * Only forwards the change; the header is not updated here.
     */
    public void handleScrollStateChanged(AbsListView view,
                                         int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Header state seen on the previous layout, -1 until the first one; used to snap the header
     * back to the top once per state change.
     */
    private int lastHeaderState = -1;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        long value = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = ExpandableListView.getPackedPositionGroup(value);
        int childPosition = ExpandableListView.getPackedPositionChild(value);
        if (pinnedAdapter == null) {
            return;
        }
        int state = pinnedAdapter.getHeaderState(groupPosition, childPosition);
        // When the state differs from the last layout, the header is reset to the top so
        // updatePinnedHeader starts from a known position; repeated layouts in the same state skip
        // this.
        if (pinnedHeader != null && pinnedAdapter != null && state != lastHeaderState) {
            lastHeaderState = state;
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);
        }
        updatePinnedHeader(groupPosition, childPosition);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            // The header is measured with the list's own specs, and the sizes saved here bound
            // both its layout and the touch area below.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }


    private float downX, downY;


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The hit area is the rectangle from the list's top-left corner to the measured header
        // size, even while the header is pushed up.
        if (headerVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    // Consuming a down event inside the header keeps the list from starting a
                    // scroll or row press under it.
                    if (downX <= headerWidth && downY <= headerHeight) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float up_x = ev.getX();
                    float up_y = ev.getY();
                    float offX = Math.abs(up_x - downX);
                    float offY = Math.abs(up_y - downY);
                    // A tap counts as a click when the finger lifts inside the header after moving
                    // at most 20 pixels on each axis. Down at (10,10) and up at (25,12) gives
                    // offsets 15 and 2, a click; up at (40,12) gives 30 and falls through to the
                    // list.
                    if (up_x <= headerWidth && up_y <= headerHeight && offX <= 20 && offY <= 20) {
                        if (headerClickListener != null) {
                            headerClickListener.onClick(pinnedHeader);
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }


    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast requires the adapter to implement PinnedHeaderExpandableAdapter, or it throws
        // after the list already holds the adapter. A null adapter passes the cast and leaves
        // header updates disabled.
        this.pinnedAdapter = (PinnedHeaderExpandableAdapter) adapter;
    }


    /**
     * configurePinnedHeader fills the header for a position and applies an alpha from 0 to 255;
     * getHeaderState returns one of the three state values above.
     */
    public interface PinnedHeaderExpandableAdapter {
        void configurePinnedHeader(View header, int groupPosition, int childPosition, int alpha);

        int getHeaderState(int groupPosition, int childPosition);
    }

    public interface OnGroupChangeListener {
        void onGroupChanged(int groupPosition);
    }
}
