/*
 * Shows an AppSellVersionFragment in a layout without a title bar, on the SlidingAct base.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.AppSellVersionFragment;

public class SellVersionsIntroduceAct extends SlidingAct{

	private AppSellVersionFragment versionsFragment = new AppSellVersionFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState gives the base class no saved state to
		// restore, and the fragment is added fresh each time.
		super.onCreate(null);
		setContentView(R.layout.common_no_include_title_layout);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, versionsFragment).commit();
	}
}
