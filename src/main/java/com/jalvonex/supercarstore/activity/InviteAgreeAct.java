package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ApprovalListFragment;

/**
 * The approved applicants (state 1); a tap opens the applicant's detail.
 */
public class InviteAgreeAct extends TitleWithLeftIconFragAct {
	private ApprovalListFragment contentFragment = new ApprovalListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "审核通过";
	}
}
