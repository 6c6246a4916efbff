/*
 * Displays one bill log entry through a BillLogDetailFragment and titles the screen from the
 * BillLogDetail passed in the intent under billLogDetail. The title joins the formatted finish
 * time with the operation type's description.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.BillLogDetailFragment;
import com.jalvonex.supercarstore.model.BillLogDetail;
import com.jalvonex.supercarstore.model.State;

import app.util3.DateUtils;

public class ReceptionOperationDetailAct extends TitleWithLeftIconFragAct {
    private Activity activity;

    /**
     * Starts empty and is never changed, so getPageTitle gives an empty title; the visible title
     * is set in initView.
     */
    private String subtitle = "";

    private BillLogDetailFragment logFragment = new BillLogDetailFragment();

    @Override
    protected String getPageTitle() {
        return subtitle;
    }

    @Override
    protected Fragment getContentFragment() {
        return logFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        BillLogDetail billLogDetail = (BillLogDetail) getIntent().getSerializableExtra("billLogDetail");
        // Without the extra, the title keeps its initial empty value.
        if (null == billLogDetail) {
            return;
        }

        String option = "";
        State operationTypeOption = billLogDetail.operationTypeOption;
        if (null != operationTypeOption) {
            option = operationTypeOption.getDesc();
        }

        String date = "";
        if (!TextUtils.isEmpty(billLogDetail.finishTime)) {
            date = DateUtils.formatDotMinuteFromDateTime(billLogDetail.finishTime);
        }

        // The two parts are joined with no separator and either may be empty: with no finish time
        // the title is only the description, and with neither it stays blank.
        setTitleText(date + option);
    }
}
