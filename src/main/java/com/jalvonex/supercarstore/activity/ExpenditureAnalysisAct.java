/*
 * Shows an ExpenseStatisticsFragment and builds the title from the startTime and endTime extras: a
 * single day when they match, otherwise the month of endTime, each followed by 支出分析.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.ExpenseStatisticsFragment;

import app.util3.DateUtils;

/**支出分析*/
public class ExpenditureAnalysisAct extends TitleWithLeftIconFragAct{
	private static String title = "支出分析";
	private Activity activity;
	private ExpenseStatisticsFragment fragment = new ExpenseStatisticsFragment();

	private void updateTitle() {

		String startTime = activity.getIntent().getStringExtra(
				"startTime");
		String endTime = activity.getIntent().getStringExtra(
				"endTime");

		StringBuffer titleText = new StringBuffer();
		// Equal bounds mean a one-day range, so the full year-month-day date is used; if they
		// differ and endTime is empty, neither branch runs and the title text is empty.
		if (startTime.equals(endTime)) { //起止时间相同，显示日
			String formatTime = DateUtils.formatChineseYmd(startTime);
			titleText.append(formatTime).append(title);
		} else if (!TextUtils.isEmpty(endTime)) { //显示月
			String formatTime = DateUtils.formatChineseYearMonth(endTime);
			titleText.append(formatTime).append(title);
		}
		setTitleText(titleText.toString());
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	protected void initView() {
		super.initView();
		// Assigned before updateTitle, which reads the intent through this field.
		activity = this;
		updateTitle();
	}
}
