package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.SystemMessageFragment;

/**
 * The latest system messages (系统消息, a workbench tile); a row opens its full text.
 */
public class SystemMessageAct extends TitleWithLeftIconFragAct {
	private SystemMessageFragment contentFragment = new SystemMessageFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "系统消息";
	}
}
