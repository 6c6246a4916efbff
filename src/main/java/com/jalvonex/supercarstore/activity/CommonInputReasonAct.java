/*
 * Hosts a TextInputFragment for entering a reason, titled with the launching intent's title extra,
 * which is null when the caller sets none.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.TextInputFragment;

public class CommonInputReasonAct extends TitleWithLeftIconFragAct {
	
	private TextInputFragment reasonFragment = new TextInputFragment();
	
	@Override
	protected Fragment getContentFragment() {
		return reasonFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		String title=getIntent().getStringExtra("title");
		return title;
	}
}
