/*
 * Hosts a StockTakingGoodsFragment for a stock-taking bill. A tap on the title bar calls goBack.
 * Picker results deliver a goods filter or an operator to the fragment. The save button opens the
 * fragment's confirmation dialog instead of saving directly. The activity registers on the default
 * EventBus in onCreate and unregisters in onDestroy. initView assigns the activity reference and
 * then adds the save button through updateTitle.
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
import com.jalvonex.supercarstore.fragment.StockTakingGoodsFragment;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class InventoryAddStockTakingBillAct extends TitleWithLeftIconFragAct {
    public static int DEFAULT_MODE = 1;
    private Activity activity;
    private StockTakingGoodsFragment fragment = new StockTakingGoodsFragment();

    @Override
    protected String getTitleText() {
        return "库存盘点";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        // Set after super.onCreate, so the title bar that the base class builds exists when the
        // listener is attached. A title-bar tap then goes through goBack.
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
        // Unregisters the same instance registered in onCreate, so the bus stops delivering to it
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        msg.getAction();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is ignored before the request code is checked, so a cancelled picker
        // changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // goods filter chosen
        if (requestCode == 1111) {
            if (data == null) {
                return;
            }
            CommonFilterSelectGoodsInfo entity = (CommonFilterSelectGoodsInfo) data
                    .getSerializableExtra("CommonFilterSelectGoodsInfo");
            if (entity != null) {
                fragment.applyFilter(entity);
            }
        // operator picked
        } else if (requestCode == 6666) {
            if (data == null) {
                return;
            }
            Employee entity = (Employee) data.getSerializableExtra("Employee");
            if (entity != null) {
                fragment.setOperator(entity);
            }

        }
    }

    /**
     * The save button calls showConfirmDialog with 0 and a prompt text, so saving waits for the
     * fragment's dialog. It uses slot 0 because this screen adds no other title button.
     */
    private void addSaveButton() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.titlebar_slot_edit, null);
        TextView edit = (TextView) layout.findViewById(R.id.btn_ok);
        edit.setText("保存");
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showConfirmDialog(0, "确定保存");
            }
        });
        setSlotView(layout, 0, true);
    }

    private void updateTitle() {
        addSaveButton();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected void initView() {
        // super.initView runs before the activity reference is stored and the save button is
        // added.
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    private void findViews() {

    }

    private void bindListeners() {
    }

}
