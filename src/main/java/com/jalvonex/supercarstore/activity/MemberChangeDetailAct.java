/*
 * Shows a member card's change history by giving the titled fragment host a fixed title and a
 * MemberChangeDetailFragment.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MemberChangeDetailFragment;

/** 变更明细 */

public class MemberChangeDetailAct extends TitleWithLeftIconFragAct {

	private static String title = "变更明细";
	private MemberChangeDetailFragment contentFragment = new MemberChangeDetailFragment();

	@Override
	protected String getTitleText() {
		return title;
	}

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

}
