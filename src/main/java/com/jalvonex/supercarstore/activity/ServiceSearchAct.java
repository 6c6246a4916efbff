/*
 * Hosts ActiveServiceSearchFragment under a title bar with an add button whose action sheet, per
 * ACL entries "25" and "26", calls ActivityNavigator.openAddCloudServiceList with the current
 * search text or opens the service category list. An OK return from request code 1000 reloads the
 * search results and sets the changed flag, which goBack turns into RESULT_OK for the caller.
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
import com.jalvonex.supercarstore.fragment.ActiveServiceSearchFragment;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

public class ServiceSearchAct extends TitleWithLeftIconFragAct {

    private static final String TAG = GoodsSearchAct.class.getSimpleName();
    private Activity activity;
    private int type;

    private ActiveServiceSearchFragment searchFragment = new ActiveServiceSearchFragment();

    // Set once the list was changed, so the caller gets RESULT_OK on leaving
    private boolean changed = false;

    @Override
    protected String getPageTitle() {
        return "服务搜索";
    }

    @Override
    protected Fragment getContentFragment() {
        return searchFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 is handled here; any other code or a cancelled return leaves the
        // results and the flag untouched.
        if (requestCode == 1000 && Activity.RESULT_OK == resultCode) {
            changed = true;
            searchFragment.init();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar click goes through goBack, so a change made on this screen still reaches
        // the caller.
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
        if (changed) {
            // Set before super.goBack so the result is already recorded if that call ends the
            // screen.
            setResult(Activity.RESULT_OK);
        }
        super.goBack();
    }

    private void findViews() {
    }

    private void bindListeners() {

    }

    private void updateTitle() {
        type = activity.getIntent().getIntExtra("type", 0);
        addRightButton();
    }

    /**
     * Lets the menu listener read the fragment's search text when an item is picked.
     */
    static ActiveServiceSearchFragment getSearchFragment(ServiceSearchAct act) {
        return act.searchFragment;
    }

    static Activity getActivity(ServiceSearchAct act) {
        return act.activity;
    }

    private void addRightButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ImageButton goodsAdd = (ImageButton) inflater.inflate(R.layout.left_title_item, null);
        goodsAdd.setImageResource(R.drawable.ic_add);
        goodsAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        // The button takes slot 0 of the title bar; each tap builds the menu anew from the current
        // ACL set.
        setSlotView(goodsAdd, 0, true);
    }

    /**
     * Both entries depend on the ACL set: with neither "25" nor "26" the sheet gets an empty list;
     * with both, codes 1 then 2.
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
        ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<ActionSheetPopup.MenuItem>();
        Set<String> aclSet = LocalStore.getAclSet();
        if (aclSet.contains("25")) {
            ActionSheetPopup.MenuItem make = new ActionSheetPopup.MenuItem();
            make.code = 1;
            make.title = "新增服务";
            menuItems.add(make);
        }
        if (aclSet.contains("26")) {
            ActionSheetPopup.MenuItem limit = new ActionSheetPopup.MenuItem();
            limit.code = 2;
            limit.title = "服务分类设置";
            menuItems.add(limit);
        }
        return menuItems;
    }

    private void showPopupMenu(View target) {
        ArrayList<ActionSheetPopup.MenuItem> menuItems = buildMenuItems();
        ActionSheetPopup.show(activity, target, menuItems, new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                switch (item.code) {
                    case 1:
                        // The search text is read when the item is chosen, not when the menu was
                        // built.
                        ActivityNavigator.openAddCloudServiceList(getActivity(ServiceSearchAct.this), getSearchFragment(ServiceSearchAct.this).getSearchText());
                        break;
                    case 2:
                        ActivityNavigator.openServiceCategoryListDefault(getActivity(ServiceSearchAct.this));
                        break;
                }
            }
        });
    }
}
