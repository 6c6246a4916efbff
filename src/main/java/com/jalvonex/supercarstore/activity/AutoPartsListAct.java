package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CarListFragment;

/**
 * Parts listed by vehicle; a tap opens the part's detail.
 */
public class AutoPartsListAct extends TitleWithLeftIconFragAct {
	private CarListFragment contentFragment = new CarListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "配件列表";
	}
}
