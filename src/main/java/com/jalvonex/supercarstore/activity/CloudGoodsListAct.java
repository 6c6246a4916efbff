/*
 * Hosts the cloud goods search list and applies a filter returned by a child screen.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CloudGoodsSearchFragment;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;

public class CloudGoodsListAct extends TitleWithLeftIconFragAct {
	private CloudGoodsSearchFragment goodsListFragment = new CloudGoodsSearchFragment();
	
	@Override
	protected Fragment getContentFragment() {
		return goodsListFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return "云商品管理";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return goes on; request 666 must also carry a non-null
		// CommonFilterCloudGoodsInfo extra, which replaces the list's filter, and anything else is
		// ignored.
		switch (resultCode) {
		case RESULT_OK:
			break;
		default:
			return;
		}
		switch (requestCode) {
		case 666:
			if (data != null) {
				CommonFilterCloudGoodsInfo filter = (CommonFilterCloudGoodsInfo) data.getSerializableExtra("CommonFilterCloudGoodsInfo");
				if (filter != null) {
					goodsListFragment.setFilter(filter);
				}
			}
			break;
		default:
			break;
		}
	}
}
