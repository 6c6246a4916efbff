/*
 * Shows a CheckItemListFragment under a fixed title; the fragment is created once in the
 * constructor and returned on every getContentFragment call.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CheckItemListFragment;

public class ChangeMemberItemAct extends TitleWithLeftIconFragAct {
    private CheckItemListFragment fragment;
    private static String title = "变更项目";

    public ChangeMemberItemAct() {
        fragment = new CheckItemListFragment();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }
}
