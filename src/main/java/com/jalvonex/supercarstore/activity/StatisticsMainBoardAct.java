/*
 * Hosts a StatisticsMainBoardFragment under the shared title bar, with the fixed title held in
 * titleText.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.StatisticsMainBoardFragment;

/**
 * 营业统计主界面
 */

public class StatisticsMainBoardAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
    /**
     * Built together with the activity and handed to the base class through getContentFragment.
     */
    private StatisticsMainBoardFragment boardFragment = new StatisticsMainBoardFragment();
    private static String titleText = "营业统计";

    @Override
    protected Fragment getContentFragment() {
        return boardFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return titleText;
    }

    @Override
    public void onClick(View v) {

    }
}
