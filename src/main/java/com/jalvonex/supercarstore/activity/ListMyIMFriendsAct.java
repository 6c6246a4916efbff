/*
 * Supplies the fixed my-friends title and an AccountListFragment to the base activity; the
 * fragment does all the list work.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.AccountListFragment;

/**
 * 我的好友
 * 
 */
public class ListMyIMFriendsAct extends TitleWithLeftIconFragAct {
	// title param
	private static String title = "我的好友";
	// UI param
	private AccountListFragment fragment = new AccountListFragment();

	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}
}
