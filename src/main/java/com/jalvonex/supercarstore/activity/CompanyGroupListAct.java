/*
 * Lists store groups in a GroupListFragment. When the user's ACL set contains "295", it adds an
 * add button that opens the company-group editor with a null group argument. A result that returns
 * RESULT_OK with request code 77 makes the fragment reload through init. Other codes and non-OK
 * results leave the list unchanged.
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
import com.jalvonex.supercarstore.fragment.GroupListFragment;

import permission.LocalStore;

public class CompanyGroupListAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private static String storeGroupTitle = "管辖门店组";
	private GroupListFragment groupFragment = new GroupListFragment();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results return early, so the fragment does not reload.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 77:
			groupFragment.init();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		// The add button is created only when permission code "295" is in the ACL set; otherwise
		// the title bar has no right button.
		if(LocalStore.getAclSet().contains("295")){
			initAddButton();
		}
	}
	private void initAddButton() {
		LinearLayout confirmView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.titlebar_right_btn, null);
		TextView addView = (TextView) confirmView.findViewById(R.id.confirmInTitle);
		addView.setText("新增");
		addView.setVisibility(View.VISIBLE);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes null as the group argument to the editor.
				ActivityNavigator.openEditCompanyGroup(activity, null);
			}
		});
		setSlotView(confirmView, 0, true);
	}

	@Override
	protected Fragment getContentFragment() {
		return groupFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return storeGroupTitle;
	}

}
