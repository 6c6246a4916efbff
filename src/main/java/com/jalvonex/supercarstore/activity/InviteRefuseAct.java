package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ApprovalListFragment2;

/**
 * Passes or rejects the pending applicants, each after a confirmation.
 */
public class InviteRefuseAct extends TitleWithLeftIconFragAct {
	private ApprovalListFragment2 contentFragment = new ApprovalListFragment2();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "审批";
	}
}
