/*
 * Recharge screen: a titled shell whose whole content is a charge fragment, created with the
 * activity and returned to the base class.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ChargeFragment;

public class BalanceRechargeAct extends TitleWithLeftIconFragAct {

	private ChargeFragment fragment=new ChargeFragment();
	
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getPageTitle() {
		return "充值";
	}

}
