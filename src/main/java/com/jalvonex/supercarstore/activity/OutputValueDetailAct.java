/*
 * Hosts the bill list behind one goods or service row of the turnover analysis and titles it with
 * that row's name plus a date label from the intent's range.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.BillListFragment;
import com.jalvonex.supercarstore.model.GoodsOrServiceStatisticsBySecondCategory;

import app.util3.DateUtils;

/**
 * 营业额分析详细页面
 */
public class OutputValueDetailAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private static String pageTitle = "";
    private BillListFragment listFragment = new BillListFragment();

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    private void updateTitle() {
        String startTime = activity.getIntent().getStringExtra("startTime");
        String endTime = activity.getIntent().getStringExtra("endTime");
        String itemType = activity.getIntent().getStringExtra("itemType");
        GoodsOrServiceStatisticsBySecondCategory detail = (GoodsOrServiceStatisticsBySecondCategory) activity.getIntent().getSerializableExtra("GoodsOrServiceStatisticsBySecondCategory");
        if (detail != null) {
            // itemType "0" picks the goods name, and any other or missing value picks the service
            // item name; with no detail extra the static title keeps its previous value.
            if ("0".equals(itemType)) {
                pageTitle = detail.goodsName;
            } else {
                pageTitle = detail.serviceItemName;
            }
        }
        StringBuffer buffer = new StringBuffer();
        // Equal dates give a full day label; otherwise a non-empty endTime gives its year and
        // month; if neither applies, the title is empty even when a name was found.
        if (startTime.equals(endTime)) {
            buffer.append(DateUtils.formatChineseYmd(startTime) + pageTitle);
        } else if (!TextUtils.isEmpty(endTime)) {
            buffer.append(DateUtils.formatChineseYearMonth(endTime) + pageTitle);
        }
        setTitleText(buffer.toString());
    }

    @Override
    protected String getPageTitle() {
        return pageTitle;
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }
}
