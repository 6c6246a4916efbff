/*
 * Hosts a MoneyAdjustmentExpenseListFragment and sets a title made of the report period and the
 * adjustment-expense text. A single day, where startTime equals endTime, is shown as a full date.
 * A range is shown as endTime's year and month.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.MoneyAdjustmentExpenseListFragment;

import app.util3.DateUtils;

/**
 * 钱款调账支出
 * 
 */
public class ListMoneyAdjustmentExpenseAct extends TitleWithLeftIconFragAct {
	// title param
	private static String title="调账支出";
	// UI param
	private MoneyAdjustmentExpenseListFragment fragment = new MoneyAdjustmentExpenseListFragment();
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
		String startTime = activity.getIntent().getStringExtra("startTime");//开始时间
		String endTime = activity.getIntent().getStringExtra("endTime");//结束时间
		
		StringBuffer sb = new StringBuffer();
		// startTime must not be null; matching times mark a daily report.
		if(startTime.equals(endTime)){
			//日报
			sb.append(DateUtils.formatChineseYmd(startTime)+title);
		}else{
			// A range whose endTime is empty leaves the title text empty.
			if(!TextUtils.isEmpty(endTime)){
				sb.append(DateUtils.formatChineseYearMonth(endTime)+title);
			}
		}	
		
		setTitleText(sb.toString());
	}
}
