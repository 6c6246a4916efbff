package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InventoryInFragment;

/**
 * Books goods in against the waiting purchase bill in the intent ("SelectWaitInventoryInBillDetailResult").
 */
public class AddInventoryInAct extends TitleWithLeftIconFragAct {
	private InventoryInFragment contentFragment = new InventoryInFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "入库";
	}
}
