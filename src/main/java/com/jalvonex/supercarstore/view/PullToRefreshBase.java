/*
 * Turns a drag past the edge of a scrolling child into a refresh gesture. The child sits in a
 * wrapper inside a LinearLayout between two LoadingLayouts. Negative margins on that container
 * push the loading layouts outside the visible area, and scrolling this whole layout through
 * setHeaderScroll brings one of them into view. The touch methods decide when a drag starts, and
 * pullEvent turns finger travel into scroll and into PULL_TO_REFRESH or RELEASE_TO_REFRESH.
 * Releasing then moves to REFRESHING, which calls the listener. setState is the one place that
 * changes the state, and onRefreshComplete leads back to RESET and a scroll to 0.
 */
package com.jalvonex.supercarstore.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;

import app.ui.widget.OverScrollHelper;

/**
 * A layout that holds a scrolling view between a header and a footer LoadingLayout. Pulling the
 * view past its start (or end) edge drags the header (or footer) in; releasing it beyond the
 * loading layout's size starts a refresh and calls the listener, and onRefreshComplete scrolls it
 * back. The layout is padded by minus the loading layouts' height so that they sit outside the
 * visible area until the layout is scrolled.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /** Pull distance is divided by this, so the header follows the finger at half speed. */
    private static final float DEFAULT_FRICTION = 2.0f;
    /**
     * Length in milliseconds of each smoothScrollTo animation.
     */
    private static final int SCROLL_DURATION = 200;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /**
         * MANUAL_REFRESH_ONLY refreshes only through code; neither it nor DISABLED lets a drag
         * start.
         */
        public boolean permitsPullToRefresh() {
            return this != DISABLED && this != MANUAL_REFRESH_ONLY;
        }

        public boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        /**
         * OVERSCROLLING has no case in setState, which then only stores it.
         */
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    /** Called when a pull from either edge is released into a refresh. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Told which edge was pulled. A pull from the start calls onPullDownToRefresh, one from the
     * end onPullUpToRefresh; unless overridden those fall through to onLoadMore and onRefresh.
     */
    public interface OnRefreshListener2<V extends View> {
        default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
            onRefresh(refreshView);
        }

        default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
            onLoadMore(refreshView);
        }

        default void onLoadMore(PullToRefreshBase<V> refreshView) {
            onRefresh(refreshView);
        }

        default void onRefresh(PullToRefreshBase<V> refreshView) {
        }
    }

    protected T refreshableView;
    private final LinearLayout container;
    private FrameLayout refreshableViewWrapper;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;

    private Mode mode = Mode.PULL_FROM_START;
    /** The edge being pulled: mode itself, or for BOTH the edge of the current pull. */
    private Mode currentMode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private final int touchSlop;
    private float friction = DEFAULT_FRICTION;
    /**
     * Positions along the scroll axis: Y when vertical, X when horizontal. lastOtherMotion is the
     * cross axis, used only to tell a pull from a sideways swipe.
     */
    private float initialMotion, lastMotion, lastOtherMotion;
    private boolean isBeingDragged;
    private boolean scrollingWhileRefreshingEnabled;
    private boolean overScrollEnabled = true;
    private boolean layoutVisibilityChangesEnabled = true;
    private boolean showLastUpdated;
    /**
     * Kept so that a new smooth scroll can cancel the one still running.
     */
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum finger travel in pixels before a move counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
            // The integer indexes Mode by declaration order, so 1 is PULL_FROM_START, the same as
            // the field's default.
            mode = Mode.values()[a.getInteger(R.styleable.PullToRefresh_ptrMode, 1)];
        }
        friction = a.getFloat(R.styleable.PullToRefresh_ptrFriction, DEFAULT_FRICTION);
        overScrollEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrOverScroll, true);
        scrollingWhileRefreshingEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, false);
        showLastUpdated = a.getBoolean(R.styleable.PullToRefresh_ptrShowLastUpdated, false);

        // The child is created before the loading layouts and container, so subclasses can reach
        // it in handleStyledAttributes.
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (a.hasValue(R.styleable.PullToRefresh_ptrRefreshableViewBackground)) {
            refreshableView.setBackground(a.getDrawable(R.styleable.PullToRefresh_ptrRefreshableViewBackground));
        }
        // Header and footer read the same TypedArray, so shared attributes apply to both, while
        // labels and drawables are picked per edge by the mode passed in.
        headerLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
        footerLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);
        container = new LinearLayout(context);
        container.setOrientation(getOrientation() == Orientation.HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        container.addView(headerLayout, loadingLayoutParams());
        container.addView(refreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(footerLayout, loadingLayoutParams());
        addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        handleStyledAttributes(a);
        // Recycled only after both loading layouts and handleStyledAttributes have read it.
        a.recycle();
        // Runs before the layout has a size, so updatePadding sees a maximum pull of 0; the real
        // sizes and margins come from onSizeChanged.
        setMode(mode);
    }

    private LinearLayout.LayoutParams loadingLayoutParams() {
        return getOrientation() == Orientation.HORIZONTAL
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public abstract Orientation getOrientation();

    /** True when the view shows its first item, so a pull from the start may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last item, so a pull from the end may begin. */
    protected abstract boolean isReadyForPullEnd();

    /** Subclasses read their own attributes here; the refreshable view exists by then. */
    protected void handleStyledAttributes(TypedArray a) {
    }

    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        LoadingLayout layout = new RotateLoadingLayout(context, mode, getOrientation(), attrs);
        // Starts INVISIBLE; setHeaderScroll shows it only while scrolled towards its side.
        layout.setVisibility(View.INVISIBLE);
        return layout;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    protected final LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    protected final int getHeaderSize() {
        return headerLayout.getContentSize();
    }

    protected final int getFooterSize() {
        return footerLayout.getContentSize();
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
        // For BOTH, checkStartDrag picks the edge on each drag; until then the header counts as
        // current.
        currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
        updatePadding();
    }

    public final State getState() {
        return state;
    }

    public final Orientation getScrollDirection() {
        return getOrientation();
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING || state == State.MANUAL_REFRESHING;
    }

    public final boolean isOverScrollEnabled() {
        // Needs both this layout's flag and OverScrollHelper's answer for the child.
        return overScrollEnabled && OverScrollHelper.isOverScrollEnabled(refreshableView);
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Only one listener type is kept at a time; setting one clears the other.
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Ends a refresh: the loading layouts reset and the view scrolls back. */
    public final void onRefreshComplete() {
        // Outside a refresh this does nothing, so it leaves a pull in progress alone.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    protected void setShowLastUpdated(boolean show) {
        showLastUpdated = show;
    }

    /** Stops setHeaderScroll from showing and hiding the loading layouts until the next reset. */
    protected final void disableLoadingLayoutVisibilityChanges() {
        layoutVisibilityChangesEnabled = false;
    }

    protected boolean isReadyForRefresh() {
        // True when the mode allows dragging and the child sits at either edge; onTouchEvent uses
        // it to decide whether to claim a down event.
        return mode.permitsPullToRefresh() && (isReadyForPullStart() || isReadyForPullEnd());
    }

    public final void setState(State state) {
        setState(state, true);
    }

    final void setState(State newState, boolean doScroll) {
        // The state is stored before the callbacks run, so loading layouts and listeners already
        // see the new value through getState.
        state = newState;
        switch (newState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                currentLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                currentLayout().releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                onRefreshing(doScroll);
                break;
            default:
                break;
        }
        // Only REFRESHING calls the listener; MANUAL_REFRESHING shows the refresh without a
        // callback.
        if (newState == State.REFRESHING) {
            callRefreshListener();
        }
    }

    private LoadingLayout currentLayout() {
        return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    /**
     * OnRefreshListener is used when set. Otherwise OnRefreshListener2 is told which edge was
     * pulled, through currentMode.
     */
    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /** Shows the loading layout of the pulled edge as refreshing and scrolls it fully in. */
    protected void onRefreshing(boolean doScroll) {
        // The start layout shows refreshing when the mode allows pulling from the start, and the
        // end layout when it allows pulling from the end or is MANUAL_REFRESH_ONLY; with BOTH,
        // both show it.
        if (mode.permitsPullFromStart()) {
            headerLayout.refreshing();
        }
        if (mode.permitsPullFromEnd() || mode == Mode.MANUAL_REFRESH_ONLY) {
            footerLayout.refreshing();
        }
        if (doScroll) {
            // A negative value shows the header and a positive one the footer. The target is the
            // full content size, so for example a 120 px header scrolls to -120.
            smoothScrollTo(currentMode == Mode.PULL_FROM_END || mode == Mode.MANUAL_REFRESH_ONLY ? getFooterSize() : -getHeaderSize());
        }
    }

    /** Back to rest: labels reset, the last-updated time noted, the view scrolled back to 0. */
    protected void onReset() {
        isBeingDragged = false;
        // Re-enabled here, so each new pull may show and hide the loading layouts again.
        layoutVisibilityChangesEnabled = true;
        if (showLastUpdated) {
            // The same timestamp, in year-month-day hour:minute form, goes to both layouts.
            String label = getContext().getString(R.string.ptr_last_updated,
                    DateFormat.format("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
            headerLayout.setLastUpdatedLabel(label);
            footerLayout.setLastUpdatedLabel(label);
        }
        headerLayout.reset();
        footerLayout.reset();
        smoothScrollTo(0);
    }

    /**
     * Scrolls the layout so that a negative value shows that much of the header and a positive
     * one that much of the footer.
     */
    public final void setHeaderScroll(int value) {
        int max = maximumPullScroll();
        if (max > 0) {
            // Clamps the value to plus or minus maximumPullScroll, the size of the hidden area set
            // up by updatePadding. Example: a 1200 px tall layout with friction 2 gives 600. This
            // is skipped while the size is still 0.
            value = Math.max(-max, Math.min(max, value));
        }
        if (layoutVisibilityChangesEnabled) {
            // Only the layout on the side being shown is VISIBLE; at 0 both are INVISIBLE.
            headerLayout.setVisibility(value < 0 ? View.VISIBLE : View.INVISIBLE);
            footerLayout.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (getOrientation() == Orientation.HORIZONTAL) {
            // Scrolls this whole FrameLayout, so the container moves with both loading layouts and
            // the child.
            scrollTo(value, 0);
        } else {
            scrollTo(0, value);
        }
    }

    protected final void smoothScrollTo(int value) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        int from = getOrientation() == Orientation.HORIZONTAL ? getScrollX() : getScrollY();
        // No animation is needed, but setHeaderScroll still runs so that the visibility matches
        // the value.
        if (from == value) {
            setHeaderScroll(value);
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(from, value);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    private int maximumPullScroll() {
        int size = getOrientation() == Orientation.HORIZONTAL ? getWidth() : getHeight();
        // Size divided by friction, rounded; this is 0 before the first layout.
        return Math.round(size / friction);
    }

    /**
     * Hides the loading layouts behind negative margins of the container, each as tall as the longest
     * pull (a FrameLayout lays its children out from a padding of at least 0, so negative padding
     * would leave the header showing above the list).
     */
    private void updatePadding() {
        int max = maximumPullScroll();
        boolean horizontal = getOrientation() == Orientation.HORIZONTAL;
        // Each loading layout is as long as the longest pull, so scrolling up to the clamp never
        // shows past it, and its content keeps to the edge next to the child.
        for (LoadingLayout layout : new LoadingLayout[]{headerLayout, footerLayout}) {
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            if (horizontal) {
                lp.width = max;
            } else {
                lp.height = max;
            }
            layout.setLayoutParams(lp);
        }
        // The cast holds because the container was added to this FrameLayout with a width and
        // height, which gives it FrameLayout.LayoutParams.
        FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (horizontal) {
            clp.setMargins(-max, 0, -max, 0);
        } else {
            clp.setMargins(0, -max, 0, -max);
        }
        container.setLayoutParams(clp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pins the wrapper to this layout's own length. With MATCH_PARENT it would follow the
        // container, which the negative margins make longer.
        ViewGroup.LayoutParams lp = refreshableViewWrapper.getLayoutParams();
        if (getOrientation() == Orientation.HORIZONTAL) {
            lp.width = w;
        } else {
            lp.height = h;
        }
        // Posted, so the margin and size changes and the new layout request happen after the
        // layout pass that reported the size change.
        post(new Runnable() {
            @Override
            public void run() {
                updatePadding();
                refreshableViewWrapper.requestLayout();
            }
        });
    }

    private float motionOf(MotionEvent ev) {
        return getOrientation() == Orientation.HORIZONTAL ? ev.getX() : ev.getY();
    }

    private float otherMotionOf(MotionEvent ev) {
        return getOrientation() == Orientation.HORIZONTAL ? ev.getY() : ev.getX();
    }

    private boolean canPull() {
        // During a refresh, drags are ignored unless scrolling while refreshing is enabled.
        return mode.permitsPullToRefresh() && (scrollingWhileRefreshingEnabled || !isRefreshing());
    }

    /** Starts a drag once the move passes the touch slop towards an edge that may be pulled. */
    private void checkStartDrag(MotionEvent ev) {
        // diff > 0 means the finger moved down (or right), the direction that pulls the start edge
        // in.
        float diff = motionOf(ev) - lastMotion;
        float otherDiff = otherMotionOf(ev) - lastOtherMotion;
        // The move must pass the slop and run mostly along the scroll axis, so a sideways swipe is
        // left to the child.
        if (Math.abs(diff) > touchSlop && Math.abs(diff) > Math.abs(otherDiff)) {
            if (diff > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                currentMode = Mode.PULL_FROM_START;
            } else if (diff < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                currentMode = Mode.PULL_FROM_END;
            } else {
                // Wrong direction, or the child is not at that edge. The layout stays undragged
                // and lastMotion keeps the down point, so later moves are still measured from it.
                return;
            }
            // Travel is counted from here on, so the slop already covered does not add to the
            // pull.
            lastMotion = motionOf(ev);
            lastOtherMotion = otherMotionOf(ev);
            isBeingDragged = true;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        int action = ev.getActionMasked();
        // The gesture ended before a drag began, so there is nothing to take over.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // Records the down point and clears any earlier drag flag.
            initialMotion = lastMotion = motionOf(ev);
            lastOtherMotion = otherMotionOf(ev);
            isBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !isBeingDragged) {
            checkStartDrag(ev);
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            // Consumes the events while a refresh is running and declines them otherwise.
            return isRefreshing();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the gesture only when the child is at an edge, so the following moves
                // arrive here.
                if (isReadyForRefresh()) {
                    initialMotion = lastMotion = motionOf(ev);
                    lastOtherMotion = otherMotionOf(ev);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    checkStartDrag(ev);
                    if (isBeingDragged) {
                        // The drag starts at the move that passed the slop, as when intercepted.
                        initialMotion = lastMotion;
                    }
                    return isBeingDragged;
                }
                lastMotion = motionOf(ev);
                pullEvent();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isBeingDragged) {
                    return false;
                }
                isBeingDragged = false;
                // A release past the threshold starts a refresh only if some listener is set;
                // otherwise the pull springs back through RESET.
                if (state == State.RELEASE_TO_REFRESH && (onRefreshListener != null || onRefreshListener2 != null)) {
                    setState(State.REFRESHING, true);
                } else if (isRefreshing()) {
                    // A drag made during a refresh scrolls back to 0 without changing the state.
                    smoothScrollTo(0);
                } else {
                    setState(State.RESET);
                }
                return true;
            default:
                return false;
        }
    }

    /** Follows the finger: scrolls the loading layout in and flips between pull and release. */
    private void pullEvent() {
        int newScroll;
        int itemSize;
        if (currentMode == Mode.PULL_FROM_END) {
            // Footer: only upward (or leftward) travel counts, giving a positive scroll. Both
            // branches divide by friction.
            newScroll = Math.round(Math.max(initialMotion - lastMotion, 0) / friction);
            itemSize = getFooterSize();
        } else {
            // Header: only downward travel counts, giving a negative scroll. Example with friction
            // 2: down at 100 and the finger at 300 give min(-200, 0) / 2 = -100, so 100 px of
            // header shows.
            newScroll = Math.round(Math.min(initialMotion - lastMotion, 0) / friction);
            itemSize = getHeaderSize();
        }
        setHeaderScroll(newScroll);
        // During a refresh the drag only scrolls; labels and state stay as they are.
        if (newScroll != 0 && !isRefreshing()) {
            LoadingLayout layout = currentLayout();
            if (itemSize > 0) {
                // Skipped while the content size is 0, which would divide by zero.
                layout.onPull(Math.abs(newScroll) / (float) itemSize);
            }
            // Past the content size the state becomes RELEASE_TO_REFRESH, otherwise
            // PULL_TO_REFRESH, and setState runs only on a change. Example: a 120 px header at
            // scroll -100 gives a scale of 0.83 and PULL_TO_REFRESH, while -130 gives
            // RELEASE_TO_REFRESH.
            if (Math.abs(newScroll) > itemSize) {
                if (state != State.RELEASE_TO_REFRESH) {
                    setState(State.RELEASE_TO_REFRESH);
                }
            } else if (state != State.PULL_TO_REFRESH) {
                setState(State.PULL_TO_REFRESH);
            }
        }
    }

}
