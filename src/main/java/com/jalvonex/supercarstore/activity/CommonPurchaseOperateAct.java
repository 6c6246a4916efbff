/*
 * Hosts a PurchaseCancelFragment and sets its title from the intent's type extra: "0" void, "1"
 * revoke stock-in, "2" revoke payment; any other or missing value keeps the default void title.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PurchaseCancelFragment;

public class CommonPurchaseOperateAct extends TitleWithLeftIconFragAct {
	private PurchaseCancelFragment operateFragment = new PurchaseCancelFragment();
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
			setTitleText("撤销入库");
		}else if ("2".equals(type)) {
			setTitleText("撤销付款");
		}
	}
	
	@Override
	protected String getDefaultTitle() {
		return "作废";
	}
}
