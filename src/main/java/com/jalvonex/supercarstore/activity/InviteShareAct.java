package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InviteShareFragment;

/**
 * Inviting staff to the store (邀请员工, a workbench tile): the invite code and text to share, and
 * the join requests to approve, approved and refused.
 */
public class InviteShareAct extends TitleWithLeftIconFragAct {
	private InviteShareFragment contentFragment = new InviteShareFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "邀请员工";
	}
}
