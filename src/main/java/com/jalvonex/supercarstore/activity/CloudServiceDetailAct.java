/*
 * Shows one cloud service item's detail fragment under a fixed title. The fragment is made with
 * the activity, and that same instance is returned each time.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CloudServiceDetailFragment;

/**
 * Detail of one cloud service item ("CloudServiceItemId" in the intent).
 */
public class CloudServiceDetailAct extends TitleWithLeftIconFragAct {
	private CloudServiceDetailFragment contentFragment = new CloudServiceDetailFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "云服务详情";
	}
}
