/*
 * Void screen that hosts an InventoryBillCancelFragment under the title 作废 and has no logic of its
 * own.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InventoryBillCancelFragment;

/**
 * 作废
 * 
 */
public class InventoryInvalidBillAct extends TitleWithLeftIconFragAct
{
	private InventoryBillCancelFragment	fragment = new InventoryBillCancelFragment();
	private static String title = "作废";
	@Override
	protected String getPageTitle()
	{
		return title;
	}

	@Override
	protected Fragment getContentFragment()
	{
		return fragment;
	}
}
