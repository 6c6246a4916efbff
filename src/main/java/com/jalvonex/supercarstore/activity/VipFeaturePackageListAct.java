/*
 * Gives the titled host activity one VipPurchaseFragment, created along with the activity, and the
 * fixed title shown above it.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.VipPurchaseFragment;

/**
 * The value-added (VIP) feature packages the store can buy.
 */
public class VipFeaturePackageListAct extends TitleWithLeftIconFragAct {
	private VipPurchaseFragment contentFragment = new VipPurchaseFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "增值服务";
	}
}
