/*
 * Hosts the other-outbound bill list and adds a create button to the title bar when the ACL set
 * holds "368"; the button opens the add screen with an empty bill id. A filter returned under
 * request code 26 is handed to the list fragment. A refresh action posted on the default EventBus
 * reloads the fragment while the activity is registered, from onCreate to onDestroy.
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
import com.jalvonex.supercarstore.fragment.InventoryOutListFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FilterSelectOtherInventoryOutListInfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import permission.LocalStore;

/**
 * 其他出库记录页面
 */
public class OtherInventoryOutListBillAct extends TitleWithLeftIconFragAct {
    public static String pageTitle = "其他出库记录";
    private Activity activity;
    private InventoryOutListFragment listFragment = new InventoryOutListFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life, so refreshes posted from a detail or add page
        // on top still reach this list.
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

    private void updateTitle() {
        // The ACL set is checked once during view setup, so the button reflects the permissions
        // held at that moment.
        if (LocalStore.getAclSet().contains("368")) {
            addCreateButton();
        }
    }

    private void addCreateButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout addButtonLayout = (LinearLayout) inflater.inflate(
                R.layout.item_title_button, null);
        TextView addButtonText = (TextView) addButtonLayout.findViewById(R.id.btn_common_operate);
        addButtonText.setText("新增");
        addButtonText.setVisibility(View.VISIBLE);
        addButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty id is passed here, while the detail page's edit passes the bill's own
                // id to the same screen.
                ActivityNavigator.openAddOtherInventoryOutBill(activity, "");
            }
        });
        setSlotView(addButtonLayout, 0, true);
    }

    @Override
    protected String getPageTitle() {
        return pageTitle;
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only an OK result for request 26 with a non-null filter extra changes the list; a
        // missing intent or extra keeps the current filter.
        if (requestCode == 26) {
            if (data != null) {
                FilterSelectOtherInventoryOutListInfo filterSelectInventoryInListInfo = (FilterSelectOtherInventoryOutListInfo) data.getSerializableExtra("FilterSelectOtherInventoryOutListInfo");
                if (filterSelectInventoryInListInfo != null) {
                    listFragment.setFilter(filterSelectInventoryInListInfo);
                }
            } else {
                return;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        if (event == null) {
            return;
        }
        String action = event.getAction();
        // Unlike the detail page, a finish action is ignored here; the list only reloads.
        if ("refresh_inventory_manager_action".equals(action)) {
            listFragment.init();
        }
    }

    @Override
    protected void goBack() {
        super.goBack();
    }
}
