/*
 * Shows the material issue and return records in a bill list fragment, and keeps that list in step
 * with filter results and bus events. The fragment is built in the constructor, so
 * getContentFragment, onActivityResult and onEventMainThread all act on that one instance. The
 * activity is registered on the default EventBus from onCreate until onDestroy, and receives
 * events only in that span. initView sets the activity field before updateTitle, which reads the
 * launching intent through it.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InventoryBillListFragment;
import com.jalvonex.supercarstore.model.CommonFilterInAndOutBillInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InventoryListInAndOutBillsState;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 领料/退料记录
 */
public class InventoryListInAndOutBillsAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    /**
     * The single list fragment for this activity; the filter and reload calls below all go to it.
     */
    private InventoryBillListFragment billsFragment;

    public InventoryListInAndOutBillsAct() {
        super();
        billsFragment = new InventoryBillListFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    private void bindListeners(){}
    private void findViews(){

    }
    /**
     * 更新标题栏
     */
    private void updateTitle(){
        // Only the presence of the "InventoryListInAndOutBillsState" extra matters, since its
        // fields are never read; without it the title stays at the text from getDefaultTitle.
        InventoryListInAndOutBillsState state = (InventoryListInAndOutBillsState) activity.
                getIntent().getSerializableExtra("InventoryListInAndOutBillsState");
        if(state != null){
            setTitleText("领料与退料记录");
        }
    }

    @Override
    protected String getDefaultTitle() {
        return "出入库记录";
    }

    @Override
    protected Fragment getContentFragment() {
        return billsFragment;
    }
    /**
     * The base class's onActivityResult is not called here, so only request code 2222 is handled.
     * A non-OK result, such as a cancelled filter screen, leaves the current list untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2222:
                // A missing intent or a missing "CommonFilterInAndOutBillInfo" extra keeps the
                // filter already applied.
                if (data == null) {
                    return;
                }
                CommonFilterInAndOutBillInfo filter = (CommonFilterInAndOutBillInfo) data.
                        getSerializableExtra("CommonFilterInAndOutBillInfo");
                if (filter != null) {
                    billsFragment.setFilter(filter);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both listed actions reload the list the same way through init; any other action, or a null
     * message, is ignored.
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        String action = eventMessage.getAction();
        if ("inventory_invalid_bill".equals(action)) {
            billsFragment.init();
        } else if ("refresh_inventory_manager_action".equals(action)) {
            billsFragment.init();
        }
    }
}
