package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.RoleAuthFragment;

/**
 * The store's roles (角色权限, a workbench tile); a role opens the employees who hold it.
 */
public class RoleAuthAct extends TitleWithLeftIconFragAct {
	private RoleAuthFragment contentFragment = new RoleAuthFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "角色权限";
	}
}
