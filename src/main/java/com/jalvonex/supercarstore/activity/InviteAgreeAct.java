package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ApprovalListFragment3;

/**
 * The invitation records; a tap opens the applicant's detail.
 */
public class InviteAgreeAct extends TitleWithLeftIconFragAct {
	private ApprovalListFragment3 contentFragment = new ApprovalListFragment3();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "邀请记录";
	}
}
