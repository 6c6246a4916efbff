/*
 * Shows RoleListFragment under a fixed title. When the ACL set contains "15", it adds a "新增"
 * button in slot 0 that opens the role editor with null. A RESULT_OK result carrying request code
 * 88 makes the fragment reload via init().
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RoleListFragment;

import permission.LocalStore;

public class RoleListAct extends TitleWithLeftIconFragAct {

	private static String titleText = "角色权限管理";
	private RoleListFragment roleFragment = new RoleListFragment();
	private Activity activity;

	@Override
	protected Fragment getContentFragment() {
		return roleFragment;
	}

	@Override
	protected String getTitleText() {
		return titleText;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the list is not reloaded needlessly.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 88) {
			roleFragment.init();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		if (LocalStore.getAclSet().contains("15")) {
			addCreateButton();
		}
	}

	private void addCreateButton() {
		LinearLayout headerView = (LinearLayout) LayoutInflater.from(RoleListAct.this)
				.inflate(R.layout.m_simple_btn, null);
		TextView txtNote = (TextView) headerView.findViewById(R.id.txt_title);
		txtNote.setText("新增");
		// The text view is made visible explicitly so the label shows whatever the inflated
		// layout's default is.
		txtNote.setVisibility(View.VISIBLE);
		txtNote.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityNavigator.openEditRole(activity, null);
			}
		});
		this.setSlotView(headerView, 0, true);
	}
}
