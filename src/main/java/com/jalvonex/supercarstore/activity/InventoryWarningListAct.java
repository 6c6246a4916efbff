package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InventoryWarningGoodsFragment;

/**
 * Stock warning list. It only hosts InventoryWarningGoodsFragment under a fixed title and adds no title
 * buttons.
 */
public class InventoryWarningListAct extends TitleWithLeftIconFragAct {
	private static final String TAG = InventoryBaseSettingAct.class.getSimpleName();
	private static String title = "库存预警";
	private InventoryWarningGoodsFragment warningFragment = new InventoryWarningGoodsFragment();

	@Override
	protected Fragment getContentFragment() {
		return warningFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}
}
