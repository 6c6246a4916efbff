/*
 * Hosts a ReminderSettingFragment and sets the title from the "isRemindPeriodType" intent extra.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ReminderSettingFragment;

public class RemindingTimeSettingAct extends TitleWithLeftIconFragAct{
	private static String pageTitle="提醒时间";
	private Activity activity;
	private ReminderSettingFragment timeFragment=new ReminderSettingFragment();
	@Override
	protected Fragment getContentFragment() {
		return timeFragment;
	}

	@Override
	protected String getPageTitle() {
		return pageTitle;
	}

	@Override
	protected void initView() {
		super.initView();
		activity=this;
		// Defaults to 1 when the extra is missing. The values map as 1 to "提醒时间", 2 to "提醒车主" and
		// 3 to "到期时间"; any other value leaves the title alone here.
		int remindingType=getIntent().getIntExtra("isRemindPeriodType", 1);
		if(remindingType==1){
			setTitleText("提醒时间");
		}else if(remindingType==2){
			setTitleText("提醒车主");
		}else if(remindingType==3){
			setTitleText("到期时间");
		}
	}
}
