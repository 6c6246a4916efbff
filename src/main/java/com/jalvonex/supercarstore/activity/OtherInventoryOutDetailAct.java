/*
 * Hosts the detail page of one other-outbound bill and rebuilds its title-bar actions each time
 * the fragment reports a loaded detail through DetailLoadListener. The ACL set cached in initView
 * and the detail's state value decide what appears. An edit button needs state "0" and ACL "368".
 * The more menu can hold a void entry (state "0", "371") and a revoke-outbound entry (state "1",
 * "370"). While on the default EventBus, the page finishes on a finish action and reloads the
 * fragment on an inventory refresh action.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.OtherInventoryOutDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryOutDetail;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

/**
 * 其他出库详情页面
 */
public class OtherInventoryOutDetailAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    public static String pageTitle = "其他出库详情";
    /**
     * The fragment and its callback are created in the field initializer, before onCreate; the
     * callback reads permissions, so it relies on initView having cached the ACL set before a
     * detail is reported.
     */
    private OtherInventoryOutDetailFragment listFragment = new OtherInventoryOutDetailFragment(new DetailLoadListener() {
        @Override
        public void onDetailLoaded(InventoryOutDetail result) {
            detail = result;
            // Buttons from an earlier load are hidden rather than removed, so a reload with a new
            // state clears actions that no longer apply before fresh ones are added.
            if (editButton != null) {
                editButton.setVisibility(View.GONE);
            }
            if (moreButton != null) {
                moreButton.setVisibility(View.GONE);
            }
            // Edit needs state value "0" and ACL "368"; e.g. a detail in state "1" gets no edit
            // button but may still get the revoke item.
            if (permissions.contains("368") && detail.stateOption != null && "0".equals(detail.stateOption.getValue())) {
                addEditButton();
            }
            buildMenuItems();
            if (menuItems.size() > 0) {
                addMoreButton();
            }
        }
    });
    private ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<>();
    private Set<String> permissions;
    private InventoryOutDetail detail;
    private View editButton;
    private View moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events reach this page for its whole life, even
        // while another page is on top.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        updateTitle();
    }

    private void addMoreButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final ImageButton moreImageButton = (ImageButton) inflater.inflate(
                R.layout.item_imagebutton, null);
        moreImageButton.setImageResource(R.drawable.ic_more_operation);
        moreImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        // Kept so the next onDetailLoaded can hide this button.
        moreButton = moreImageButton;
        setSlotView(moreImageButton, 0, true);
    }

    private void addEditButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout addButtonLayout = (LinearLayout) inflater.inflate(
                R.layout.item_title_button, null);
        TextView addButtonText = (TextView) addButtonLayout.findViewById(R.id.btn_common_operate);
        addButtonText.setText("编辑");
        addButtonText.setVisibility(View.VISIBLE);
        addButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail != null) {
                    // Opens the same screen the list page's create button uses, but with this
                    // bill's id instead of an empty one.
                    ActivityNavigator.openAddOtherInventoryOutBill(activity, detail.otherInventoryOutBillId);
                }
            }
        });
        // Kept so the next onDetailLoaded can hide it; edit goes to slot index 1, while the more
        // button uses index 0.
        editButton = addButtonLayout;
        setSlotView(addButtonLayout, 1, true);
    }

    private void updateTitle() {
        // Only caches the ACL set used by the detail callback and buildMenuItems; the title stays
        // the static pageTitle.
        permissions = LocalStore.getAclSet();
    }

    private void buildMenuItems() {
        // State values "0" and "1" exclude each other, so at most one item is added; with none,
        // the more button is not shown.
        menuItems.clear();
        if (permissions.contains("371") && detail != null && detail.stateOption != null && "0".equals(detail.stateOption.getValue())) {
            ActionSheetPopup.MenuItem item1 = new ActionSheetPopup.MenuItem();
            item1.code = 1;
            item1.title = "作废";
            menuItems.add(item1);
        }
        if (permissions.contains("370") && detail != null && detail.stateOption != null && "1".equals(detail.stateOption.getValue())) {
            ActionSheetPopup.MenuItem item2 = new ActionSheetPopup.MenuItem();
            item2.code = 2;
            item2.title = "撤销出库";
            menuItems.add(item2);
        }
    }

    private void showMenu(View view) {
        ActionSheetPopup.show(activity, view, menuItems, new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem method) {
                // Falls back to an empty id when no detail is loaded; the void item passes "0" and
                // the revoke item passes "1" as the last argument.
                String otherInventoryOutBillId = "";
                if (detail != null) {
                    otherInventoryOutBillId = detail.otherInventoryOutBillId;
                }
                switch (method.code) {
                    case 1://作废
                        ActivityNavigator.openCommonOtherInventoryOutOperate(activity,
                                otherInventoryOutBillId, "0");
                        break;
                    case 2://撤销出库
                        ActivityNavigator.openCommonOtherInventoryOutOperate(activity,
                                otherInventoryOutBillId, "1");
                        break;
                }
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return pageTitle;
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        String action = event.getAction();
        // Actions are matched by exact string; null events and other actions are ignored.
        if ("finish_action".equals(action)) {
            activity.finish();
        } else if ("refresh_inventory_manager_action".equals(action)) {
            listFragment.init();
        }
    }

    public interface DetailLoadListener {
        void onDetailLoaded(InventoryOutDetail result);
    }
}
