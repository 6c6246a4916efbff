/*
 * Hands the fixed operation-log title and a MaterialBillLogFragment to the base activity through
 * its two overrides; no other behavior is added.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MaterialBillLogFragment;

/**
 * Function:操作记录
 * 
 */
public class ListLogByMaterialBillAct extends TitleWithLeftIconFragAct {
	// title param
	private String title = "操作记录";
	// UI param
	private MaterialBillLogFragment fragment = new MaterialBillLogFragment();

	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

}
