package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MainMenuFragment;

/**
 * The store's general settings reached from the Mine tab: the menu of employee, organisation,
 * bill, goods, member, reminder, booking and workstation settings (each row as the user's rights
 * allow).
 */
public class GeneralAct extends TitleWithLeftIconFragAct {
	private MainMenuFragment contentFragment = new MainMenuFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "通用";
	}
}
