package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CarListFragment;

/**
 * The parts shop of a part's detail page, showing the parts it lists; a tap opens a part.
 */
public class AutoPartsShopDetailAct extends TitleWithLeftIconFragAct {
	private CarListFragment contentFragment = new CarListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "店铺详情";
	}
}
