package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InventoryInFragment;
import com.jalvonex.supercarstore.model.State;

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1111 returns the picked pay type as a State.
		if (requestCode == 1111 && resultCode == Activity.RESULT_OK && data != null) {
			contentFragment.setPayState((State) data.getSerializableExtra("State"));
		}
	}
}
