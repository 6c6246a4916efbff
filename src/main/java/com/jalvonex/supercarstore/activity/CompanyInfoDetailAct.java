package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CompanyInfoFragment;

/**
 * Shows the current store's information.
 */
public class CompanyInfoDetailAct extends TitleWithLeftIconFragAct {
	private CompanyInfoFragment contentFragment = new CompanyInfoFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "门店信息";
	}
}
