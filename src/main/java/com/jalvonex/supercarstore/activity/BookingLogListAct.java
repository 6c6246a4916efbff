/*
 * Hosts one booking log fragment under a fixed title. The fragment is created with the activity,
 * and that same instance is returned on every request.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BookingLogListFragment;

/**
 * The log of one booking ("BookingDetail" in the intent).
 */
public class BookingLogListAct extends TitleWithLeftIconFragAct {
	/**
	 * Created with the activity, so getContentFragment always hands back the one instance rather
	 * than building a new fragment on each call.
	 */
	private BookingLogListFragment contentFragment = new BookingLogListFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "预约日志";
	}
}
