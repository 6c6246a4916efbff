/*
 * Hosts a PartnerAccountRecordListFragment and builds a dated title from the launching intent. The
 * recordType and operationType pair selects one of three titles. That title is then preceded by
 * the formatted day when startTime equals endTime, or by endTime's year and month for a range.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.PartnerAccountRecordListFragment;

import app.util3.DateUtils;

/**
 * 股东账户记录
 * 
 */
public class ListPartnerAccountRecordAct extends TitleWithLeftIconFragAct {
	// title param
	private static String title = "股东押金";
	// UI param
	private PartnerAccountRecordListFragment fragment = new PartnerAccountRecordListFragment();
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
		String recordType = activity.getIntent().getStringExtra("recordType");// 记录类型
		String operationType = activity.getIntent().getStringExtra("operationType");// 操作类型
		// The pairs are tested in order: ("1","3"), ("1","2"), ("0","2"). Any other pair keeps the
		// static title's current value, which starts as the deposit title.
		if ("1".equals(recordType) && "3".equals(operationType)) {
			// 股东押金
			title = "股东押金";
		} else if ("1".equals(recordType) && "2".equals(operationType)) {
			// 股本提现
			title = "股本提现";
		} else if ("0".equals(recordType) && "2".equals(operationType)) {
			// 分红提现
			title = "分红提现";
		}

		StringBuffer sb = new StringBuffer();
		// For example, recordType "0", operationType "2" and equal times give the formatted day
		// followed by the dividend-withdrawal title. An empty endTime on a range gives an empty
		// title text.
		if (startTime.equals(endTime)) {
			// 日报
			sb.append(DateUtils.formatChineseYmd(startTime) + title);
		} else {
			if (!TextUtils.isEmpty(endTime)) {
				sb.append(DateUtils.formatChineseYearMonth(endTime) + title);
			}
		}

		setTitleText(sb.toString());
	}
}
