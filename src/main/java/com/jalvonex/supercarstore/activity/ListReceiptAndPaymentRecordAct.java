/*
 * Hosts a ReceiptPaymentRecordFragment and titles it from the launching intent. The type extra
 * chooses the transfer-out receipt or transfer-in payment title. The period prefix is the day date
 * when startTime equals endTime, or endTime's year and month otherwise.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.ReceiptPaymentRecordFragment;

import app.util3.DateUtils;

/**
 * 收款单收款记录/付款单付款记录
 * 
 */
public class ListReceiptAndPaymentRecordAct extends TitleWithLeftIconFragAct {
	// title param
	public static String title="";
	// UI param
	private ReceiptPaymentRecordFragment fragment = new ReceiptPaymentRecordFragment();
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
		String type = activity.getIntent().getStringExtra("type");
		// type "1" and "0" select the two titles. title is public static and starts empty, so any
		// other type keeps the last value assigned by any instance.
		if("1".equals(type)){
			title = "调出收款";
		}else if("0".equals(type)){
			title = "调入付款";
		}
		StringBuffer sb = new StringBuffer();
		// startTime must not be null; a range with an empty endTime sets an empty title text.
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
