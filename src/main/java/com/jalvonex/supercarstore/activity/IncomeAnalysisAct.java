/*
 * Shows income analysis in a fragment, titled from the "startTime" and "endTime" intent extras
 * once the view is built.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.IncomeFragment;

import app.util3.DateUtils;

public class IncomeAnalysisAct extends TitleWithLeftIconFragAct {

    private static String title = "收入分析";
    private Activity activity;
    private IncomeFragment contentFragment = new IncomeFragment();

    /**
     * Equal start and end give a full date before the title; differing ones give the end date's
     * year and month; an empty end date leaves the title blank. startTime must be non-null because
     * equals is called on it.
     */
    private void updateTitle() {
        String startTime = activity.getIntent().getStringExtra("startTime");
        String endTime = activity.getIntent().getStringExtra("endTime");
        StringBuffer sb = new StringBuffer();
        if (startTime.equals(endTime)) {
            sb.append(DateUtils.formatChineseYmd(startTime) + title);
        } else {
            if (!TextUtils.isEmpty(endTime)) {
                sb.append(DateUtils.formatChineseYearMonth(endTime) + title);
            }
        }
        setTitleText(sb.toString());
    }

    @Override
    protected Fragment getContentFragment() {
        return contentFragment;
    }


    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }
}
