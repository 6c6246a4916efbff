/*
 * Hosts the supplier debt detail fragment under a fixed payment-details title, supplied through
 * getPageTitle and getContentFragment.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.SupplierDebtDetailFragment;

/**
 * 付款明细
 */
public class PaymentDetailAct extends TitleWithLeftIconFragAct {
	private static String title = "付款明细";

	private SupplierDebtDetailFragment detailFragment = new SupplierDebtDetailFragment();

	@Override
	protected String getPageTitle() {
		return title;
	}


	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
	}
}
