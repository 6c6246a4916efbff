package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CarModelDetailFragment;

/**
 * The vehicle models found for a VIN ("CarModelDetailListResult" and "vin" in the intent).
 */
public class CarModelDetailListAct extends TitleWithLeftIconFragAct {
	private CarModelDetailFragment contentFragment = new CarModelDetailFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "选择车型";
	}
}
