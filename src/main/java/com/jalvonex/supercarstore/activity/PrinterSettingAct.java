/*
 * Hosts the print-settings fragment under a titled screen and relays activity results to it. Every
 * result reaches the fragment first. On RESULT_OK the activity also shows a toast for request
 * codes 2 and 1. On finish the fragment sets its result before the activity closes, so the result
 * travels back to the caller.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.jalvonex.supercarstore.fragment.PrintSettingFragment;

public class PrinterSettingAct extends TitleWithLeftIconFragAct {
	private PrintSettingFragment fragment=new PrintSettingFragment();
	private Activity activity;
	private String title = "打印设置";

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getActTitle() {
		return title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fragment.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 2:
			Toast.makeText(activity, "蓝牙打开成功，请选择打印类型", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(activity, "打印设置成功，请选择打印类型", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Must run before super.finish(), because a result set after finishing would not reach the
		// caller.
		this.fragment.setActivityResult();
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// Kept as the context for the toasts in onActivityResult.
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
