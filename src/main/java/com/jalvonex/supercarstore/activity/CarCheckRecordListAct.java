/*
 * Hosts CarCheckRecordListFragment as the only content. The back key finishes the activity
 * directly through goBack2, without calling the base class back handling.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CarCheckRecordListFragment;

public class CarCheckRecordListAct extends TitleWithLeftIconFragAct {
    private CarCheckRecordListFragment listFragment = new CarCheckRecordListFragment();

    private void goBack2() {
        finish();
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected String getPageTitle() {
        return "检车记录";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish() alone closes the screen.
        goBack2();
    }

    @Override
    protected void initView() {
        super.initView();
    }

}
