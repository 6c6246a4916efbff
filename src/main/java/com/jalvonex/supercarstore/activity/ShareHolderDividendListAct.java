package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ShareHolderDividendListFragment;

import app.util3.DateUtils;

/**
 * Screen titled for shareholder dividends. Its content is ShareHolderDividendListFragment; a row opens the
 * dividend withdrawals of the same days.
 */
public class ShareHolderDividendListAct extends TitleWithLeftIconFragAct {
    private ShareHolderDividendListFragment listFragment = new ShareHolderDividendListFragment();

    @Override
    protected String getPageTitle() {
        return "股东分红";
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Its way in is the workbench tile, which gives no dates: the list starts on today.
        if (getIntent().getStringExtra("startTime") == null) {
            getIntent().putExtra("startTime", DateUtils.todayDash()).putExtra("endTime", DateUtils.todayDash());
        }
        super.onCreate(savedInstanceState);
    }
}
