package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ChainEmployeeFragment;

/**
 * The employees of the chain's stores.
 */
public class ChainEmployeeAct extends TitleWithLeftIconFragAct {
	private ChainEmployeeFragment contentFragment = new ChainEmployeeFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "连锁员工";
	}
}
