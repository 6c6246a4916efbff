package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BillListFragment3;

/**
 * The bills not yet dispatched to technicians.
 */
public class ListUndispatchedBillsAct extends TitleWithLeftIconFragAct {
	private BillListFragment3 contentFragment = new BillListFragment3();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "未派工单";
	}
}
