/*
 * Hosts the camera list fragment under a fixed title bar and adds no buttons or behaviour of its
 * own.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CameraListFragment;

/**
 * 摘要：摄像头管理
 */
public class CameraManageAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private CameraListFragment cameraFragment = new CameraListFragment();

    @Override
    protected String getPageTitle() {
        return "摄像头管理";
    }

    @Override
    protected Fragment getContentFragment() {
        return cameraFragment;
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
    }
}
