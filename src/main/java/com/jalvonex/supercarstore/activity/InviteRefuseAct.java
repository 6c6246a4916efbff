/*
 * Shows the list of rejected applicants under a fixed title. The fragment is created with the
 * activity, and that same instance is returned every time it is asked for.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.RejectedApprovalListFragment;

/**
 * The rejected applicants (state 2); a tap opens the applicant's detail.
 */
public class InviteRefuseAct extends TitleWithLeftIconFragAct {
	private RejectedApprovalListFragment contentFragment = new RejectedApprovalListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "审核不通过";
	}
}
