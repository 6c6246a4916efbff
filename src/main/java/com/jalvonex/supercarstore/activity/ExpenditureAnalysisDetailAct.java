package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PullRefreshListFragment2;

/**
 * Shows the expenditure detail list in a PullRefreshListFragment2 under a fixed title.
 */
public class ExpenditureAnalysisDetailAct extends TitleWithLeftIconFragAct{
	private static String title = "支出分析明细";
	private PullRefreshListFragment2 fragment = new PullRefreshListFragment2();

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

}
