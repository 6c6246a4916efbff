/*
 * Shows a balance summary screen: a BalanceFragment sits under the shared title bar, and the title
 * is built from the "startTime" and "endTime" intent extras. initView runs the base setup first
 * and only then replaces the default title.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.BalanceFragment;

import app.util3.DateUtils;

public class StatisticBalanceAct extends TitleWithLeftIconFragAct {
    private static String balanceLabel = "结余";
    private BalanceFragment contentFragment = new BalanceFragment();

    private Activity activity;

    @Override
    protected Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return balanceLabel;
    }

    private void updateTitle() {
        String startTime = this.activity.getIntent().getStringExtra("startTime");
        String endTime = this.activity.getIntent().getStringExtra("endTime");
        StringBuffer titleBuffer = new StringBuffer();
        // Equal start and end times give a single-day title from formatChineseYmd. Otherwise the
        // month of endTime is used. If the times differ and endTime is empty, the title is set to
        // an empty string.
        if (startTime.equals(endTime)) {
            titleBuffer.append(DateUtils.formatChineseYmd(startTime) + balanceLabel);
        } else if (!TextUtils.isEmpty(endTime)) {
            String xTime = DateUtils.formatChineseYearMonth(endTime);
            titleBuffer.append(xTime + balanceLabel);
        }
        setTitleText(titleBuffer.toString());
    }

    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
        updateTitle();
    }
}
