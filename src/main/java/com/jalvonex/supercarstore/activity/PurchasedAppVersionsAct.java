/*
 * Deprecated screen that places a version-info fragment into fl_view of its own layout.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.VersionInfoFragment;

@Deprecated
public class PurchasedAppVersionsAct extends SlidingAct {
	private VersionInfoFragment fragment = new VersionInfoFragment();

	public PurchasedAppVersionsAct() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null drops the saved state, so no earlier fragment is restored and the replace
		// below installs the fresh one.
		super.onCreate(null);
		setContentView(R.layout.activity_purchased_app_versions);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_view, fragment).commit();
	}

}
