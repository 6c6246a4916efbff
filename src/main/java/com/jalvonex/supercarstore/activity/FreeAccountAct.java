package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.OtherPayTypeBillListFragment;

/**
 * The bills paid by one of the other pay types ("PayTypeDetail") between "startTime" and
 * "endTime", from the balance statistics.
 */
public class FreeAccountAct extends TitleWithLeftIconFragAct {
	private OtherPayTypeBillListFragment contentFragment = new OtherPayTypeBillListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "其他收款方式";
	}
}
