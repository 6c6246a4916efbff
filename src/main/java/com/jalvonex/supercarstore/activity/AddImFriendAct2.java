package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ImAccountListFragment;

/**
 * Lists the store's accounts that can be added as chat friends.
 */
public class AddImFriendAct2 extends TitleWithLeftIconFragAct {
	private ImAccountListFragment contentFragment = new ImAccountListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "添加好友";
	}
}
