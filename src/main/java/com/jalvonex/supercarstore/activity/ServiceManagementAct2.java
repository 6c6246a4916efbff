/*
 * Hosts the service list fragment under a title bar whose add button opens an action sheet of
 * service screens, filtered by the ACL set from LocalStore. An OK return from request code 88,
 * 1003 or 1004 either reloads the list or, when the returned intent flags select mode, passes the
 * chosen serviceDetail back to this screen's caller and closes it. An EventBus subscription lets
 * other screens close this one or ask for a reload. initView stores the activity reference that
 * the menu, result and event code all read.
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
import com.jalvonex.supercarstore.fragment.ServiceManagementFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

public class ServiceManagementAct2 extends TitleWithLeftIconFragAct {
    private Activity activity;

    /**
     * Created with the activity and returned by getContentFragment, so every init() call here
     * reaches the instance handed out there.
     */
    private ServiceManagementFragment listFragment = new ServiceManagementFragment();

    @Override
    protected String getPageTitle() {
        return "服务管理";
    }

    @Override
    protected Fragment getContentFragment() {
        return listFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from one of these three request codes is handled; a cancelled return
        // leaves the list as it is.
        if ((requestCode == 88 || requestCode == 1004 || requestCode == 1003)
                && Activity.RESULT_OK == resultCode) {
            // A null intent is treated like a normal edit, so the list is reloaded just as when
            // isSelectMode is false or absent.
            if (data != null) {
                boolean isSelectMode = data.getBooleanExtra("isSelectMode", false);
                if (isSelectMode) {
                    // In select mode the chosen service is handed back to the caller
                    Intent i = new Intent();
                    // The serializable is forwarded unchanged under the same "serviceDetail" key.
                    i.putExtra("serviceDetail", data.getSerializableExtra("serviceDetail"));
                    activity.setResult(Activity.RESULT_OK, i);
                    activity.finish();
                } else {
                    listFragment.init();
                }
            } else {
                listFragment.init();
            }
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
        // The object registered here is the one onDestroy unregisters, so both calls must keep
        // using the same field.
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
        String action = event.getAction();
        // A null event or any action other than these two is ignored.
        if (ReceptionAddItemAct.RECEPTION_FINISH_ACTION.equals(action)) {
            activity.finish();
        } else if ("refresh_service_category_action".equals(action)) {
            if (listFragment != null) {
                listFragment.init();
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
        // Set before the helpers below run, because the menu listener and getActivity read this
        // field.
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

    private void updateTitle() {
        addRightButton();
    }

    private void addRightButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        ImageButton goodsAdd = (ImageButton) inflater.inflate(R.layout.left_title_item, null);
        goodsAdd.setImageResource(R.drawable.ic_add);
        // The menu is rebuilt on every tap, so a change to the ACL set shows on the next tap.
        goodsAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        setSlotView(goodsAdd, 0, true);
    }

    /**
     * Example: with "25" in the ACL set but not "26", the sheet lists codes 1, 2 and 4 in that
     * order; codes 2 and 4 are added whatever the ACL set holds.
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
        ActionSheetPopup.MenuItem show = new ActionSheetPopup.MenuItem();
        show.code = 2;
        show.title = "云服务管理";
        menuItems.add(show);
        if (aclSet.contains("26")) {
            ActionSheetPopup.MenuItem limit = new ActionSheetPopup.MenuItem();
            limit.code = 3;
            limit.title = "服务分类设置";
            menuItems.add(limit);
        }
        ActionSheetPopup.MenuItem notactive = new ActionSheetPopup.MenuItem();
        notactive.code = 4;
        notactive.title = "未启用服务";
        menuItems.add(notactive);
        return menuItems;
    }

    private void showPopupMenu(View target) {
        ArrayList<ActionSheetPopup.MenuItem> menuItems = buildMenuItems();
        ActionSheetPopup.show(activity, target, menuItems, new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                // Codes match those set in buildMenuItems; an unlisted code does nothing.
                switch (item.code) {
                    case 1:
                        ActivityNavigator.openAddCloudServiceListByPosition(getActivity(ServiceManagementAct2.this), false, 0, "");
                        break;
                    case 2:
                        ActivityNavigator.openCloudServiceList(getActivity(ServiceManagementAct2.this));
                        break;
                    case 3:
                        ActivityNavigator.openServiceCategoryListDefault(getActivity(ServiceManagementAct2.this));
                        break;
                    case 4:
                        ActivityNavigator.openServiceNotActiveList(getActivity(ServiceManagementAct2.this));
                        break;
                }
            }
        });
    }

    /**
     * Static accessor the anonymous listeners use to reach the activity field.
     */
    static Activity getActivity(ServiceManagementAct2 act) {
        return act.activity;
    }
}
