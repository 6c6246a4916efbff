/*
 * Hosts the cloud service list and hands it a category chosen on a child screen started with
 * request 666.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.CloudServiceListFragment;
import com.jalvonex.supercarstore.model.CloudCategory;
import com.jalvonex.supercarstore.model.SubCloudCategory;

public class CloudServiceListAct extends TitleWithLeftIconFragAct {
	
	private static String titleText = "云服务管理";
	private CloudServiceListFragment categoryFragment = new CloudServiceListFragment();
	
	@Override
	protected Fragment getContentFragment() {
		return categoryFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return titleText;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 666:
			// On RESULT_OK with data, the category and subCategory extras are passed on as read,
			// so either may be null; the inner switch then falls through to the outer default,
			// which does nothing.
			switch (resultCode) {
			case RESULT_OK:
				if (data == null)
					return;
				CloudCategory cloudCategory = (CloudCategory) data.getSerializableExtra("category");
				SubCloudCategory subCloudCategory = (SubCloudCategory) data.getSerializableExtra("subCategory");
				categoryFragment.setCategory(cloudCategory, subCloudCategory);
				break;
			default:
				break;
			}
		default:
			break;
		}
	}
}
