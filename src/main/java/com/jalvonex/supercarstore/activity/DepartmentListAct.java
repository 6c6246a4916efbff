/*
 * Lists departments in a DepartmentListFragment. When ACL code "290" is in the user's set,
 * initView adds an add button that opens the department editor with null for both arguments. A
 * result with RESULT_OK and request code 66 makes the fragment reload through loadDepartments.
 * Other codes and non-OK results change nothing.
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
import com.jalvonex.supercarstore.fragment.DepartmentListFragment;

import permission.LocalStore;

public class DepartmentListAct extends TitleWithLeftIconFragAct {
	private DepartmentListFragment departmentFragment = new DepartmentListFragment();
	private String departmentTitle = "部门管理";
	private Activity activity;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 66:
			departmentFragment.loadDepartments();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		// The add button exists only for users whose ACL set contains "290"; others see no right
		// button.
		if(LocalStore.getAclSet().contains("290")){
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
				// Both editor arguments are passed as null.
				ActivityNavigator.openEditDepartment(activity,null,null);
			}
		});
		setSlotView(confirmView, 0, true);
	}

	@Override
	protected Fragment getContentFragment() {
		return departmentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return departmentTitle;
	}

}
