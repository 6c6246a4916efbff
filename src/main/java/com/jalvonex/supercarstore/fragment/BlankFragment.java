/*
 * Supplies the fragment_blank layout to BaseProgressFragment and runs the same find-views,
 * set-listeners, init order as the other fragments here, but every step and the click handler are
 * empty.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;

import com.jalvonex.supercarstore.R;

/**
 * 空页面
 */
public class BlankFragment extends BaseProgressFragment implements View.OnClickListener {

	public static final String TAG = BlankFragment.class.getSimpleName();
	private Activity activity;

	@Override
	protected void initView(View contentView) {
		activity = getActivity();
		findViews(contentView);
		setListener();
		init();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_blank;
	}

	private void findViews(View contentView) {
	}

	private void setListener() {
	}

	private void init() {
	}

	@Override
	public void onClick(View v) {
	}

}
