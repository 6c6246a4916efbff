/*
 * Booking-cycle settings screen that shows a cycle fragment and saves the setting whenever goBack
 * runs.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BookingCycleFragment;

/**
 * Activity描述
 * 预约周期
 */
public class BookingCycleListAct extends TitleWithLeftIconFragAct {
    private Activity activity;


    /**
     * The same instance that goBack saves from.
     */
    private BookingCycleFragment fragment = new BookingCycleFragment();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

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

    @Override
    protected void goBack() {
        // Saving comes before finish on every goBack, and super.goBack is not called.
        fragment.saveBookingSetting();
        activity.finish();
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
        return "可预约周期";
    }
}
