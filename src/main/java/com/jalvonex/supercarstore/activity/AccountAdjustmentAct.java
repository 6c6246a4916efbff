/*
 * Titled screen whose whole content is a PullRefreshListFragment. The activity only supplies the
 * fixed title and that fragment instance.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PullRefreshListFragment;

public class AccountAdjustmentAct extends TitleWithLeftIconFragAct {

	public static final String TAG = FreeAccountAct.class.getSimpleName();
	private static String titleText = "调账";
	private PullRefreshListFragment adjustmentFragment = new PullRefreshListFragment();
	
	@Override
	protected String getPageTitle() {
		return titleText;
	}

	@Override
	protected Fragment getContentFragment() {
		return adjustmentFragment;
	}

}
