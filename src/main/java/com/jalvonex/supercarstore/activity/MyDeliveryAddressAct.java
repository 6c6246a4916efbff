/*
 * Shows the user's delivery addresses in a DeliveryAddressFragment under a fixed title. Pressing
 * the system back key finishes the activity through close, without calling the base onBackPressed.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.DeliveryAddressFragment;

/**
 * @describe 我的收货地址
 */
public class MyDeliveryAddressAct extends TitleWithLeftIconFragAct {
    private DeliveryAddressFragment deliveryFragment = new DeliveryAddressFragment();

    private void close() {
        finish();
    }

    @Override
    protected Fragment getContentFragment() {
        return deliveryFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return "我的收货地址";
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
    }
}
