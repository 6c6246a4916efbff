/*
 * Hosts a CloudGoodsDetailFragment under a fixed title, adding no behaviour beyond supplying both
 * to the base activity.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CloudGoodsDetailFragment;

public class CloudGoodsDetailAct extends TitleWithLeftIconFragAct {
	private CloudGoodsDetailFragment goodsDetailFragment = new CloudGoodsDetailFragment();
	
	@Override
	protected Fragment getContentFragment() {
		return goodsDetailFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return "云商品详情";
	}
}
