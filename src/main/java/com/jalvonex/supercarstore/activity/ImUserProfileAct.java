/*
 * Contact profile page that hosts ContactDetailFragment under the title 详细资料; on back navigation
 * it reports RESULT_OK to the caller and finishes.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ContactDetailFragment;

/**
 * 联系人详细资料
 */
public class ImUserProfileAct extends TitleWithLeftIconFragAct {

    private Activity activity;

    private ContactDetailFragment profileFragment = new ContactDetailFragment();

    @Override
    protected Fragment getContentFragment() {
        return profileFragment;
    }

    @Override
    protected String getPageTitle() {
        return "详细资料";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ---------------------------------- 生命周期 ----------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // ---------------------------------- 生命周期 ----------------------------------

    // ---------------------------------- 基本显示 ----------------------------------
    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
        findViews();
        bindListeners();

        updateTitle();
    }

    @Override
    protected void goBack() {
        // Every back press reports RESULT_OK, whether or not anything changed. setResult runs
        // after super.goBack() and is followed by an explicit finish.
        super.goBack();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void bindListeners() {
    }

    private void updateTitle() {
    }

    private void findViews() {
    }
    // ---------------------------------- 基本显示 ----------------------------------
}
