/*
 * Shows stock taking records in a fragment and reloads or filters it as results and events come
 * back. onCreate makes title bar taps go back and registers on the default EventBus until
 * onDestroy. initView sets the activity field, runs the empty findViews and bindListeners, then
 * calls updateTitle, which adds a "新增" button when the stored permission list contains "76".
 * onActivityResult reloads the list when the add stock taking screen returns and applies a filter
 * returned under request code 66. A "refresh_stock_taking_bill" event also reloads.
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
import com.jalvonex.supercarstore.fragment.StockTakingBillFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FilterSelectListStockTakingBillInfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import permission.LocalStore;

/**
 * 库存盘点记录
 */
public class InventoryListStockTakingBillsAct extends TitleWithLeftIconFragAct {
    private Activity activity;
    private StockTakingBillFragment billsFragment;

    public InventoryListStockTakingBillsAct() {
        super();
        billsFragment = new StockTakingBillFragment();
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

        // Set before updateTitle so that the add button's listener has an activity to pass to the
        // navigator.
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    @Override
    protected void goBack() {
        super.goBack();
    }

    private void bindListeners(){}

    private void findViews(){

    }
    private void addNewButton(){
        LinearLayout otherView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.even_title_add_text, null);
        TextView otherButton= (TextView)otherView.findViewById(R.id.left_title_btn);
        otherButton.setText("新增");
        otherButton.setVisibility(View.VISIBLE);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add stock taking screen with null as the second argument.
                ActivityNavigator.toAddStockTakingBill(activity,null);
            }
        });
        setSlotView(otherView, 0, true);
    }
    /**
     * 更新标题栏
     */
    private void updateTitle(){
        // Checked only when initView runs; without the permission the title bar gets no add
        // button.
        boolean add_permission = LocalStore.getPermissions().contains("76");
        if(add_permission){
            addNewButton();
        }
    }

    @Override
    protected String getDefaultTitle() {
        return "库存盘点记录";
    }

    @Override
    protected Fragment getContentFragment() {
        return billsFragment;
    }
    /**
     * The base class's onActivityResult is not called, so only these two request codes have any
     * effect, and only with an OK result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A result for InventoryAddStockTakingBillAct.DEFAULT_MODE reloads the whole list and
        // needs no intent data. This test comes first, so if that constant were 66, the filter
        // branch would never run.
        if (requestCode == InventoryAddStockTakingBillAct.DEFAULT_MODE) {
            billsFragment.init();
        } else if (requestCode == 66) {
            if (data == null) {
                return;
            }
            // Unlike the other record screens, this one hands the filter to applyFilter rather
            // than setFilter.
            FilterSelectListStockTakingBillInfo filter = (FilterSelectListStockTakingBillInfo) data.
                    getSerializableExtra("FilterSelectListStockTakingBillInfo");
            if (filter != null) {
                billsFragment.applyFilter(filter);
            }
        }
    }

    /**
     * Only "refresh_stock_taking_bill" reloads the list; other actions pass through unhandled.
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        String action = eventMessage.getAction();
        if("refresh_stock_taking_bill".equals(action)){
            billsFragment.init();
        }
    }
}
