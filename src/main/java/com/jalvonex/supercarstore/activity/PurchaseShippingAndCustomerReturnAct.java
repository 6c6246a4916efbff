/*
 * Lists related bills for either purchase shipping or customer returns. At start-up it builds its
 * title from the startTime, endTime and statisticType intent extras instead of the empty static
 * title.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.RelatedBillListFragment;

import app.util3.DateUtils;

/**
 * 采购运费或顾客退货
 */
public class PurchaseShippingAndCustomerReturnAct extends TitleWithLeftIconFragAct {
	private RelatedBillListFragment fragment;
	private Activity activity;
	private static String title = "";
	
	public PurchaseShippingAndCustomerReturnAct() {
		this.fragment = new RelatedBillListFragment();

	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getActTitle() {
		return title;
	}

	
	private void updateTitle() {
		String startTime=activity.getIntent().getStringExtra("startTime");
		String endTime=activity.getIntent().getStringExtra("endTime");
		String statisticType=activity.getIntent().getStringExtra("statisticType");
		StringBuffer sb=new StringBuffer();
		// Equal start and end times mean a single day, formatted as a full date. Otherwise a
		// non-empty end time gives a year-month prefix, and an empty one gives no date prefix.
		if (startTime.equals(endTime)) {
			sb.append(DateUtils.formatChineseYmd(startTime));
		}else if(!TextUtils.isEmpty(endTime)){
			sb.append(DateUtils.formatChineseYearMonth(endTime));
		}
		// Only "7" selects 顾客退货; "6", any other value and a missing extra all give 采购运费.
		if("6".equals(statisticType))
			sb.append("采购运费");
		else if("7".equals(statisticType))
			sb.append("顾客退货");
		else
			sb.append("采购运费");
		setTitleText(sb.toString());
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		updateTitle();
	}

	
}
