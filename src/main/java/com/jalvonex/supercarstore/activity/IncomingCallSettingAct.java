package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CallReminderFragment;

/**
 * The incoming call reminder setting: turning on the caller panel over other apps.
 */
public class IncomingCallSettingAct extends TitleWithLeftIconFragAct {
	private CallReminderFragment contentFragment = new CallReminderFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "来电提醒";
	}
}
