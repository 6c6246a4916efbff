/*
 * Hosts an InventoryOutCancelFragment and titles it by the intent's type extra: "0" voids, "1"
 * revokes a material pick-up, and any other or missing value keeps the default void title.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InventoryOutCancelFragment;

public class CommonOtherInventoryOutOperateAct extends TitleWithLeftIconFragAct {
	private InventoryOutCancelFragment operateFragment = new InventoryOutCancelFragment();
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
			setTitleText("撤销领料");
		}
	}
	
	@Override
	protected String getDefaultTitle() {
		return "作废";
	}
}
