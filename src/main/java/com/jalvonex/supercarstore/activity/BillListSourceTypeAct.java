/*
 * Business-source list screen. A menu button in the title bar opens an action sheet whose items
 * depend on the user's ACL set: it can open the source-type editor or switch the fragment to
 * inactive sources. A "select_source_type" message posted on EventBus reloads the list fragment.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy.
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
import com.jalvonex.supercarstore.fragment.BillSourceTypeFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

public class BillListSourceTypeAct extends TitleWithLeftIconFragAct {
    public static final String TAG = RoleListAct.class.getSimpleName();
    private Activity activity;

    private ImageButton addButton;

    private static String TITLE = "业务来源管理";

    private BillSourceTypeFragment fragment = new BillSourceTypeFragment();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        initAddButton();
    }

    /**
     * 添加新增按钮
     */
    private void initAddButton() {
        // Inflated with no parent, so layout params on the widget XML's root are not applied.
        addButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.widget_image_button,
                null);
        addButton.setImageResource(R.drawable.menu_more);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSourceTypeMenu(view);
            }
        });

        setSlotView(addButton, 0, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity field set in initView rather than this, which requires initView
        // to have run during super.onCreate.
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so the bus keeps no
        // reference once the screen is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        // Only the "select_source_type" action reloads the list via fragment.init(); other actions
        // are ignored.
        if ("select_source_type".equals(eventMessage.getAction())) {
            fragment.init();
        }
    }

    private void showSourceTypeMenu(View anchor) {
        ActionSheetPopup.show(activity, anchor, buildSourceTypes(),
                new ActionSheetPopup.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(ActionSheetPopup.MenuItem item) {
                        // Codes come from buildSourceTypes: 1 opens the source-type editor with
                        // null passed as the source type, and 2 switches the list to inactive
                        // sources via setActiveFilter(false); any other code does nothing.
                        switch (item.code) {
                            case 1:
                                ActivityNavigator.openEditSourceType(activity, null);
                                break;
                            case 2:
                                fragment.setActiveFilter(false);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private ArrayList<ActionSheetPopup.MenuItem> buildSourceTypes() {
        Set<String> aclSet = LocalStore.getAclSet();
        ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<>();
        // ACL entry "344" gates the create item; e.g. an ACL set without "344" yields a one-item
        // menu holding only the inactive-sources entry.
        if (aclSet.contains("344")) {
            ActionSheetPopup.MenuItem createItem = new ActionSheetPopup.MenuItem();
            createItem.code = 1;
            createItem.title = "新增";
            menuItems.add(createItem);
        }
        // The inactive-sources item is added for every user, so the menu is never empty.
        ActionSheetPopup.MenuItem inactiveItem = new ActionSheetPopup.MenuItem();
        inactiveItem.code = 2;
        inactiveItem.title = "未启用业务来源";
        menuItems.add(inactiveItem);
        return menuItems;
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return TITLE;
    }
}
