/*
 * Shows a ClientCouponDetailFragment under a fixed title; the fragment is created once in the
 * constructor and the same instance is returned on every getContentFragment call.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ClientCouponDetailFragment;

public class ClientCouponDetailAct extends TitleWithLeftIconFragAct {
    private static String title = "券详情";
    private ClientCouponDetailFragment fragment;

    public ClientCouponDetailAct() {
        fragment = new ClientCouponDetailFragment();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

}
