/*
 * Hosts CarBillFragment as its only content. Beyond the page title, the activity adds nothing and
 * just keeps a reference to itself once initView runs.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CarBillFragment;

public class CarDiscernRecordDetailAct extends TitleWithLeftIconFragAct {
    private CarBillFragment detailFragment = new CarBillFragment();
    private Activity activity;

    @Override
    protected Fragment getContentFragment() {
        return detailFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
    }

    @Override
    protected String getPageTitle() {
        return "摄像识别详情";
    }
}
