/*
 * Supplies CloudCategoryFragment and a fixed add-category title to the base activity and adds no
 * behaviour of its own.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CloudCategoryFragment;

public class AddCloudGoodsCategoryAct extends TitleWithLeftIconFragAct {
	private CloudCategoryFragment fragment = new CloudCategoryFragment();

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getTitleName() {
		return "新增分类";
	}

}
