/*
 * Shows a remark-editing fragment under the title held in the title field, with the fragment
 * created once in the constructor.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.RemarkEditFragment;

public class MallGoodsBuyRemarkAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private String title = "订单备注";
    private RemarkEditFragment fragment;

    public MallGoodsBuyRemarkAct() {
        fragment = new RemarkEditFragment();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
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
    protected void initView() {
        super.initView();
        // After the base setup in super.initView, the activity is stored and then findViews,
        // bindListeners and updateTitle run in that order.
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    private void findViews() {
    }

    private void bindListeners() {
    }

    private void updateTitle() {
    }
}
