package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CompanySelectFragment;

/**
 * Lists the stores the user manages; the list comes in the intent's SelectCompanyListResult.
 */
public class StoreListAct extends TitleWithLeftIconFragAct {
	private CompanySelectFragment companySelectFragment = new CompanySelectFragment();

	@Override
	protected Fragment getContentFragment() {
		return companySelectFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "管理门店";
	}
}
