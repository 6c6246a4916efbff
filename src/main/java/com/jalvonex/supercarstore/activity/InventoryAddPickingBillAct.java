/*
 * Hosts the material-picking fragment for a repair picking bill. It passes the fragment a chosen
 * employee from onActivityResult and outbound stock locations from EventBus messages. The activity
 * is registered with the bus from onCreate to onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MaterialPickingFragment;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.List;

/**
 * 领料
 */
public class InventoryAddPickingBillAct extends TitleWithLeftIconFragAct {
    private static String title = "维修领料单";
    private MaterialPickingFragment contentFragment = new MaterialPickingFragment();
    private Activity activity;

    @Override
    protected Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }


    /**
     * Only RESULT_OK with request code 6666 is handled. data is dereferenced directly, so a result
     * for 6666 must carry an intent; a null Employee extra changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 6666) {//选择员工
            Employee employee = (Employee) data.getSerializableExtra("Employee");
            if (employee != null) {
                contentFragment.setEmployee(employee);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only "set_goods_inventory_out_location_action" is handled. The result's detail list is
     * forwarded with the row index "pos" only when it holds at least one entry, so an empty or
     * missing list leaves the row unchanged.
     */
    @Subscribe
    public void onEventMainThread(EventMessage message) {
        if (message == null) {
            return;
        }
        String action = message.getAction();
        if ("set_goods_inventory_out_location_action".equals(action)) {
            // "pos" must be present, since a missing value cannot be unboxed to int.
            int pos = (Integer) message.getObject("pos");
            GoodsInventoryResult gi = (GoodsInventoryResult) message.getObject("GoodsInventoryResult");
            if (gi != null) {
                List<GoodsInventoryDetail> detailList = gi.goodsInventoryDetailList;
                if (detailList != null && detailList.size() > 0) {
                    contentFragment.updateGoodsInventory(gi.goodsInventoryDetailList, pos);
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
    }

}
