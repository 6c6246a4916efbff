/*
 * Arrival-reminder screen: a reminder fragment fills the content, and its returnResult runs on
 * every goBack before the screen closes.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BookingReminderFragment;

/**
 * Activity描述
 * 到店提醒
 */
public class BookingArriveRemindAct extends TitleWithLeftIconFragAct {

    private Activity activity;

    private BookingReminderFragment fragment = new BookingReminderFragment();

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
        // returnResult must run before finish, so whatever it sets is in place when the activity
        // closes; super.goBack is not called.
        fragment.returnResult();
        activity.finish();
    }

    private void findViews() {

    }

    private void updateTitle() {
    }

    private void bindListeners() {

    }

    @Override
    protected String getPageTitle() {
        return "到店提醒";
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

}
