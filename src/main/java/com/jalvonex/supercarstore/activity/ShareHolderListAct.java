/*
 * Fixed-title screen whose content is a ShareHolderFragment created with the activity; onCreate
 * only forwards to the base class.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ShareHolderFragment;

public class ShareHolderListAct extends TitleWithLeftIconFragAct {
    private ShareHolderFragment listFragment = new ShareHolderFragment();

    @Override
    protected String getPageTitle() {
        return "选择分红股东";
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
