/*
 * Opens the printer test tools: one button clears the stored printer data, another opens printer
 * settings, and a third starts Test4PrintFormActivity, while a progress bar is shown fixed at 80.
 */
package com.jalvonex.supercarstore.printer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.TitleActivity;
import com.jalvonex.supercarstore.view.widget.AbHorizontalProgressBar;

import app.inject.ViewId;
import app.inject.ViewInjector;
import permission.PrinterDatabase;

import org.android.tools.Toast.ToastUtils;

/**
 * 打印测试首界面
 */
public class TestActivity extends TitleActivity{
	@ViewId(id = R.id.progressBar)
	private AbHorizontalProgressBar progressBar;
	// Named as their ids: ViewInjector binds them by name and hands them clickListener.
	private Button clearData;
	private Button printerSetting;
	private Button test4Print;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		// The listener field is initialized when the activity is constructed, before onCreate
		// runs, so it is already non-null when it is handed to the injector here.
		ViewInjector.injectWithListener(TestActivity.class, this, this, true, clickListener);
		progressBar.setProgress(80);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_test;
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.clearData:
				// A toast confirming the removal follows right away, and nothing else on this
				// screen is refreshed.
				PrinterDatabase.clear();
				ToastUtils.showSampleToast(TestActivity.this, "数据已清除");
				break;
			case R.id.printerSetting:
				ActivityNavigator.openPrinterSetting(TestActivity.this);
				break;
			case R.id.test4Print:
				Intent intent = new Intent(TestActivity.this, Test4PrintFormActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
}
