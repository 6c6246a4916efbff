/*
 * Shows a titled screen whose content is a BlankFragment and adds no behaviour of its own.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BlankFragment;

public class InventoryAddQuickPickingBillAct extends TitleWithLeftIconFragAct {
	private static String TITLE = "随进随出";
	private BlankFragment fragment = new BlankFragment();
	
	@Override
	protected String getTitleText() {
		return TITLE;
	}
	
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

}
