/*
 * Shows a member card bill list under a title built from the intent's startTime and endTime
 * extras.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.MemberCardBillFragment;

import app.util3.DateUtils;

public class MemberCardBillListAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private MemberCardBillFragment listFragment = new MemberCardBillFragment();
    private static String cardTitle = "会员卡";

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return cardTitle;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    /**
     * The title is set once, in initView.
     */
    private void updateTitle() {
        String startTime = activity.getIntent().getStringExtra("startTime");
        String endTime = activity.getIntent().getStringExtra("endTime");
        StringBuffer titleSb = new StringBuffer();
        // startTime must be present, since equals is called on it. Equal dates give a day title,
        // otherwise endTime's year and month are used, and an empty endTime leaves the title
        // empty.
        if (startTime.equals(endTime)) {
            titleSb.append(DateUtils.formatChineseYmd(startTime) + cardTitle);
        } else if (!TextUtils.isEmpty(endTime)) {
            titleSb.append(DateUtils.formatChineseYearMonth(endTime) + cardTitle);
        }
        setTitleText(titleSb.toString());
    }
}
