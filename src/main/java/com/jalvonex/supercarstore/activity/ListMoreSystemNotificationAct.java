/*
 * Supplies the fixed more-announcements title and a NoticeListFragment to the base activity; the
 * fragment does all the list work.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.NoticeListFragment;

/**
 * 更多公告
 * 
 */
public class ListMoreSystemNotificationAct extends TitleWithLeftIconFragAct {
	// title param
	private static String title="更多公告";
	// UI param
	private NoticeListFragment fragment = new NoticeListFragment();

	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}
}
