/*
 * Hosts a PayableReceivableDetailFragment and titles it from the launching intent. The inventory
 * in/out type picks a payable or receivable title, and that title is preceded by the day date or
 * by endTime's year and month.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.PayableReceivableDetailFragment;

import app.util3.DateUtils;

/**
 * 应付收详情
 * 
 */
public class ListPayableAndReceivableDetailAct extends TitleWithLeftIconFragAct {
	// title param
	public static String title="";
	// UI param
	private PayableReceivableDetailFragment fragment = new PayableReceivableDetailFragment();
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
		String inventoryInAndOutType = activity.getIntent().getStringExtra("inventoryInAndOutType");
		// Only "9" and "10" assign a title. title is public static and starts empty, so any other
		// value keeps whatever was last assigned, possibly still empty.
		if("9".equals(inventoryInAndOutType)){
			title = "调入应付";
		}else if("10".equals(inventoryInAndOutType)){
			title = "调出应收";
		}
		StringBuffer sb = new StringBuffer();
		// startTime must be non-null; equal times give a single-day prefix, while a range with an
		// empty endTime yields an empty title text.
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
