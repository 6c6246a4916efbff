/*
 * Supplies a PurchasedVipFeatureFragment and a fixed title to the TitleWithLeftIconFragAct base.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PurchasedVipFeatureFragment;

public class VipFeatureDetailAct extends TitleWithLeftIconFragAct{
    private static String title = "已购增值服务";
    /**
     * Created once per activity, so each call returns the same fragment.
     */
    private PurchasedVipFeatureFragment contentFragment = new PurchasedVipFeatureFragment();
    @Override
    protected Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }
}
