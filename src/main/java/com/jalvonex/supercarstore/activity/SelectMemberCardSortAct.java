/*
 * Titled screen under a fixed title that hosts one SelectCardSortFragment, created with the
 * activity.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.SelectCardSortFragment;

public class SelectMemberCardSortAct extends TitleWithLeftIconFragAct{
    public static final String TAG = ChangeMemberCardSortAct.class.getSimpleName();
    private static String title = "选择卡种";
    /**
     * The same instance is returned on every getContentFragment call.
     */
    private SelectCardSortFragment sortFragment = new SelectCardSortFragment();

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return sortFragment;
    }
}
