package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BillLogFragment;

/**
 * The operation log of one bill (BillDetailResult in the intent).
 */
public class ReceptionBillListLogAct extends TitleWithLeftIconFragAct {
	private BillLogFragment contentFragment = new BillLogFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "操作日志";
	}
}
