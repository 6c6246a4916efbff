/*
 * Booking-count settings screen that shows a settings fragment and saves it when the user goes
 * back.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BookingSettingFragment;

/**
 * 预约数量设置
 */
public class BookingAlarmNumSettingAct extends TitleWithLeftIconFragAct {

    /**
     * Built with the activity; goBack relies on this same instance to save.
     */
    private BookingSettingFragment fragment = new BookingSettingFragment();

    private Activity activity;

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
        // Every goBack saves first and then finishes directly without calling super.goBack, so no
        // result is set here and the base back handling does not run.
        fragment.saveSettings();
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
        return "可预约数量";
    }
}
