package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CategoryListFragment;

/**
 * The store's goods categories.
 */
public class GoodsCategoryListAct extends TitleWithLeftIconFragAct {
	private CategoryListFragment contentFragment = new CategoryListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "商品分类";
	}
}
