/*
 * Shows a BillPaymentDetailFragment under a fixed title, and replaces the base back handling with
 * a plain finish of this activity.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BillPaymentDetailFragment;

public class CheckDetailAct extends TitleWithLeftIconFragAct {
    private static String title = "支付明细";
    private Activity activity;
    private BillPaymentDetailFragment fragment;

    public CheckDetailAct() {
        fragment = new BillPaymentDetailFragment();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
    }

    @Override
    protected void goBack() {
        // Relies on activity having been set in initView; the base goBack is not called.
        activity.finish();
    }
}
