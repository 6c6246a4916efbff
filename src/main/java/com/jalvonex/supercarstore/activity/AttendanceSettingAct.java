package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MenuFragment;

/**
 * Attendance settings: the menu leading to the attendance location and the work times.
 */
public class AttendanceSettingAct extends TitleWithLeftIconFragAct {
	private MenuFragment contentFragment = new MenuFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "考勤设置";
	}
}
