/*
 * Shows a FeaturePackageFragment under a title bar with a fixed title, with the
 * TitleWithLeftIconFragAct base class hosting both. A click on the title bar calls goBack, and
 * initView runs view lookup, listener binding and title update in that order after the base setup.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.FeaturePackageFragment;

@Deprecated
public class VersionInfoAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    /**
     * Created with the activity, so every call to getContentFragment returns this same instance.
     */
    private FeaturePackageFragment contentFragment = new FeaturePackageFragment();

    @Override
    protected Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any click on the title bar goes back.
        setTitleBarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected String getTitleText() {
        return "版本介绍";
    }

    @Override
    protected void goBack() {
        super.goBack();
    }

    private void findViews() {
    }

    private void bindListeners() {
    }

    private void updateTitle() {
    }
}
