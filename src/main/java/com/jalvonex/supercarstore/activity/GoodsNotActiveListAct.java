/*
 * Shows InactiveGoodsListFragment under the fixed title 未启用商品 and reloads that list when a child
 * page reports a successful change.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InactiveGoodsListFragment;

/**
 * 未启用商品
 */
public class GoodsNotActiveListAct extends TitleWithLeftIconFragAct {

    private InactiveGoodsListFragment fragment = new InactiveGoodsListFragment();

    // 标题
    private static String title = "未启用商品";

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1000 and 1009 with RESULT_OK both trigger a reload; any other result
        // leaves the list as it is.
        if ((requestCode == 1000
                || requestCode == 1009)
                && resultCode == RESULT_OK) {
            fragment.init();
        }
    }


}
