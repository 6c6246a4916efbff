/*
 * Stand-in for SmartRefreshLayout's load-more listener:
 * onLoadMore(layout) runs when the user pulls up past the end of the content.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

    void onLoadMore(RefreshLayout refreshLayout);
}
