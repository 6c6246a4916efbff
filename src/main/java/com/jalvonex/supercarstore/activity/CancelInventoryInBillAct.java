/*
 * Pairs the cancel-bill fragment with its static title text; all behaviour comes from the fragment
 * and the base class.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CancelInventoryInBillFragment;

public class CancelInventoryInBillAct extends TitleWithLeftIconFragAct {
    private static String title = "撤单";
    private CancelInventoryInBillFragment billFragment = new CancelInventoryInBillFragment();

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return billFragment;
    }
}
