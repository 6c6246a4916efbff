/*
 * Supplies a fixed title and one RemindingDetailFragment, built with the activity and returned on
 * every getContentFragment call.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.RemindingDetailFragment;

/**
 * The history of one reminder ("remindingId" in the intent).
 */
public class RemindingLogListAct extends TitleWithLeftIconFragAct {
	private RemindingDetailFragment contentFragment = new RemindingDetailFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "提醒记录";
	}
}
