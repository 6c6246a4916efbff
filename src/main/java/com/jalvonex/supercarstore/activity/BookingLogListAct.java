package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BookingDetailFragment3;

/**
 * The log of one booking ("BookingDetail" in the intent).
 */
public class BookingLogListAct extends TitleWithLeftIconFragAct {
	private BookingDetailFragment3 contentFragment = new BookingDetailFragment3();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "预约日志";
	}
}
