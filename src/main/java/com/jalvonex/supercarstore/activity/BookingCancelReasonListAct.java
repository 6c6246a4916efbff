/*
 * Cancel-booking screen: a titled shell whose content is a cancel-booking fragment that asks for
 * the cancellation reason. Its init steps and lifecycle overrides add nothing beyond the
 * superclass.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CancelBookingFragment;

/**
 * Activity描述
 * 取消预约
 */
public class BookingCancelReasonListAct extends TitleWithLeftIconFragAct {

    private Activity activity;

    /**
     * Created with the activity and returned to the base class from getContentFragment.
     */
    private CancelBookingFragment fragment = new CancelBookingFragment();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    private void findViews() {

    }

    private void updateTitle() {
    }

    private void bindListeners() {

    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return "填写取消预约原因";
    }

}
