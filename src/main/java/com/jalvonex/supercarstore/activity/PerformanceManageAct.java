/*
 * Shows the performance fragment under a fixed title. initView asks the base screen to set the
 * right-hand title icon for the PERFORMANCE key. The class is registered as a click listener, but
 * its onClick takes no action.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.PerformanceFragment;

public class PerformanceManageAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
	public static final String TAG = PerformanceManageAct.class.getSimpleName();
	private static String title = "绩效管理";

	private Activity activity;
	private PerformanceFragment fragment = new PerformanceFragment();

	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		updateRightIcon("PERFORMANCE");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

		}
	}
}
