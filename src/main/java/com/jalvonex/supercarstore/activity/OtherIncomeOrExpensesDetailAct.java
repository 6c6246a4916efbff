/*
 * Hosts the detail of one income or expense record and titles it from the FindRevenueDetail and
 * date range in the intent. A more button, added only if the ACL set allows at least one action,
 * opens a popup with edit and delete entries. Edit opens the edit screen with the fragment's
 * detail, and delete is handed to the fragment. An OK result for request code 99 makes the
 * fragment reload.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.OtherIncomeOrExpensesDetailFragment;
import com.jalvonex.supercarstore.model.FindRevenueDetail;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

import app.util3.DateUtils;

/**
 * 其他收入详情/其他支出详情页面
 */
public class OtherIncomeOrExpensesDetailAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    /**
     * Static and starting empty; updateTitle sets it only for INCOME or OUTCOME records and
     * otherwise keeps the previous value.
     */
    private static String pageTitle = "";
    private OtherIncomeOrExpensesDetailFragment listFragment = new OtherIncomeOrExpensesDetailFragment();
    private ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; only an OK result for request 99 reloads the fragment
        // through init.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 99) {
            listFragment.init();
        }
    }

    private void updateTitle() {
        FindRevenueDetail revenue = (FindRevenueDetail) activity.getIntent().getSerializableExtra("FindRevenueDetail");
        String startTime = activity.getIntent().getStringExtra("startTime");
        String endTime = activity.getIntent().getStringExtra("endTime");
        // A null extra or any other revenueType leaves pageTitle unchanged.
        if (revenue != null && "INCOME".equals(revenue.revenueType)) {
            pageTitle = "其他收入";
        } else if (revenue != null && "OUTCOME".equals(revenue.revenueType)) {
            pageTitle = "其他支出";
        }
        StringBuffer buffer = new StringBuffer();
        // An empty or missing startTime falls through to the year-month label from endTime instead
        // of reaching equals.
        if (!TextUtils.isEmpty(startTime) && startTime.equals(endTime)) {
            buffer.append(DateUtils.formatChineseYmd(startTime) + pageTitle);
        } else {
            buffer.append(DateUtils.formatChineseYearMonth(endTime) + pageTitle);
        }
        setTitleText(buffer.toString());
        // Items are built here only to decide whether the more button is needed; showMenu rebuilds
        // them on each tap from a fresh ACL set.
        buildMenuItems();
        if (menuItems.size() > 0) {
            addMoreButton();
        }
    }

    @Override
    protected String getPageTitle() {
        return pageTitle;
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    private void addMoreButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final ImageButton moreImageButton = (ImageButton) inflater.inflate(
                R.layout.item_imagebutton, null);
        moreImageButton.setImageResource(R.drawable.ic_inventory_manager_more_selector);
        moreImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        setSlotView(moreImageButton, 0, true);
    }

    /**
     * Clears and refills the shared menuItems list from the current ACL set: code 1 (edit) when
     * "156" is held, then code 2 (delete) when "157" is held. It returns that same list, which is
     * empty when neither is held.
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
        menuItems.clear();
        Set<String> aclSet = LocalStore.getAclSet();
        if (aclSet.contains("156")) {
            ActionSheetPopup.MenuItem item2 = new ActionSheetPopup.MenuItem();
            item2.code = 1;
            item2.title = "编辑";
            menuItems.add(item2);
        }
        if (aclSet.contains("157")) {
            ActionSheetPopup.MenuItem item2 = new ActionSheetPopup.MenuItem();
            item2.code = 2;
            item2.title = "删除";
            menuItems.add(item2);
        }

        return menuItems;
    }

    private void showMenu(View view) {
        ActionSheetPopup.show(activity, view, buildMenuItems(),
                new ActionSheetPopup.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(ActionSheetPopup.MenuItem method) {
                        // Codes match those set in buildMenuItems; any other code does nothing.
                        switch (method.code) {
                            case 1:
                                ActivityNavigator.openEditRevenue(activity, listFragment.detail);
                                break;
                            case 2:
                                listFragment.deleteRevenue();
                                break;
                        }
                    }
                });
    }
}
