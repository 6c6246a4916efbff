/*
 * Sale-detail page that shows GoodsSaleInfoFragment and takes its title from the goodsName intent
 * extra, since getPageTitle returns an empty string. While the page is alive, it listens on
 * EventBus for goods-type and supplier picks made on other pages. Each choice is passed to the
 * fragment, or that filter is cleared when the message carries no object. Registration happens in
 * onCreate and is removed in onDestroy before the base class tears down.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.GoodsSaleInfoFragment;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.State;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import app.util3.TextFormatUtils;

/**
 * *在售详情
 */
public class GoodsOnSaleInfoListAct extends TitleWithLeftIconFragAct {

    private Activity activity;

    private GoodsSaleInfoFragment fragment = new GoodsSaleInfoFragment();

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return "";
    }

    // ---------------------------------- 生命周期 ----------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // ---------------------------------- 生命周期 ----------------------------------

    // ---------------------------------- 页面更新 ----------------------------------
    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        String action = event.getAction();
        if ("select_cloud_goods_action".equals(action)) {
            // A null cloudGoodsType means the selection was cleared, so the fragment's type filter
            // is removed rather than left at its old value.
            State selectGoodsType = (State) event.getObject("cloudGoodsType");
            if (selectGoodsType != null) {
                fragment.setGoodsType(selectGoodsType);
            } else {
                fragment.clearGoodsType();
            }
        } else if ("select_sale_supplier_action".equals(action)) {
            // Handled the same way as the goods type: a supplier sets the filter and a null one
            // clears it.
            Company selectSupplier = (Company) event.getObject("selectCompany");
            if (selectSupplier != null) {
                fragment.setSupplier(selectSupplier);
            } else {
                fragment.clearSupplier();
            }
        }
    }

    // ---------------------------------- 页面更新 ----------------------------------

    // ---------------------------------- 基本显示 ----------------------------------
    @Override
    protected void initView() {
        super.initView();
        this.activity = this;
        String goodsName = this.getIntent().getStringExtra("goodsName");
        // Names containing </font> go through highlightRedText, and toString keeps only the plain
        // characters, so the title shows the name without tags or colour. If that call returns
        // null, no title is set here. Every other name, including an empty one, goes straight to
        // setTitleText.
        if (!TextUtils.isEmpty(goodsName) && goodsName.contains("</font>")) {
            SpannableString spannableStr = TextFormatUtils.highlightRedText(goodsName);
            if (spannableStr != null) {
                goodsName = spannableStr.toString();
                setTitleText(goodsName);
            }
        } else {
            setTitleText(goodsName);
        }
    }
    // ---------------------------------- 基本显示 ----------------------------------
}
