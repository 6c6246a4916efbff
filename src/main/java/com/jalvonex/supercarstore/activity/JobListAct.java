/*
 * Shows the job-level list in a JobListFragment under a fixed title, and adds an add button to the
 * title bar slot only when the ACL set from LocalStore contains "299". Tapping that button opens
 * the edit-job screen with a null argument. When a result for request code 66 comes back as
 * RESULT_OK, the fragment reloads its jobs. Any other request code or result leaves the list
 * untouched.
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
import com.jalvonex.supercarstore.fragment.JobListFragment;

import permission.LocalStore;

/**
 * Function:岗位等级管理Activity
 */
public class JobListAct extends TitleWithLeftIconFragAct {
	// title param
	private static String title = "岗位等级管理";
	// UI param
	private JobListFragment fragment = new JobListFragment();
	/**
	 * Set in initView so the anonymous click listener can pass this activity to ActivityNavigator.
	 */
	private Activity activity;

	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed return does not trigger a reload.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 66:
			fragment.loadJobs();
			break;
		default:
			break;
		}
	}
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		if(LocalStore.getAclSet().contains("299")){
			initAddButton();
		}
	}
	/**
	 * 新增按钮
	 */
	private void initAddButton() {
		// Inflated with a null parent, so the layout is only attached to the screen through
		// setSlotView below.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.slot_create_address_book, null);
		TextView textView = (TextView) layout.findViewById(R.id.tv_slot_create_address_book);
		textView.setText("新增");
		textView.setVisibility(View.VISIBLE);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 打开新增Activity
				ActivityNavigator.openEditJob(activity, null);
			}
		});
		setSlotView(layout, 0,true);
	}
}
