/*
 * Stand-in for SmartRefreshLayout's RefreshLayout interface: what a listener gets back, with the
 * members the app calls on the layout: setEnableRefresh(bool) enables pull-down refresh,
 * setEnableLoadMore(bool) enables pull-up load-more, finishLoadMore() finishes a load-more,
 * finishRefresh() finishes a refresh.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    RefreshLayout setEnableRefresh(boolean enableRefresh);

    RefreshLayout setEnableLoadMore(boolean enableLoadMore);

    RefreshLayout finishLoadMore();

    RefreshLayout finishRefresh();
}
