/*
 * Hosts a PaymentResultFragment under a fixed order-result title, adding no behaviour of its own
 * to the base activity.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PaymentResultFragment;

public class CommonPaySuccessResultAct extends TitleWithLeftIconFragAct {
	private static String titleText = "订单结果";
	
	private PaymentResultFragment resultFragment = new PaymentResultFragment();
	
	@Override
	protected Fragment getContentFragment() {
		return resultFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return titleText;
	}
}
