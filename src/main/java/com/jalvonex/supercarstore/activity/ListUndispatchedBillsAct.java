/*
 * Shows the bills not yet dispatched under a fixed title. The list fragment is created with the
 * activity, and that same instance is returned on each call.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.UndispatchedBillListFragment;

/**
 * The bills not yet dispatched to technicians.
 */
public class ListUndispatchedBillsAct extends TitleWithLeftIconFragAct {
	private UndispatchedBillListFragment contentFragment = new UndispatchedBillListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "未派工单";
	}
}
