/*
 * Hosts an OrderDetailFragment under a fixed title and records in a static flag whether such a
 * page is currently shown.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.OrderDetailFragment;

public class OrderDetailAct extends TitleWithLeftIconFragAct {
    private static String detailTitle = "订单详情";
    /**
     * Set true on every resume and false only on destroy, so it stays true while paused or
     * stopped; it is shared by all instances.
     */
    private static boolean showing = false;
    private OrderDetailFragment contentFragment = new OrderDetailFragment();

    public static boolean isShowing() {
        return showing;
    }

    @Override
    protected Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    protected String getPageTitle() {
        return detailTitle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showing = true;
    }
}
