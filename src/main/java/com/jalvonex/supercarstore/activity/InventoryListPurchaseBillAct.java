/*
 * Shows purchase records in a bill list fragment, with an optional add button in the title bar.
 * The constructor builds the fragment; onCreate makes title bar taps go back and registers on the
 * default EventBus, which onDestroy undoes. initView assigns the activity field and then calls
 * updateTitle, which adds the button only when the stored permission list contains "129". Filters
 * come back through onActivityResult under request code 18, and a refresh event reloads the list.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.PurchaseBillListFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FilterSelectPurchaseListInfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import permission.LocalStore;

/**
 * 采购记录
 */
public class InventoryListPurchaseBillAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private PurchaseBillListFragment billsFragment;

    public InventoryListPurchaseBillAct() {
        super();
        billsFragment = new PurchaseBillListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap anywhere on the title bar behaves like the back action.
        setTitleBarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void   onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void initView(){
        super.initView();

        // Must be set before updateTitle, since the add button's click handler passes this field
        // to the navigator.
        activity = this;
        updateTitle();
    }

    @Override
    protected void goBack() {
        super.goBack();
    }

    /**
     * Inflates the title add-text layout with no parent, labels its button "新增" (add), and places
     * it in slot 0 of the title bar; a tap opens the add purchase bill screen.
     */
    private void addNewButton(){
        LinearLayout otherView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.even_title_add_text, null);
        TextView otherButton= (TextView)otherView.findViewById(R.id.left_title_btn);
        otherButton.setText("新增");
        otherButton.setVisibility(View.VISIBLE);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.toAddPurchaseBill(activity, false);
            }
        });
        setSlotView(otherView, 0, true);
    }

    /**
     * 有新增权限时显示新增按钮
     */
    private void updateTitle(){
        // Checked only when initView runs, so a permission granted while this screen is open shows
        // no button until the view is built again.
        boolean add_permission = LocalStore.getPermissions().contains("129");
        if(add_permission){
            addNewButton();
        }
    }

    @Override
    protected String getDefaultTitle() {
        return "采购记录";
    }

    @Override
    protected Fragment getContentFragment() {
        return billsFragment;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; this class then acts only on OK results.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 18:
                // A missing intent or a missing "FilterSelectPurchaseListInfo" extra leaves the
                // current filter in place.
                if (data == null) {
                    return;
                }
                FilterSelectPurchaseListInfo filter = (FilterSelectPurchaseListInfo) data.
                        getSerializableExtra("FilterSelectPurchaseListInfo");
                if (filter != null) {
                    billsFragment.setFilter(filter);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only "refresh_inventory_manager_action" reloads the list; other actions are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        String action = eventMessage.getAction();
        if ("refresh_inventory_manager_action".equals(action)) {
            billsFragment.init();
        }
    }
}
