/*
 * Follows the same host pattern as EtopPlateCaptureAct without the car search and binding flow:
 * set a layout holding content_frame, register on the default event bus, place the single fragment
 * instance there, and unregister in onDestroy.
 */
package com.jalvonex.supercarstore.etop.plate;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.BaseFragAct;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import app.plate.CarNumberCaptureFragment;
import app.util3.NetworkUtils;

/**
 * Hosts CarNumberCaptureFragment. It listens on the event bus for action_change_bottom and passes the
 * margin, converted to px, to the fragment.
 */
public class EtopPlateCarNumberCaptureAct extends BaseFragAct {
    /**
     * One instance for the activity's whole life, so margin events reach the same fragment that
     * attachFragment displayed.
     */
    private CarNumberCaptureFragment carNumberFragment = new CarNumberCaptureFragment();
    private Activity activity;

    protected Fragment getFragment() {
        return carNumberFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout holding content_frame is set first so attachFragment can replace into it
        // later in onCreate.
        setContentView(R.layout.base_content_vertical_center_layout);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        initData();
        registerEventBus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerEventBus so the default bus stops delivering events after
        // destruction.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
        attachFragment();
    }

    private void attachFragment() {
        Fragment fragment = getFragment();
        if (fragment == null) {
            return;
        }
        // replace swaps out any fragment already in content_frame instead of adding a second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    private void findViews() {

    }

    private void initData() {
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null)
            return;
        if ("action_change_bottom".equals(eventMessage.getAction())) {
            // marginBottom must hold an Integer in dp; the parent posts 0, which converts to 0 px.
            int dp = (Integer) eventMessage.getObject("marginBottom");
            carNumberFragment.setBottomMargin(NetworkUtils.dpToPx(this, dp));
        }
    }
}
