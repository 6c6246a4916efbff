package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InventoryMainFragment;

/**
 * The inventory home (库存管理, a workbench tile): pending counts, stock, bills, purchases and the
 * inventory settings, each tile as the user's rights allow.
 */
public class InventoryMainAct extends TitleWithLeftIconFragAct {
	private InventoryMainFragment contentFragment = new InventoryMainFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "库存管理";
	}
}
