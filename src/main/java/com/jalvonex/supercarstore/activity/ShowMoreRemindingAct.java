package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ClientCarRemindingListFragment;

/**
 * All reminders of one client ("Client", "state" and "currentSelectDate" in the intent).
 */
public class ShowMoreRemindingAct extends TitleWithLeftIconFragAct {
	private ClientCarRemindingListFragment contentFragment = new ClientCarRemindingListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "客户提醒";
	}
}
