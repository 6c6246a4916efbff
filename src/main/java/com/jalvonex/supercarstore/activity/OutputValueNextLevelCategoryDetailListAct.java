/*
 * Shows a category detail list and builds the page title from extras on the launching intent.
 * initView stores the activity and then calls updateTitle. updateTitle picks an item name from
 * itemType and combines it with a date taken from startTime and endTime.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.CategoryDetailFragment;

import app.util3.DateUtils;

public class OutputValueNextLevelCategoryDetailListAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private CategoryDetailFragment categoryFragment = new CategoryDetailFragment();
    /**
     * This field is static, so when itemType is neither "0" nor "1" it keeps the name set on an
     * earlier launch. getPageTitle returns it as well.
     */
    private static String itemTypeName = "";

    @Override
    protected String getPageTitle() {
        return itemTypeName;
    }

    @Override
    protected Fragment getContentFragment() {
        return categoryFragment;
    }

    private void updateTitle() {
        String searchStartTime = activity.getIntent().getStringExtra("startTime");
        String searchEndTime = activity.getIntent().getStringExtra("endTime");
        String itemType = activity.getIntent().getStringExtra("itemType");
        if ("0".equals(itemType)){
            itemTypeName = "商品";
        } else if ("1".equals(itemType)){
            itemTypeName = "服务";
        }

        StringBuffer title = new StringBuffer();
        // Equal start and end times give a single-day title: the date in Chinese year-month-day
        // form followed by the item name. Different times use only the end time, formatted as year
        // and month. An empty end time adds nothing to the buffer, so the title is blank.
        if (searchStartTime.equals(searchEndTime)) {
            title.append(DateUtils.formatChineseYmd(searchStartTime) + itemTypeName);
        } else if (!TextUtils.isEmpty(searchEndTime)) {
            title.append(DateUtils.formatChineseYearMonth(searchEndTime) + itemTypeName);
        }
        setTitleText(title.toString());
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }
}
