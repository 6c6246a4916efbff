package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.GoodsSaleSupplierListFragment;

/**
 * 在售详情
 */
public class GoodsSaleDetailsAct extends TitleWithLeftIconFragAct {
    private static final String TAG = GoodsOneCategoryListAct.class.getSimpleName();

    /**
     * This page is only the fixed title "在售详情" around GoodsSaleSupplierListFragment; its content and
     * behaviour live in the fragment.
     */
    private GoodsSaleSupplierListFragment fragment = new GoodsSaleSupplierListFragment();

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return "在售详情";
    }

}
