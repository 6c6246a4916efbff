/*
 * Shows a QR-scanning fragment by putting one QrScanFragment, created with the activity, into the
 * layout's container view during onCreate.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.QrScanFragment;

public class ScanReceiptQRcodeAct extends BaseFragAct {
    private Activity activity;

    private QrScanFragment contentFragment = new QrScanFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.app_fragment_layout);
        super.onCreate(savedInstanceState);
        activity = this;
        findViews();
        setupViews();
        initData();
    }

    private void initData() {
        attachFragment();
    }

    private void attachFragment() {
        // A null from getFragment, which subclasses may override, skips the transaction and leaves
        // the container empty.
        Fragment fragment = getFragment();
        if (fragment == null) {
            return;
        }
        // replace removes any fragment already in R.id.container, so after a re-creation only this
        // instance is attached there.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    protected Fragment getFragment() {
        return contentFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setupViews() {
    }

    private void findViews() {
    }

}
