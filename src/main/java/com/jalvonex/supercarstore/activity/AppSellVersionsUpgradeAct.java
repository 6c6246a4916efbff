/*
 * Shows a version-upgrade screen: it extends SlidingAct, inflates its own layout and places a
 * SellVersionUpgradeFragment into the main_contant container.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.SellVersionUpgradeFragment;

/**
 * 版本升级界面
 *
 */
public class AppSellVersionsUpgradeAct extends SlidingAct{

	private SellVersionUpgradeFragment fragment = new SellVersionUpgradeFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null means the framework restores no saved fragment state, so the replace below
		// always installs this activity's fresh fragment instance.
		super.onCreate(null);
		setContentView(R.layout.app_sell_versions_upgrade_act);
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main_contant, fragment);
		ft.commit();
	}

}
