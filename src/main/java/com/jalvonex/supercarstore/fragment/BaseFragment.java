/*
 * Base fragment that inflates its layout once and caches it in rootView, so getContentView and
 * initView run only once per instance even when the view is recreated. onDestroyView detaches the
 * cached tree, and onDestroy unregisters from EventHub.
 */
package com.jalvonex.supercarstore.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import event.EventHub;

/**
 * BaseFragment中定义了
 * 
 * 1、定义了rootView，rootView代表着当前Fragment对应着的布局对象。
 * 2、在onCreateView()方法中判断当前View是否为null，来确定是否需要重新inflate布局或者初始化控件。
 *
 */
public abstract class BaseFragment extends BaseProgressFragment implements EventHub.EventSubscriber {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(getContentView(), container, false);
			initBaseView(rootView);
			initView(rootView);
		}
		return rootView;
	}

	protected void initBaseView(View rootView){}
	
	protected abstract int getContentView();

	protected abstract void initView(View rootView);

	@Override
	public void onDestroy() {
		EventHub.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view that still has a parent cannot be added to another container, so the cached root
		// is detached here for the next onCreateView to return it again.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
	}

}
