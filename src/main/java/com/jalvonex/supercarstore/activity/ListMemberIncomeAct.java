/*
 * Hosts a MemberRecordFragment under a title that names the report period, both read from the
 * launching intent. When startTime equals endTime the title is the formatted day followed by the
 * member-income title; otherwise it is endTime's year and month followed by the same text.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MemberRecordFragment;

import app.util3.DateUtils;

/**
 * Function:会员收入Activity
 * 
 */
public class ListMemberIncomeAct extends TitleWithLeftIconFragAct {
	// title param
	private static String title = "会员收入";
	// UI param
	private MemberRecordFragment fragment = new MemberRecordFragment();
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
	protected void initView() {
		super.initView();
		activity = this;
		updateTitle();
	}

	private void updateTitle() {
		String startTime = activity.getIntent().getStringExtra("startTime");// 开始时间
		String endTime = activity.getIntent().getStringExtra("endTime");// 结束时间
		StringBuffer sb = new StringBuffer();
		// Both extras have to be present: startTime is dereferenced directly, and endTime goes to
		// the formatter with no emptiness check.
		if (startTime.equals(endTime)) {
			// 日报
			sb.append(DateUtils.formatChineseYmd(startTime) + title);
		} else {
			sb.append(DateUtils.formatChineseYearMonth(endTime) + title);
		}
		setTitleText(sb.toString());
	}
}
