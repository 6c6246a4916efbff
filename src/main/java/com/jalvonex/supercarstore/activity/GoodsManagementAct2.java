/*
 * Goods management screen that shows GoodsCategoryFragment under the title 商品管理 and adds a
 * more-menu button to the title bar. initView stores this in activity and calls updateTitle, which
 * places the button in slot 0. Tapping the button builds a permission-filtered action sheet and
 * routes the chosen item's code to an ActivityNavigator page. The fragment reloads when a 1009
 * request returns RESULT_OK or when an EventBus message with refresh_goods_category_action
 * arrives, and the page finishes on RECEPTION_FINISH_ACTION. EventBus registration in onCreate and
 * removal in onDestroy both use the activity field.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.GoodsCategoryFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

public class GoodsManagementAct2 extends TitleWithLeftIconFragAct {

    /**
     * Set to this in initView; used as the Context for the popup and for navigation, and as the
     * object registered on EventBus.
     */
    private Activity activity;

    private GoodsCategoryFragment fragment = new GoodsCategoryFragment();

    private void addMenuButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ImageButton addButton = (ImageButton) inflater.inflate(R.layout.view_common_slot_button, null);
        addButton.setImageResource(R.drawable.menu_more);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        setSlotView(addButton, 0, true);
    }

    /**
     * The codes tested here must match the ones assigned in buildMenuItems, and a code with no
     * case is ignored. Example: picking 商品分类设置 (code 3) opens the category list.
     */
    private void showMenu(View anchor) {
        ActionSheetPopup.show(activity, anchor, buildMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                switch (item.code) {
                    case 1:
                        ActivityNavigator.openAddCloudGoodsList(activity, null, false, 0, "");
                        break;
                    case 2:
                        ActivityNavigator.openCloudGoodsList(activity);
                        break;
                    case 3:
                        ActivityNavigator.openGoodsCategoryList(activity);
                        break;
                    case 4:
                        ActivityNavigator.openGoodsNotActiveList(activity);
                        break;
                }
            }
        });
    }

    /**
     * Rebuilt on each tap from the current ACL set, so a changed permission shows up the next time
     * the menu opens. Items 1 and 3 need ACL entries "19" and "20", while items 2 and 4 are always
     * added, so the list holds two to four entries. For example, with only "19" granted it holds
     * codes 1, 2 and 4 in that order.
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
        ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<ActionSheetPopup.MenuItem>();
        Set<String> aclSet = LocalStore.getAclSet();
        if (aclSet.contains("19")) {
            ActionSheetPopup.MenuItem addGoods = new ActionSheetPopup.MenuItem();
            addGoods.code = 1;
            addGoods.title = "新增商品";
            items.add(addGoods);
        }
        ActionSheetPopup.MenuItem cloudGoods = new ActionSheetPopup.MenuItem();
        cloudGoods.code = 2;
        cloudGoods.title = "云商品管理";
        items.add(cloudGoods);
        if (aclSet.contains("20")) {
            ActionSheetPopup.MenuItem categorySetting = new ActionSheetPopup.MenuItem();
            categorySetting.code = 3;
            categorySetting.title = "商品分类设置";
            items.add(categorySetting);
        }
        ActionSheetPopup.MenuItem disabledGoods = new ActionSheetPopup.MenuItem();
        disabledGoods.code = 4;
        disabledGoods.title = "未启用商品";
        items.add(disabledGoods);
        return items;
    }

    private void updateTitle() {
        addMenuButton();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return "商品管理";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped; only a successful 1009 request reloads the
        // category fragment.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1009:
                fragment.init();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Registers the activity field, which initView assigns; onDestroy unregisters the same
        // field, so both calls must see the same object.
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        // RECEPTION_FINISH_ACTION closes this page, refresh_goods_category_action reloads the
        // categories, and any other action is ignored.
        String action = event.getAction();
        if (ReceptionAddItemAct.RECEPTION_FINISH_ACTION.equals(action)) {
            activity.finish();
        } else if ("refresh_goods_category_action".equals(action)) {
            if (fragment != null) {
                fragment.init();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected void goBack() {
        super.goBack();
    }

    private void findViews() {
    }

    private void bindListeners() {
    }

}
