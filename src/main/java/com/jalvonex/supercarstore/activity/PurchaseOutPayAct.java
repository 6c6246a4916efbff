package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PurchaseOutPayFragment;

/**
 * Takes the refund of a purchase return ("purchaseOutDetail" in the intent).
 */
public class PurchaseOutPayAct extends TitleWithLeftIconFragAct {
	private PurchaseOutPayFragment contentFragment = new PurchaseOutPayFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "退货收款";
	}
}
