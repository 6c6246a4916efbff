/*
 * Hosts the catalogue search list under the 配件搜索 title; the shared base activity supplies the
 * left-icon title bar and content frame.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.SearchListFragment;

/**
 * Searches the parts catalogue.
 */
public class AutoPartsSearchAct extends TitleWithLeftIconFragAct {
	private SearchListFragment contentFragment = new SearchListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "配件搜索";
	}
}
