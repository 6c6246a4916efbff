package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.StoreRoomListFragment;

/**
 * The store rooms that are switched off; a long press edits or deletes one.
 */
public class UnActiveInventoryRoomSettingAct extends TitleWithLeftIconFragAct {
	private StoreRoomListFragment contentFragment = StoreRoomListFragment.newInstance(false);

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "未启用仓库";
	}
}
