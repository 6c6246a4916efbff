/*
 * Hosts the check item detail fragment under a fixed title bar and forwards every activity result
 * straight to it.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CarCheckItemDetailFragment;

/**
 * 摘要：检车项目详情
 */
public class CarCheckItemDetailAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private String title = "项目详情";
    private CarCheckItemDetailFragment detailFragment = new CarCheckItemDetailFragment();

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected Fragment getContentFragment() {
        return detailFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on regardless of its request and result codes, leaving the
        // fragment to decide what applies.
        detailFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        updateTitle();
    }

    private void findViews() {

    }

    private void updateTitle() {

    }
}
