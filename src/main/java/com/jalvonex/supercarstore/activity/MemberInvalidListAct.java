package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InvalidCardDetailFragment;

/**
 * The detail of a member card's invalidation ("memberCardBillId" in the intent).
 */
public class MemberInvalidListAct extends TitleWithLeftIconFragAct {
	private InvalidCardDetailFragment contentFragment = new InvalidCardDetailFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "失效卡详情";
	}
}
