/*
 * Shows a RescueListFragment under the fixed title "历史记录" with no extra title-bar controls; the
 * fragment is created with the activity and returned as content.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.RescueListFragment;

public class RescueListHistoryAct extends TitleWithLeftIconFragAct{
	private static String pageTitle="历史记录";
	private Activity activity;
	private RescueListFragment historyFragment=new RescueListFragment();
	@Override
	protected Fragment getContentFragment() {
		return historyFragment;
	}

	@Override
	protected String getPageTitle() {
		return pageTitle;
	}

	@Override
	protected void initView() {
		super.initView();
		activity=this;
	}
}
