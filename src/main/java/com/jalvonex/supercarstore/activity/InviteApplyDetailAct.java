/*
 * Shows one invited applicant's approval detail under a fixed title. The fragment is created with
 * the activity, and that same instance is returned on each call.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ApprovalDetailFragment;

/**
 * One invited applicant awaiting approval ("id" in the intent).
 */
public class InviteApplyDetailAct extends TitleWithLeftIconFragAct {
	private ApprovalDetailFragment contentFragment = new ApprovalDetailFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "审批详情";
	}
}
