/*
 * Supplies the fragment_placeholder4 layout to its progress-fragment base class; its view setup
 * and click handler have empty bodies, so it shows that layout and adds no behavior.
 */
package com.jalvonex.supercarstore.fragment;

import android.view.View;

import com.jalvonex.supercarstore.R;

/**
 * A placeholder.
 * 
 */
public class PlaceholderFragment4 extends BaseProgressFragment implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = PlaceholderFragment4.class.getSimpleName();

	@Override
	protected int getContentView() {
		return R.layout.fragment_placeholder4;
	}

	@Override
	protected void initView(View view) {

	}

	@Override
	public void onClick(View v) {

	}

}
