package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.GoodsInventoryFragment2;

/**
 * Stock warning list. It only hosts GoodsInventoryFragment2 under a fixed title and adds no title
 * buttons.
 */
public class InventoryWarningListAct extends TitleWithLeftIconFragAct {
	private static final String TAG = InventoryBaseSettingAct.class.getSimpleName();
	private static String title = "库存预警";
	private GoodsInventoryFragment2 warningFragment = new GoodsInventoryFragment2();

	@Override
	protected Fragment getContentFragment() {
		return warningFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}
}
