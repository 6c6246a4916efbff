/*
 * Hosts the order bill detail fragment under a fixed order-result title, supplied to the base
 * screen through getPageTitle and getContentFragment.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.OrderBillDetailFragment;

public class PayResultAct extends TitleWithLeftIconFragAct {
    private static String title = "订单结果";
    private OrderBillDetailFragment orderBillFragment = new OrderBillDetailFragment();

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return orderBillFragment;
    }
}
