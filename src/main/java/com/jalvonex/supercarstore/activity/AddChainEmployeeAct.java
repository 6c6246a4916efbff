/*
 * Shows PhoneRegisterFragment under a fixed add-employee title; creation and result handling
 * simply defer to the superclass.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PhoneRegisterFragment;

/**
 * @description：连锁新增员工
 */
public class AddChainEmployeeAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    /**
     * Kept in a field so getContentFragment returns the same instance on every call.
     */
    private PhoneRegisterFragment fragment = new PhoneRegisterFragment();

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
    }

    @Override
    protected String getTitleName() {
        return "新增员工";
    }
}
