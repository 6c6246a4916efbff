package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

/**
 * The shop of an auto part, opened from the part's detail. The caller hands over no shop, so the
 * screen shows only its title.
 */
public class AutoPartsShopDetailAct extends TitleWithLeftIconFragAct {
	private Fragment contentFragment = new Fragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "店铺详情";
	}
}
