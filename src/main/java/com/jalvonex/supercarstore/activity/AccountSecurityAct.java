/*
 * Titled screen for resetting the password. The activity only supplies the fixed title and an
 * EditInfoFragment as content.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.EditInfoFragment;

public class AccountSecurityAct extends TitleWithLeftIconFragAct {
	
	private static String titleText = "重置密码";
	private EditInfoFragment securityFragment = new EditInfoFragment();

	@Override
	protected String getPageTitle() {
		return titleText;
	}

	@Override
	protected Fragment getContentFragment() {
		return securityFragment;
	}

}
