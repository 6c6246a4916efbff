/*
 * Shows a SelectMemberCardFragment under a discount-selection title; the fragment is created along
 * with the activity and returned as is.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.SelectMemberCardFragment;
import com.jalvonex.supercarstore.model.BillQueryCarResult;

public class ReceptionSelectMemberCardAct extends TitleWithLeftIconFragAct {
    private static String title = "选择折扣";
    private Activity activity;
    private SelectMemberCardFragment memberCardFragment = new SelectMemberCardFragment();
    /**
     * A static BillQueryCarResult, created once with the class and shared by all instances and any
     * other code that uses the class.
     */
    public static BillQueryCarResult billQueryCarResult = new BillQueryCarResult();

    @Override
    protected Fragment getContentFragment() {
        return memberCardFragment;
    }

    @Override
    protected String getActivityTitle() {
        return title;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
    }

}
