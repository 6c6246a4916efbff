package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PayDepositFragment;

/**
 * Pays a bill from the client's deposits: the bill, pay types and deductible amount come in the
 * intent (InitBdResult, PayTypeRequest, CouldDeduct, CarWashSaveOrUpdateRequest).
 */
public class SelectDepositAct extends TitleWithLeftIconFragAct {
	private PayDepositFragment contentFragment = new PayDepositFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "选择押金";
	}
}
