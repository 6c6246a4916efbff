package com.jalvonex.supercarstore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.ui.widget.OverScrollHelper;
import app.ui.widget.ViewClickListener;

/**
 * Wraps a ListView. When the loading views are enabled, the list carries its own header and footer
 * loading layouts, so a refresh can show inside the list content instead of only in the outer
 * layout.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private LoadingLayout headerLoadingView;
    private LoadingLayout footerLoadingView;
    private FrameLayout footerContainer;

    private boolean loadingViewsEnabled;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRefreshing(final boolean doScroll) {
        /**
         * If we're not showing the Refreshing view, or the list is empty, the
         * the header/footer views won't show so we use the normal method.
         */
        ListAdapter adapter = refreshableView.getAdapter();
        // Falls back to the base behaviour when the in-list views are disabled, the view is not
        // ready, or there is no data, because the list's header and footer only show among rows.
        if (!loadingViewsEnabled || !isReadyForRefresh() || adapter == null ||
                adapter.isEmpty()) {
            super.onRefreshing(doScroll);
            return;
        }

        // Passes false so the base class does not scroll. Any scroll is done below, once the
        // in-list loading view is visible.
        super.onRefreshing(false);

        final LoadingLayout origLoadingView, listViewLoadingView, oppositeListViewLoadingView;
        final int selection, scrollToY;

        switch (getMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                origLoadingView = getFooterLayout();
                listViewLoadingView = footerLoadingView;
                oppositeListViewLoadingView = headerLoadingView;
                // getCount includes header and footer views, so this is the last position, which
                // is the footer frame.
                selection = refreshableView.getCount() - 1;
                // Pulling from the end offsets the outer scroll by the footer height. For example,
                // scrollY 0 with a 120 px footer gives -120.
                scrollToY = getScrollY() - getFooterSize();
                break;
            case PULL_FROM_START:
            default:
                origLoadingView = getHeaderLayout();
                listViewLoadingView = headerLoadingView;
                oppositeListViewLoadingView = footerLoadingView;
                selection = 0;
                // Pulling from the start offsets by the header height. For example, scrollY 0 with
                // a 120 px header gives 120.
                scrollToY = getScrollY() + getHeaderSize();
                break;
        }

        // Hide our original Loading View
        origLoadingView.reset();
        // The outer layout is emptied while the in-list view animates. onReset restores it with
        // showInvisibleViews.
        origLoadingView.hideAllViews();

        // Make sure the opposite is not visible
        oppositeListViewLoadingView.setVisibility(View.GONE);

        // Finally make the list view header/footer visible, and refresh it
        listViewLoadingView.setVisibility(View.VISIBLE);
        listViewLoadingView.refreshing();

        // Order matters: visibility changes are disabled before the jump, the list is moved to the
        // edge, and then the outer scroll animates back to 0.
        if (doScroll) {
            // We need to disable the automatic visibility changes for now
            disableLoadingLayoutVisibilityChanges();

            // We scroll slightly so that the ListView's header/footer is at the
            // same Y position as our normal header/footer
            setHeaderScroll(scrollToY);

            // Make sure the ListView is scrolled to show the loading
            // header/footer
            refreshableView.setSelection(selection);

            // Smooth scroll as normal
            smoothScrollTo(0);
        }
    }

    @Override
    protected void onReset() {
        /**
         * If the extras are not enabled, just call up to super and return.
         */
        if (!loadingViewsEnabled) {
            super.onReset();
            return;
        }

        final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
        final int scrollToHeight, selection;
        final boolean scrollLvToEdge;

        switch (getMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = footerLoadingView;
                selection = refreshableView.getCount() - 1;
                scrollToHeight = getFooterSize();
                // True when the list is at or within one row of the end. For example, count 20
                // gives selection 19, and a last visible position of 18 or 19 qualifies.
                scrollLvToEdge = Math.abs(refreshableView.getLastVisiblePosition() - selection) <= 1;
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = headerLoadingView;
                scrollToHeight = -getHeaderSize();
                selection = 0;
                // Same rule at the top: the first visible position must be 0 or 1.
                scrollLvToEdge = Math.abs(refreshableView.getFirstVisiblePosition() - selection) <= 1;
                break;
        }

        if (listViewLoadingLayout.getVisibility() == View.VISIBLE) {
            // Set our Original View to Visible
            originalLoadingLayout.showInvisibleViews();

            // Hide the ListView Header/Footer
            listViewLoadingLayout.setVisibility(View.GONE);

            /**
             * Scroll so the View is at the same Y as the ListView
             * header/footer, but only scroll if: we've pulled to refresh, it's
             * positioned correctly
             */
            if (scrollLvToEdge && getState() != State.MANUAL_REFRESHING) {
                refreshableView.setSelection(selection);
                setHeaderScroll(scrollToHeight);
            }
        }

        // Finally, call up to super
        super.onReset();
    }

    public void addListHeader(View headerView) {
        if (refreshableView != null) {
            refreshableView.addHeaderView(headerView);
        }

    }

    public void addListHeaderWithData(View headerView, Object item, boolean isSelectable) {
        if (refreshableView != null) {
            refreshableView.addHeaderView(headerView, item, isSelectable);
        }

    }

    /**
     * Returns null unless the loading views were enabled, because footerContainer is only created
     * in handleStyledAttributes.
     */
    static FrameLayout getFooterContainer(PullToRefreshListView view) {
        return view.footerContainer;
    }

    /**
     * Picks OverScrollListView on API 9 and later, where overScrollBy exists. Otherwise it uses
     * the plain FooterListView.
     */
    protected ListView createListView(Context context, AttributeSet attrs) {
        final ListView lv;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            lv = new OverScrollListView(context, attrs);
        } else {
            lv = new FooterListView(context, attrs);
        }
        return lv;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        final ListView lv = createListView(context, attrs);

        // Gives the list the platform's standard list id.
        lv.setId(android.R.id.list);
        return lv;
    }

    @Override
    public final Orientation getOrientation() {
        return Orientation.VERTICAL;
    }

    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);

        // Whether the ListView's own header/footer loading views are used
        loadingViewsEnabled = a.getBoolean(11, true);

        // Only add the Header/Footer Loading Views if the Extras are enabled
        if (loadingViewsEnabled) {
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL);

            // Create Loading Views ready for use later
            FrameLayout frame = new FrameLayout(getContext());
            headerLoadingView = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
            headerLoadingView.setVisibility(View.GONE);
            frame.addView(headerLoadingView, lp);
            // The header frame is added here, before any adapter, and is not selectable. The
            // footer frame is only attached later, in FooterListView.setAdapter.
            refreshableView.addHeaderView(frame, null, false);

            footerContainer = new FrameLayout(this.getContext());
            footerLoadingView = createLoadingLayout(getContext(), Mode.PULL_FROM_END, a);
            footerLoadingView.setVisibility(View.GONE);
            footerContainer.addView(footerLoadingView, lp);

            // Shows the last-updated text by default, unless the attribute was given explicitly.
            if (!a.hasValue(16)) {
                // Set Show Last Updated to true, if not explicitly set
                setShowLastUpdated(true);
            }
        }
    }

    @TargetApi(9)
    final class OverScrollListView extends FooterListView {

        public OverScrollListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                    scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);

            // Does all of the hard work...
            OverScrollHelper.applyOverScrollNoDelta(PullToRefreshListView.this, deltaX,
                    scrollX, deltaY, scrollY, isTouchEvent);

            return returnValue;
        }
    }

    /**
     * ListView that attaches the shared footer frame on the first setAdapter and routes empty
     * views to the outer widget.
     */
    protected class FooterListView extends ListView implements ViewClickListener {
        private boolean footerAdded = false;

        public FooterListView(Context context, AttributeSet attrs) {
            super(context, attrs);

        }

        @Override
        public void onViewClicked(View v) {
            // Calls ListView's own setEmptyView, bypassing the override below that redirects to
            // the outer widget.
            super.setEmptyView(v);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // An IndexOutOfBoundsException during drawing is logged, and the rest of that frame's
            // child drawing is dropped.
            try {
                super.dispatchDraw(canvas);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // If dispatch throws IndexOutOfBoundsException, the event is logged and reported as
            // not consumed.
            try {
                return super.dispatchTouchEvent(ev);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Empty views set on the list are managed by the outer PullToRefreshListView, not the
            // ListView itself.
            PullToRefreshListView.this.setEmptyViewInternal(emptyView);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // footerAdded keeps the footer frame from being added twice when the adapter is
            // replaced.
            if (null != getFooterContainer(PullToRefreshListView.this) && !footerAdded) {
                // Add the footer frame only once, when an adapter is first set
                addFooterView(getFooterContainer(PullToRefreshListView.this), null, false);
                footerAdded = true;
            }

            super.setAdapter(adapter);
        }
    }
}
