/*
 * Shows a ChangeDetailFragment under a fixed title; the fragment is created once in the
 * constructor and the same instance is returned on every getContentFragment call.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ChangeDetailFragment;

public class ChangeCardHolderDetailAct extends TitleWithLeftIconFragAct {
    private ChangeDetailFragment fragment;
    private String title = "变更客户";

    public ChangeCardHolderDetailAct() {
        fragment = new ChangeDetailFragment();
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
    protected void initView() {
        // Adds nothing to the base view setup.
        super.initView();

    }

}
