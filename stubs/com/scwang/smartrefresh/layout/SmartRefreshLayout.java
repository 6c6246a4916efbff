/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout.SmartRefreshLayout, not served
 * here) with the members the app calls: setEnableRefresh(bool) / setEnableLoadMore(bool) enable
 * pull-down refresh / pull-up load-more, setOnLoadMoreListener sets the load-more listener,
 * setOnRefreshListener the refresh listener, finishLoadMore() finishes a load-more and
 * finishRefresh() a refresh. A plain layout around one content view: a drag down
 * while the content is at its top, or up while it is at its end, that passes the trigger distance
 * calls the listener once, and no other pull starts until the matching finish call.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private OnLoadMoreListener loadMoreListener;
    private OnRefreshListener refreshListener;

    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private int pull = NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enableRefresh) {
        refreshEnabled = enableRefresh;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enableLoadMore) {
        loadMoreEnabled = enableLoadMore;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loadingMore = false;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Which pull a drag of dy (positive: down) may start, given the enabled flags and the content. */
    private int pullFor(float dy) {
        if (refreshing || loadingMore || Math.abs(dy) <= touchSlop) return NONE;
        View content = content();
        if (dy > 0 && refreshEnabled && (content == null || !content.canScrollVertically(-1))) return PULL_DOWN;
        if (dy < 0 && loadMoreEnabled && (content == null || !content.canScrollVertically(1))) return PULL_UP;
        return NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                pull = pullFor(ev.getY() - downY);
                break;
            default:
                break;
        }
        return pull != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == NONE) pull = pullFor(dy);
                moveContent(pull == NONE ? 0 : dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
                moveContent(0);
                if (pull == PULL_DOWN && dy >= triggerDistance) {
                    refreshing = true;
                    if (refreshListener != null) refreshListener.onRefresh(this);
                } else if (pull == PULL_UP && -dy >= triggerDistance) {
                    loadingMore = true;
                    if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
                }
                pull = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                moveContent(0);
                pull = NONE;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveContent(float offset) {
        View content = content();
        if (content != null) content.setTranslationY(offset);
    }
}
