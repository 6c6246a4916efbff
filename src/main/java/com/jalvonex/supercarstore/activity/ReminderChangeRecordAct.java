/*
 * Shows a RemindingLogFragment under the title "变更记录", both handed to the TitleWithLeftIconFragAct
 * base through its two overrides.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.RemindingLogFragment;

public class ReminderChangeRecordAct extends TitleWithLeftIconFragAct {
    private String title = "变更记录";
    private RemindingLogFragment changeRecordFragment;

    public ReminderChangeRecordAct() {
        super();
        // Created once per activity instance, so getContentFragment returns the same fragment on
        // every call.
        changeRecordFragment = new RemindingLogFragment();
    }

    @Override
    protected Fragment getContentFragment() {
        return changeRecordFragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }
}
