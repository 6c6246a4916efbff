/*
 * Inflates a layout that holds a pull-to-refresh list and looks that list up in initView.
 * setListener, init and onClick have empty bodies, so no data loading, listeners or click handling
 * run here.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

public class PullRefreshListFragment extends BaseProgressFragment implements View.OnClickListener {
	public static final String TAG = PullRefreshListFragment.class.getSimpleName();
	
	//注释:00 成员变量
	private Activity activity;
	private PullToRefreshListView refreshListView;
	//注释:20 重构父类函数
	@Override
	protected int getContentView() {
		return R.layout.fragment_pull_refresh_list;
	}
	//注释:30 初始化
	@Override
	protected void initView(View parentView) {
		activity = getActivity();
		findViews(parentView);
		setListener();
		init();
	}
	private void init(){
	}
	//注释:40 内部方法
	private void findViews(View parentView){
		// The view under list_view is cast to PullToRefreshListView, so the layout's list_view
		// must be of that type.
		refreshListView = (PullToRefreshListView)parentView.findViewById(R.id.list_view);
	}
	@Override
	public void onClick(View v) {
	}
	/**注册监听*/
	private void setListener(){
	}
}
