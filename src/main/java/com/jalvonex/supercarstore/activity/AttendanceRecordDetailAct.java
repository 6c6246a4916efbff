/*
 * Screen for one attendance record's details, hosting an AttendanceRecordDetailFrag under a fixed
 * title. updateTitle adds nothing to the title bar, and the back action simply finishes the
 * activity.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.AttendanceRecordDetailFrag;

public class AttendanceRecordDetailAct extends TitleWithLeftIconFragAct {
    private String title = "考勤记录详情";
    private AttendanceRecordDetailFrag fragment = new AttendanceRecordDetailFrag();
    private Activity activity;

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected boolean shouldInterceptBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    /**
     * Leaving here needs no confirmation, unlike the shift editor and location settings screens.
     */
    @Override
    protected void goBack() {
        finish();
    }

    private void updateTitle() {

    }
}
