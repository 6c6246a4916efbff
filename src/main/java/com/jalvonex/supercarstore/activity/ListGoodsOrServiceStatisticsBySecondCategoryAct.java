/*
 * Shows statistics for one second-level category in a CategoryStatisticsFragment and builds a
 * dated title from the launching intent's extras. itemType "0" or "1" picks a goods or service
 * prefix, and the name of the serialized category is appended to it. The result is then preceded
 * by a day date when startTime equals endTime, or by endTime's year and month otherwise. Because
 * title is static, the value assigned here is shared by every instance.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.CategoryStatisticsFragment;
import com.jalvonex.supercarstore.model.NextLevelCategoryDetail;

import app.util3.DateUtils;

public class ListGoodsOrServiceStatisticsBySecondCategoryAct extends TitleWithLeftIconFragAct {
	// title param
	private static String title="";
	// UI param
	private CategoryStatisticsFragment fragment = new CategoryStatisticsFragment();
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
		String itemType = activity.getIntent().getStringExtra("itemType");//项目类型
		NextLevelCategoryDetail nextLevelCategoryDetail = (NextLevelCategoryDetail) activity.getIntent().getSerializableExtra("NextLevelCategoryDetail");//二级分类
		// Stays empty when the category extra is absent, leaving just the type prefix.
		String secondCategoryName = "";
		if(nextLevelCategoryDetail != null){
			secondCategoryName = nextLevelCategoryDetail.categoryName;
		}
		// For example, itemType "1" with a category named X gives "服务X". Any other itemType leaves
		// title at whatever value it already holds.
		if ("0".equals(itemType)) {
			title = "商品"+secondCategoryName;
		} else if("1".equals(itemType)){
			title = "服务"+secondCategoryName;
		}
		
		StringBuffer sb = new StringBuffer();
		// startTime must be non-null; equal start and end times mean a single-day report.
		if(startTime.equals(endTime)){
			//日报
			sb.append(DateUtils.formatChineseYmd(startTime)+title);
		}else{
			// A range with an empty endTime sets the title text to an empty string.
			if(!TextUtils.isEmpty(endTime)){
				sb.append(DateUtils.formatChineseYearMonth(endTime)+title);
			}
		}	
		
		setTitleText(sb.toString());
	}
	
}
