/*
 * Hosts the personal setting fragment and passes every activity result on to it, whatever its
 * request code.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PersonalSettingFragment;

/**
 * The signed-in user's own profile: avatar, name, gender and the other editable fields.
 */
public class PersonalSettingAct extends TitleWithLeftIconFragAct {
	private PersonalSettingFragment contentFragment = new PersonalSettingFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "个人信息";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result reaches the fragment unchanged and unchecked after the base handling.
		// Telling requests apart, and dropping cancelled or empty results, is therefore the
		// fragment's job.
		contentFragment.onActivityResult(requestCode, resultCode, data);
	}
}
