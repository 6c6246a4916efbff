package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CloudCategoryFragment2;

/**
 * Same shape as the goods category screen, but hosts CloudCategoryFragment2.
 */
public class AddCloudServiceCategoryAct extends TitleWithLeftIconFragAct {
	private CloudCategoryFragment2 fragment = new CloudCategoryFragment2();

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getTitleName() {
		return "新增分类";
	}
}
