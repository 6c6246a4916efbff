/*
 * Hosts the keyword and code search fragment under the same 配件搜索 title as the catalogue search
 * screen, inside the shared left-icon title frame.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.AutoPartsSearchFragment;

/**
 * Searches parts by keyword or scanned code.
 */
public class AutoPartsSearchAct2 extends TitleWithLeftIconFragAct {
	private AutoPartsSearchFragment contentFragment = new AutoPartsSearchFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "配件搜索";
	}
}
