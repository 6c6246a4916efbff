package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.HomeCategoryFragment;

/**
 * The auto parts home (汽配, a workbench tile): parts search and the check-type sections, whose
 * cells open the parts list.
 */
public class HomeCategoryAct extends TitleWithLeftIconFragAct {
	private HomeCategoryFragment contentFragment = new HomeCategoryFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "汽配";
	}
}
