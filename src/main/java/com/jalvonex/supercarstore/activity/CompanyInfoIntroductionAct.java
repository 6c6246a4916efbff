/*
 * Hosts a WebPageFragment under the shared title bar with a fixed detail-introduction title. Apart
 * from base setup, initView only records the activity reference.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.WebPageFragment;

public class CompanyInfoIntroductionAct extends TitleWithLeftIconFragAct {

	private Activity activity;
	private static String introTitle = "详细介绍";
	private WebPageFragment introFragment = new WebPageFragment();

	@Override
	protected void initView() {
		super.initView();
		activity = this;
	}

	@Override
	protected Fragment getContentFragment() {
		return introFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return introTitle;
	}

}
