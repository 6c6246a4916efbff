/*
 * Hosts the booking switch fragment under a title bar. On leaving, it tells other booking screens
 * to reload if any switch changed.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BookingSwitchFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;

public class BookingSwitchSettingAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private BookingSwitchFragment switchFragment = new BookingSwitchFragment();

    @Override
    protected String getPageTitle() {
        return "预约开关";
    }

    @Override
    protected Fragment getContentFragment() {
        return switchFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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

    private void bindListeners() {

    }

    /**
     * The back action first posts booking_refresh_data_action on the EventBus if the fragment
     * reports hasChanged. Both BookingManagerAct and BookingListManagerAct handle that action by
     * re-initialising their fragments. The screen then finishes.
     */
    @Override
    protected void goBack() {
        if (switchFragment.hasChanged) {
            EventMessage event = new EventMessage();
            event.setAction("booking_refresh_data_action");
            EventBus.getDefault().post(event);
        }
        // activity is assigned in initView, so this needs initView to have run before back is
        // used.
        activity.finish();
    }

    private void updateTitle() {

    }
}
