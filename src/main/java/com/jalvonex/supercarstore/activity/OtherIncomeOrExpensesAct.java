/*
 * Hosts the other-income or other-expense list and builds its title from intent extras:
 * RevenueSubType "2" picks the income label and any other value picks the expense label, prefixed
 * by a date from startTime and endTime.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.OtherIncomeOrExpensesListFragment;

import app.util3.DateUtils;

/**
 * 其他收入/其他支出页面
 */
public class OtherIncomeOrExpensesAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    /**
     * Static, so the label set in updateTitle is shared by every instance and returned by
     * getPageTitle.
     */
    private static String pageTitle = "";
    private OtherIncomeOrExpensesListFragment listFragment = new OtherIncomeOrExpensesListFragment();

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    private void updateTitle() {
        String revenueSubType = activity.getIntent().getStringExtra("RevenueSubType");
        String startTime = activity.getIntent().getStringExtra("startTime");
        String endTime = activity.getIntent().getStringExtra("endTime");
        if ("2".equals(revenueSubType)) {
            pageTitle = "其他收入";
        } else {
            pageTitle = "其他支出";
        }

        StringBuffer buffer = new StringBuffer();
        // Equal start and end times mean one day and get a full year-month-day label; otherwise
        // only endTime's year and month are shown. startTime must be present, or equals throws.
        if (startTime.equals(endTime)) {
            buffer.append(DateUtils.formatChineseYmd(startTime) + pageTitle);
        } else {
            buffer.append(DateUtils.formatChineseYearMonth(endTime) + pageTitle);
        }
        setTitleText(buffer.toString());
    }

    @Override
    protected String getPageTitle() {
        return pageTitle;
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }
}
