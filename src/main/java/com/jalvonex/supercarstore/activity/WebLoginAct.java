/*
 * Screen that shows a ScanCaptureFragment under the title "二维码" (QR code). It hands that fragment
 * to the parent class as its content, and goBack closes the activity.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ScanCaptureFragment;

/**
 * <p>
 * [功能说明]网页登录
 */
public class WebLoginAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private String title = "二维码";

    /**
     * Created together with the activity, so every call to getContentFragment returns this one
     * instance.
     */
    private ScanCaptureFragment qrCodeFragment = new ScanCaptureFragment();

    @Override
    protected Fragment getContentFragment() {
        return qrCodeFragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected void goBack() {
        // Back navigation simply finishes this activity.
        this.finish();
    }

    private void findViews() {

    }

    private void bindListeners() {

    }

    private void updateTitle() {

    }

}
