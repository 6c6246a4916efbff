package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.GoodsInOutBillFragment;

/**
 * The stock in/out bills of one goods item ("GoodsBillDetail" in the intent).
 */
public class InventoryListInAndOutBillGoodsAct extends TitleWithLeftIconFragAct {
	private GoodsInOutBillFragment contentFragment = new GoodsInOutBillFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "出入库明细";
	}
}
