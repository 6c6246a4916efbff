package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.WaitInventoryInBillFragment;

/**
 * Purchase bills waiting to be stocked in (采购入库, a workbench tile): bills of one supplier are
 * taken in together, or a bill's stock-in is cancelled.
 */
public class WaitInventoryInBillAct extends TitleWithLeftIconFragAct {
	private WaitInventoryInBillFragment contentFragment = new WaitInventoryInBillFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "采购入库";
	}
}
