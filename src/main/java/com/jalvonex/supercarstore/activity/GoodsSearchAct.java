/*
 * Goods search page that hosts GoodsSearchFragment under the title 商品搜索 and adds a more-menu to
 * the title bar. updateTitle, called from initView, reads the type and cardId extras and installs
 * the menu button. The button's permission-filtered items open either the add-goods flow, seeded
 * with the fragment's current filter and keyword, or the category settings. A successful 1000
 * result reloads the fragment and sets searchResultChanged. goBack reports RESULT_OK when that
 * flag or the shared goodsChanged flag is set.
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
import com.jalvonex.supercarstore.fragment.GoodsSearchFragment;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

/**
 * 商品搜索
 */
public class GoodsSearchAct extends TitleWithLeftIconFragAct {

    private Activity activity;

    private GoodsSearchFragment fragment = new GoodsSearchFragment();

    private int type;

    /**
     * Static, so one value is shared by every instance and outlives this page; this class only
     * reads it, in goBack.
     */
    public static boolean goodsChanged;

    private String cardId;

    /**
     * Set when a child page returns a successful 1000 result, so goBack can tell the caller the
     * results changed.
     */
    private boolean searchResultChanged = false;

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return "商品搜索";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000 is handled here; other request codes and non-OK results leave the list
        // untouched.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            searchResultChanged = true;
            fragment.init();
        }
    }

    // ---------------------------------- 生命周期 ----------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ---------------------------------- 生命周期 ----------------------------------

    // ---------------------------------- 基本显示 ----------------------------------
    @Override
    protected void initView() {
        super.initView();
        activity = this;

        findViews();
        bindListeners();

        updateTitle();
    }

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
     * The codes differ from the goods management menu. Code 1 opens add-goods with the fragment's
     * current filter and keyword, so the new-goods flow starts from what was searched. Code 2
     * opens the category settings.
     */
    private void showMenu(View anchor) {
        ActionSheetPopup.show(activity, anchor, buildMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                switch (item.code) {
                    case 1:
                        ActivityNavigator.openAddCloudGoodsList(activity, fragment.buildFilter(), false, 0, fragment.getKeyword());
                        break;
                    case 2:
                        ActivityNavigator.openGoodsCategoryList(activity);
                        break;
                }
            }
        });
    }

    /**
     * Both entries depend on permissions, so the list can be empty. With neither "19" nor "20" in
     * the ACL set, no item is added.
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
        if (aclSet.contains("20")) {
            ActionSheetPopup.MenuItem categorySetting = new ActionSheetPopup.MenuItem();
            categorySetting.code = 2;
            categorySetting.title = "商品分类设置";
            items.add(categorySetting);
        }
        return items;
    }

    @Override
    protected void goBack() {
        if (searchResultChanged || goodsChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.goBack();
    }

    private void bindListeners() {
    }

    private void findViews() {
    }

    private void updateTitle() {
        // A missing type extra falls back to 0.
        type = activity.getIntent().getIntExtra("type", 0);
        cardId = activity.getIntent().getStringExtra("cardId");

        // 处理右按钮
        addMenuButton();
    }
    // ---------------------------------- 基本显示 ----------------------------------

}
