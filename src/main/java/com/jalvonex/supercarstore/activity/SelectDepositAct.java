package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PayDepositFragment;

/**
 * Picks the deposits to pay a bill with ("InitBdResult", "PayTypeRequest", "CouldDeduct" and "CarWashSaveOrUpdateRequest" in the intent).
 */
public class SelectDepositAct extends TitleWithLeftIconFragAct {
	private PayDepositFragment contentFragment = new PayDepositFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "使用定金";
	}
}
