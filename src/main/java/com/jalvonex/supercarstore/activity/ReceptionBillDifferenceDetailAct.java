package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BillDifferenceFragment;

/**
 * Shows what changed on a bill (BillDifferenceResult in the intent).
 */
public class ReceptionBillDifferenceDetailAct extends TitleWithLeftIconFragAct {
	private BillDifferenceFragment contentFragment = new BillDifferenceFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "单据差异";
	}
}
