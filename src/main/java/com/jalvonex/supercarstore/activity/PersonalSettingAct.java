package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.UserProfileFragment3;

/**
 * The signed-in user's own profile: avatar, name, gender and the other editable fields.
 */
public class PersonalSettingAct extends TitleWithLeftIconFragAct {
	private UserProfileFragment3 contentFragment = new UserProfileFragment3();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "个人信息";
	}
}
