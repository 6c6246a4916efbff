/*
 * Hosts a ReceivableBillListFragment under the receivables title, prefixed with the report period
 * read from the startTime and endTime extras.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.ReceivableBillListFragment;

import app.util3.DateUtils;

/**
 * 应收款
 * 
 */
public class ListReceivableBillsAct extends TitleWithLeftIconFragAct {
	// title param
	public static String title="应收款";
	// UI param
	private ReceivableBillListFragment fragment = new ReceivableBillListFragment();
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
		// A single day, with equal times, uses the full date, and a range uses endTime's year and
		// month. An empty endTime on a range gives an empty title text, and startTime must not be
		// null.
		if(startTime.equals(endTime)){
			//日报
			sb.append(DateUtils.formatChineseYmd(startTime)+title);
		}else{
			if(!TextUtils.isEmpty(endTime)){
				sb.append(DateUtils.formatChineseYearMonth(endTime)+title);
			}
		}	
		
		setTitleText(sb.toString());
	}
}
