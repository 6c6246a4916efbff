/*
 * Shows PaymentScanFragment under a fixed title in the shared title-with-left-icon container.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PaymentScanFragment;

public class ScanGatheringAct extends TitleWithLeftIconFragAct{
	private static String titleText="扫码收款";
	private PaymentScanFragment gatheringFragment = new PaymentScanFragment();

	@Override
	protected Fragment getContentFragment() {
		return gatheringFragment;
	}

	@Override
	protected String getTitleText() {
		return titleText;
	}
}
