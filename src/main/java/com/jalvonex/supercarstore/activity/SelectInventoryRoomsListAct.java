/*
 * Titled screen whose content is one StoreRoomFragment; the fragment is created with the activity
 * and the same instance is returned whenever the content fragment is requested.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.StoreRoomFragment;

public class SelectInventoryRoomsListAct extends TitleWithLeftIconFragAct {

    private static String title = "选择库房";
    private StoreRoomFragment roomsFragment = new StoreRoomFragment();

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return roomsFragment;
    }
}
