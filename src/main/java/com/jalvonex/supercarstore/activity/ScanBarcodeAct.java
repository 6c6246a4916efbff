/*
 * Hosts CaptureFragment under a fixed title in the shared title-with-left-icon container. initView
 * runs three helper hooks after the base setup.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CaptureFragment;

public class ScanBarcodeAct extends TitleWithLeftIconFragAct {

	private CaptureFragment barcodeFragment = new CaptureFragment();
	private Activity activity;
	private String titleText = "扫描条形码";
	@Override
	protected Fragment getContentFragment() {
		return barcodeFragment;
	}

	@Override
	protected String getTitleText() {
		return titleText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	/**
	 * Overridden so back navigation simply finishes this activity.
	 */
	@Override
	protected void goBack() {
		finish();
	}

	private void findViews() {

	}

	private void bindListeners() {


	}

	private void updateTitle(){

	}

}
