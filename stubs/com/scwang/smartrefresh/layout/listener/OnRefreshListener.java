/*
 * Stand-in for SmartRefreshLayout's refresh listener:
 * onRefresh(layout) runs when the user pulls down at the top of the content.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
