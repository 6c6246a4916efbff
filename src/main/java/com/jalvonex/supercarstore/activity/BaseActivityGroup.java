/*
 * On start, requests overlay permission when the stored show-ball flag is set and otherwise starts
 * the float service; on stop, starts the float service once the app is no longer in the
 * foreground.
 */
package com.jalvonex.supercarstore.activity;

import android.app.ActivityGroup;

import permission.LocalStore;

import app.util3.FloatBallHelper;

public abstract class BaseActivityGroup extends ActivityGroup {
    @Override
    protected void onStart() {
        super.onStart();

        if (LocalStore.getShowOnlineBall()) {
            FloatBallHelper.requestOverlayPermission(this);
        } else {
            FloatBallHelper.startFloatService(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!FloatBallHelper.isAppInForeground(this)) {
            FloatBallHelper.startFloatService(this);
        }
    }

}
