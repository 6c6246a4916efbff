package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MemberCardDelayFragment;

/**
 * Extends the validity of the member card in the intent ("MemberDetail").
 */
public class MemberDeferAct extends TitleWithLeftIconFragAct {
	private MemberCardDelayFragment contentFragment = new MemberCardDelayFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "会员卡延期";
	}
}
