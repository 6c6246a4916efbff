package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ExpenditureAnalysisDetailFragment;

/**
 * Shows the expenditure detail list in an ExpenditureAnalysisDetailFragment under a fixed title.
 */
public class ExpenditureAnalysisDetailAct extends TitleWithLeftIconFragAct{
	private static String title = "支出分析明细";
	private ExpenditureAnalysisDetailFragment fragment = new ExpenditureAnalysisDetailFragment();

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

}
