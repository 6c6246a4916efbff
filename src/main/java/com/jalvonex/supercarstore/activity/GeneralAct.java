package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.LogoutFragment;

/**
 * The general settings reached from the Mine tab: the same rows as the settings hub.
 */
public class GeneralAct extends TitleWithLeftIconFragAct {
	private LogoutFragment contentFragment = new LogoutFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "通用";
	}
}
