/*
 * Shows revenue by pay type and builds the page title from the startTime and endTime intent
 * extras.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PayTypeRevenueFragment;

import app.util3.DateUtils;

/**
 * 摘要：营业收入界面
 */
public class BusinessIncomeAct extends TitleWithLeftIconFragAct {
    private static String title = "营业收入";
    private Activity activity;
    private PayTypeRevenueFragment incomeFragment = new PayTypeRevenueFragment();

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return incomeFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    /**
     * Requires a startTime extra, since equals is called on it. When startTime and endTime are
     * equal, the title is that day in Chinese date form followed by the title text. Otherwise only
     * endTime's year and month are used, so a range always shows as the month of its end date.
     */
    private void updateTitle() {
        String startTime = activity.getIntent().getStringExtra("startTime");
        String endTime = activity.getIntent().getStringExtra("endTime");

        StringBuffer titleString = new StringBuffer();
        if (startTime.equals(endTime)) {
            titleString.append(DateUtils.formatChineseYmd(startTime) + title);
        } else {
            titleString.append(DateUtils.formatChineseYearMonth(endTime) + title);
        }
        setTitleText(titleString.toString());
    }
}
