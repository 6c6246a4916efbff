/*
 * Shows the personal performance fragment under a fixed title. initView sets the right-hand title
 * icon for the PERFORMANCE key, and onClick is left empty.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.PersonalPerformanceFragment;

public class PersonalPerformanceManageAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
	public static final String TAG = PersonalPerformanceManageAct.class.getSimpleName();
	private static String title = "绩效详情";

	private Activity activity;
	private PersonalPerformanceFragment manageFragment = new PersonalPerformanceFragment();

	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	protected Fragment getContentFragment() {
		return manageFragment;
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		updateRightIcon("PERFORMANCE");
	}

	@Override
	public void onClick(View v) {
	}
}
