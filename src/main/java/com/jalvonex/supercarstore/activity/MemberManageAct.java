/*
 * Member management home: shows a MemberStatisticFragment and puts two icon buttons on the title
 * bar. The add icon opens an action-sheet menu, and the search icon opens the member list with
 * true. The class extends LakalaPrintBaseAct; onDeviceReady receives the device service and takes
 * the printer from it. That printer is used when a result for request 1010 asks for a recharge
 * receipt. The statistics reload through manageFragment.init() after that result and on the
 * refresh_member_data_action event. A Client returned for request 1024 opens the member-add screen
 * for that client.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.MemberStatisticFragment;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.printer.MemberRechargePrinter;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

/**
 * 会员管理
 *
 */
public class MemberManageAct extends LakalaPrintBaseAct {

    private Activity activity;
    private String title = "会员管理";
    private MemberStatisticFragment manageFragment = new MemberStatisticFragment();
    /**
     * Stays null until onDeviceReady obtains it; if a RemoteException occurs it is only printed
     * and the field remains null.
     */
    private AidlPrinter printer = null;

    @Override
    public void onDeviceReady(AidlDeviceService serviceManager) {
        try{
            printer = AidlPrinter.Stub.asInterface(serviceManager.getPrinter());
        }
        catch(RemoteException e){
            e.printStackTrace();
        }
    }

    /**
     * Places the add icon in title-bar slot 0; tapping it opens the action sheet anchored on the
     * button.
     */
    private void addCardButton() {
        ImageButton btn = (ImageButton) LayoutInflater.from(
                MemberManageAct.this).inflate(
                R.layout.even_title_add_button, null);
        btn.setImageResource(R.drawable.title_add_icon);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        this.setSlotView(btn, 0, true);
    }

    /**
     * Despite the name, this shows the search icon in slot 1, and its click opens the member list
     * with true as the second argument.
     */
    private void addSettingsButton() {
        ImageButton btn = (ImageButton) LayoutInflater.from(
                MemberManageAct.this).inflate(
                R.layout.even_title_add_button, null);
        btn.setImageResource(R.drawable.search_icon);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityNavigator.openMemberList(activity, true);
            }
        });
        this.setSlotView(btn, 1, true);
    }

    /**
     * Items are rebuilt on every open, so the menu follows the current ACL set. A selected code
     * dispatches as follows: 1 opens the client list, 2 opens the package list with 0, and 3 opens
     * the card-sort list. Any other code does nothing.
     */
    private void showMenu(View anchor) {
        ArrayList<ActionSheetPopup.MenuItem> items = buildMenuItems();
        ActionSheetPopup.show(activity, anchor, items, new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                switch (item.code) {
                    case 1:
                        ActivityNavigator.openClientListDefault(activity);
                        break;
                    case 2:
                        ActivityNavigator.openPackageList(activity, 0);
                        break;
                    case 3:
                        ActivityNavigator.openMemberCardSortList(activity);
                        break;
                }
            }
        });
    }

    /**
     * Entries depend on the ACL set from LocalStore: 开卡 needs "43" and 套餐管理 needs "190", while
     * 卡种设置 is always added last. For example, a set holding only "43" produces 开卡 then 卡种设置, with
     * codes 1 and 3.
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
        ArrayList<ActionSheetPopup.MenuItem> list = new ArrayList<>();
        Set<String> aclSet = LocalStore.getAclSet();
        if (aclSet.contains("43")) {
            ActionSheetPopup.MenuItem item = new ActionSheetPopup.MenuItem();
            item.code = 1;
            item.title = "开卡";
            list.add(item);
        }
        if (aclSet.contains("190")) {
            ActionSheetPopup.MenuItem item = new ActionSheetPopup.MenuItem();
            item.code = 2;
            item.title = "套餐管理";
            list.add(item);
        }
        {
            ActionSheetPopup.MenuItem item = new ActionSheetPopup.MenuItem();
            item.code = 3;
            item.title = "卡种设置";
            list.add(item);
        }
        return list;
    }

    private void findViews() {

    }

    private void bindListeners() {

    }

    private void updateTitle() {
        addCardButton();
        addSettingsButton();
    }


    @Override
    protected Fragment getContentFragment() {
        return manageFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1010) {
            AddRechargeMemberResult result = (AddRechargeMemberResult) data.getSerializableExtra(
                    "AddRechargeMemberResult");
            // A receipt is printed only when the flag is true and the result is non-null; the
            // statistics reload in either case.
            boolean isNeedMemerCardPrint = data.getBooleanExtra("isNeedMemberCardPrint", false);
            if (isNeedMemerCardPrint && result != null) {
                MemberRechargePrinter.printRechargeReceipt(activity, printer, result);
            }
            manageFragment.init();
        }else if (requestCode == 1024) {
            Client client = (Client) data.getSerializableExtra("Client");
            // A null Client means nothing was chosen, so no screen is opened.
            if (client != null) {
                //选择了用户
                ActivityNavigator.openMemberAdd(activity, client);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        if ("refresh_member_data_action".equals(msg.getAction())) {
            manageFragment.init();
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
}
