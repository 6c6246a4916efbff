/*
 * Shows a WebViewFragment and configures the title bar from a WebDetail passed as the serializable
 * "WebDetail" extra. When that extra is present, initView sets its title and adds a close button
 * that finishes the activity at once. For insurance pages it also sets a right icon. Back handling
 * walks the web view's history before finishing. Activity results are passed on to the fragment as
 * well.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.WebViewFragment;
import com.jalvonex.supercarstore.model.WebDetail;

public class CommonWebViewAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private WebViewFragment webFragment = new WebViewFragment();
	private WebDetail webDetail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment receives every result the activity gets, whatever the request code, after
		// the base class has handled it.
		webFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		webDetail = (WebDetail) getIntent().getSerializableExtra("WebDetail");
		if (webDetail != null) {
			setTitleText(webDetail.title);
			initCloseButton();
			// An insuranceType of "2" selects the SUPER_CAR_INSURANCE icon key. Any other value,
			// including null, selects CAR_INSURANCE, because "2".equals(null) is false.
			if (webDetail.isInsurance) {
				if("2".equals(webDetail.insuranceType)){
					updateRightIcon("SUPER_CAR_INSURANCE");
				}else{
					updateRightIcon("CAR_INSURANCE");
				}
			}
		}
	}

	@Override
	protected void goBack() {
		// With no WebDetail, the base back behaviour applies. With one, back steps through the
		// page history first and finishes only when no earlier page is left.
		if (webDetail != null) {
			goBackOrFinish();
		} else {
			super.goBack();
		}
	}

	private void initCloseButton() {
		LinearLayout confirmView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.titlebar_right_btn, null);
		TextView closeView = (TextView) confirmView.findViewById(R.id.confirmInTitle);
		closeView.setText("关闭");
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Puts the close button in right slot 0. Unlike back, it ends the activity whatever the
		// web history holds.
		setSlotView(confirmView, 0, true);
	}

	@Override
	protected String getDefaultTitle() {
		return "网页";
	}

	private void goBackOrFinish() {
		// Relies on the fragment having already created its WebView when back is handled.
		WebView webview = webFragment.getWebview();
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected Fragment getContentFragment() {
		return webFragment;
	}

	/**
	 * For the back key, goes back one page or finishes, and returns true so the event counts as
	 * handled. Every other key returns false here without reaching the base implementation.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		WebView webview = webFragment.getWebview();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Always uses the history-first path, whether or not a WebDetail was passed, unlike
		// goBack.
		goBackOrFinish();
	}


}
