/*
 * Hosts SearchServiceFragment for adding services and routes two returned results into it: request
 * 222 calls init, and request 666 passes a chosen category and subcategory.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.SearchServiceFragment;
import com.jalvonex.supercarstore.model.CloudCategory;
import com.jalvonex.supercarstore.model.SubCloudCategory;

public class AddCloudServiceListAct extends TitleWithLeftIconFragAct {
    private SearchServiceFragment fragment = new SearchServiceFragment();
    private Activity activity;

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (requestCode == 222) {
            fragment.init();
        } else if (requestCode == 666) {
            if (resultCode != RESULT_OK) {
                return;
            }
            if (data == null) {
                return;
            }
            CloudCategory category = (CloudCategory) data.getSerializableExtra("category");
            SubCloudCategory subCloudCategory = (SubCloudCategory) data.getSerializableExtra("subCategory");
            // Both extras are passed as read, so either may be null when the returned intent lacks
            // it.
            fragment.setCategory(category, subCloudCategory);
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
        return "新增服务";
    }
}
