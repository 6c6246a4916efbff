package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.UserProfileFragment;

/**
 * Lists the personal information the app holds about the signed-in user (its layout,
 * collected_personal_info_list_frag, is UserProfileFragment's): avatar, name, masked phone, gender.
 */
public class CollectedPersonalInfoListAct extends TitleWithLeftIconFragAct {
	private UserProfileFragment contentFragment = new UserProfileFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "个人信息收集清单";
	}
}
