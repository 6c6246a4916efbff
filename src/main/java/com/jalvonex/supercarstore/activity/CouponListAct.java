/*
 * Hosts a CouponSelectFragment under the shared title bar with a fixed use-coupon title. Apart
 * from base setup, initView only stores the activity reference.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CouponSelectFragment;

public class CouponListAct extends TitleWithLeftIconFragAct {

	private Activity activity;
	private CouponSelectFragment couponFragment = new CouponSelectFragment();
	private static String couponTitle = "使用券";
	@Override
	protected void initView() {
		super.initView();
		activity = this;
	}

	@Override
	protected Fragment getContentFragment() {
		return couponFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return couponTitle;
	}

}
