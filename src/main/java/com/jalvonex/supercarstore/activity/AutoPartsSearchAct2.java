package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.GoodsSearchFragment2;

/**
 * Searches parts by keyword or scanned code.
 */
public class AutoPartsSearchAct2 extends TitleWithLeftIconFragAct {
	private GoodsSearchFragment2 contentFragment = new GoodsSearchFragment2();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "配件搜索";
	}
}
