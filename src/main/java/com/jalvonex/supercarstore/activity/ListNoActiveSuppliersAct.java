/*
 * Shows the switched-off suppliers under a fixed title. The list fragment is created with the
 * activity, and that same instance is returned on each call.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.SupplierListFragment;

/**
 * The suppliers that are switched off.
 */
public class ListNoActiveSuppliersAct extends TitleWithLeftIconFragAct {
	private SupplierListFragment contentFragment = new SupplierListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "未启用供应商";
	}
}
