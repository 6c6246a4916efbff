/*
 * Hosts a PurchaseOutCancelFragment and titles it from the intent's type extra: "0" void, "1"
 * revoke the return, "2" revoke the payment receipt; any other or missing value keeps the default
 * void title from getDefaultTitle.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PurchaseOutCancelFragment;

public class CommonPurchaseOutOperateAct extends TitleWithLeftIconFragAct {
	private PurchaseOutCancelFragment operateFragment = new PurchaseOutCancelFragment();
	private Activity activity;
	
	@Override
	protected Fragment getContentFragment() {
		return operateFragment;
	}
	
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		String type = getIntent().getStringExtra("type");
		if ("0".equals(type)) {
			setTitleText("作废");
		} else if ("1".equals(type)) {
			setTitleText("撤销退货");
		}else if ("2".equals(type)) {
			setTitleText("撤销收款");
		}
	}
	
	@Override
	protected String getDefaultTitle() {
		return "作废";
	}
}
