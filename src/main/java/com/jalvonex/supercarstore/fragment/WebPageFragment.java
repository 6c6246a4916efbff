/*
 * Renders an HTML string from the "introduction" Intent extra inside a WebView. The WebView stays
 * hidden behind a loading view until the chrome client reports progress 100, and then it is shown.
 * Tapped links load inside the same WebView, except tel: links, which go to NetworkUtils.callPhone
 * with the scheme removed. JavaScript alerts are confirmed at once without any dialog.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;

import app.util3.NetworkUtils;

public class WebPageFragment extends BaseProgressFragment implements View.OnClickListener {

	private Activity activity;
	public static final String TAG = WebPageFragment.class.getSimpleName();
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private WebView webView;

	@Override
	protected int getContentView() {
		return R.layout.down_html_layout;
	}

	@Override
	protected void initView(View root) {
		activity = getActivity();
		findViews(root);
		setListener();
		init();
	}

	private void findViews(View root) {
		loadingLayout = (LinearLayout) root.findViewById(R.id.loading_layout);
		emptyLayout = (LinearLayout) root.findViewById(R.id.empty_layout);
		webView = (WebView) root.findViewById(R.id.webView);
	}

	private void init() {
		Intent intent = activity.getIntent();
		String introduction = intent.getStringExtra("introduction");
		initPage(introduction);
	}

	private void initPage(String introduction) {
		webView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		// The loading view covers the page from the start; the web view is revealed only by
		// ProgressChromeClient once progress reaches 100.
		loadingLayout.setVisibility(View.VISIBLE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		// A wide viewport combined with overview mode starts zoomed out, so the page fits the
		// screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		// Each setting is applied only on API levels that have it: plugin state from 8, file-URL
		// access limits from 16, mixed-content mode from 21.
		if (Build.VERSION.SDK_INT >= 8) {
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}
		if (Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// With a null base URL, relative links in the HTML have no base to resolve against.
		webView.loadDataWithBaseURL(null, introduction, "text/html", "utf-8", null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					// The "tel:" prefix is stripped before dialing, so "tel:12345" is passed on as
					// "12345".
					String telNumber = Uri.parse(url).toString();
					if (telNumber != null) {
						NetworkUtils.callPhone(activity, "", telNumber.replace("tel:", ""));
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true for every URL means the WebView never follows a link by itself;
				// non-tel links are reloaded explicitly through view.loadUrl.
				return true;
			}
		});
		webView.setWebChromeClient(new ProgressChromeClient());
	}

	private void setListener() {

	}

	@Override
	public void onClick(View v) {

	}

	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				// A zero delay still posts the Runnable to the current thread's queue, so the
				// views switch only after this callback returns.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingLayout.setVisibility(View.GONE);
						webView.setVisibility(View.VISIBLE);
					}
				}, 0);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Confirming the result and returning true marks the alert as handled, so the page
			// continues without a dialog.
			result.confirm();
			return true;
		}
	}
}
