/*
 * Shows a maintenance instruction fragment under a fixed title; the fragment is built in the
 * constructor, so getContentFragment returns the same instance on every call.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MaintenanceInstructionFragment;

public class MaintenanceManualAct extends TitleWithLeftIconFragAct {
    private MaintenanceInstructionFragment fragment;

    public MaintenanceManualAct(){
        fragment=new MaintenanceInstructionFragment();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return "保养手册";
    }
}
