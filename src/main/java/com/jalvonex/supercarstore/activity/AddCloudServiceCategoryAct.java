/*
 * Supplies CloudServiceCategoryFragment and a fixed add-category title to the base activity, with
 * no behaviour of its own.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CloudServiceCategoryFragment;

/**
 * Same shape as the goods category screen, but hosts CloudServiceCategoryFragment.
 */
public class AddCloudServiceCategoryAct extends TitleWithLeftIconFragAct {
	private CloudServiceCategoryFragment fragment = new CloudServiceCategoryFragment();

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getTitleName() {
		return "新增分类";
	}
}
