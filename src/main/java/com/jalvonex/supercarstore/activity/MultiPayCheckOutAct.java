package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CheckOutFragment;

/**
 * Checkout paid with several payment types; the bill, pay types and flags come in the intent.
 */
public class MultiPayCheckOutAct extends TitleWithLeftIconFragAct {
	public static final int REQUEST_CODE = 1031;

	private CheckOutFragment contentFragment = new CheckOutFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "组合支付";
	}
}
