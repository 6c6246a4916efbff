package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ApprovalListFragment;

/**
 * The applicants who joined by invitation and wait for approval; a tap opens one.
 */
public class InviteApprovalAct extends TitleWithLeftIconFragAct {
	private ApprovalListFragment contentFragment = new ApprovalListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "待审批人员";
	}
}
