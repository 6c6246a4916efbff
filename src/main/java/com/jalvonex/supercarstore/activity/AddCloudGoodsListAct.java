/*
 * Hosts CloudGoodsFragment for adding goods and routes two returned results into it: a filter
 * object to apply, and request 1009, which calls the fragment's init.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CloudGoodsFragment;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;

public class AddCloudGoodsListAct extends TitleWithLeftIconFragAct {
	private CloudGoodsFragment fragment = new CloudGoodsFragment();
	private Activity activity;

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results are dropped before either branch, so a cancelled filter or a cancelled
		// request 1009 leaves the fragment untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 666) {
			if (data == null) {
				return;
			}
			// The filter arrives serialized under "CommonFilterCloudGoodsInfo"; a null value keeps
			// the fragment's current filter.
			CommonFilterCloudGoodsInfo commonFilterCloudGoodsInfo = (CommonFilterCloudGoodsInfo) data.getSerializableExtra("CommonFilterCloudGoodsInfo");
			if (commonFilterCloudGoodsInfo != null) {
				fragment.applyFilter(commonFilterCloudGoodsInfo);
			}
		}
		else if (requestCode == 1009) {
            // Request 1009 needs only an OK result code; its intent data is not read.
            fragment.init();
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
	}

	@Override
	protected String getTitleName() {
		return "新增商品";
	}
}
