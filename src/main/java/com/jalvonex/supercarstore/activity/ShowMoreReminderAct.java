/*
 * Screen titled "更多提醒" that hosts a ClientRemindingFragment and re-runs its init whenever an
 * EventBus message with the action "reminding_refresh_data" arrives. It registers with the default
 * bus in onCreate and unregisters in onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ClientRemindingFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class ShowMoreReminderAct extends TitleWithLeftIconFragAct {
    private static String TITLE = "更多提醒";
    private Activity activity;
    private ClientRemindingFragment reminderFragment = new ClientRemindingFragment();

    @Override
    protected Fragment getContentFragment() {
        return reminderFragment;
    }

    @Override
    protected String getTitleText() {
        return TITLE;
    }

    @Override
    protected void initView() {
        super.initView();
        // The register and unregister calls pass this field, so it must be set before onCreate
        // reaches the register call.
        activity = this;
    }

    /**
     * Registration follows super.onCreate, so the subscriber is registered only after base setup,
     * including initView, has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //订阅事件
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    /**
     * Null messages and any other action are ignored. The matching action re-initialises the same
     * fragment instance that getContentFragment returned.
     */
    @Subscribe
    public void onEventMainThread(EventMessage message) {
        if (message == null) {
            return;
        }
        if ("reminding_refresh_data".equals(message.getAction())) {
            reminderFragment.init();
        }
    }
}
