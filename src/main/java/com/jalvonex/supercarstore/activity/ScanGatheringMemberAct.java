/*
 * Shows CollectPaymentFragment under a fixed title in the shared title-with-left-icon container.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import app.scan.CollectPaymentFragment;

public class ScanGatheringMemberAct extends TitleWithLeftIconFragAct
{
	private static String titleText = "扫码收款";
	private CollectPaymentFragment memberFragment = new CollectPaymentFragment();

	@Override
	protected Fragment getContentFragment() {
		return memberFragment;
	}

	@Override
	protected String getTitleText() {
		return titleText;
	}

}
