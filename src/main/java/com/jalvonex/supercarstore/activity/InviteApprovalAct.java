package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PendingApprovalListFragment;

/**
 * The applicants who wait for approval (state 0): each is passed or rejected after a confirmation.
 */
public class InviteApprovalAct extends TitleWithLeftIconFragAct {
	private PendingApprovalListFragment contentFragment = new PendingApprovalListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "待审批人员";
	}
}
