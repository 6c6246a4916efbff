/*
 * Supplies a layout to the base progress fragment and leaves view setup and click handling empty.
 */
package com.jalvonex.supercarstore.fragment;

import android.view.View;

import com.jalvonex.supercarstore.R;

public class CheckItemListFragment extends BaseProgressFragment implements View.OnClickListener {

	@Override
	protected void initView(View view) {
		
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_ncss_qualified_list;
	}

	@Override
	public void onClick(View v) {
		
	}

}
