package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CarModelFragment;

/**
 * The details of one vehicle model ("TotalModelDetail", with the "vin" it was found for).
 */
public class CarModelDetailAct extends TitleWithLeftIconFragAct {
	private CarModelFragment contentFragment = new CarModelFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "车型详情";
	}
}
