/*
 * Hosts a CameraDiscernRecordFragment listing camera recognition records and applies filter values
 * returned to it. A result with request code 1 carries a recognition type plus start and end
 * times, which are set on the fragment before it reloads through init().
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CameraDiscernRecordFragment;
import com.jalvonex.supercarstore.model.BaseState;

public class AllCameraDiscernRecordAct extends TitleWithLeftIconFragAct {
    private CameraDiscernRecordFragment fragment = new CameraDiscernRecordFragment();

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return "全部摄像识别";
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both an OK result and non-null data are needed; otherwise the current filter and data
        // stay as they are.
        if (Activity.RESULT_OK == resultCode && data != null) {
            if (requestCode == 1) {
                // A missing extra comes back as null and is passed to the fragment setter as is.
                BaseState selectDiscernType = (BaseState) data.getSerializableExtra("selectDiscernType");
                String startTime = data.getStringExtra("startTime");
                String endTime = data.getStringExtra("endTime");
                //设置筛选的识别类型
                fragment.setStateFilter(selectDiscernType);
                //设置开始时间和结束时间
                fragment.setStartDate(startTime);
                // All three filters are set before init() reloads, so the reload uses the new type
                // and date range together.
                fragment.setEndDate(endTime);
                //重新获取数据
                fragment.init();
            }
        }
    }
}
