/*
 * Screen titled "位置" that hosts one MapAddressFragment as its content through the base class's
 * getContentFragment hook. It returns false from shouldInterceptBack, and its onCreate and goBack
 * only defer to the base class.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MapAddressFragment;

public class ShowLocationAct extends TitleWithLeftIconFragAct {

    /**
     * Created together with the activity; getContentFragment returns this same instance on every
     * call.
     */
    private MapAddressFragment locationFragment = new MapAddressFragment();

    @Override
    protected Fragment getContentFragment() {
        return locationFragment;
    }

    @Override
    protected boolean shouldInterceptBack() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "位置";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void goBack() {
        super.goBack();
    }
}
