package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ClientDetailFragment3;

/**
 * All reminders of one client ("Client", "state" and "currentSelectDate" in the intent).
 */
public class ShowMoreRemindingAct extends TitleWithLeftIconFragAct {
	private ClientDetailFragment3 contentFragment = new ClientDetailFragment3();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "客户提醒";
	}
}
