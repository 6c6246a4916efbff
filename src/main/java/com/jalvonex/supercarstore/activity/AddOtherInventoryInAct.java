/*
 * Hosts an OtherInventoryInFragment for an other-inbound bill and feeds it from two channels.
 * Picker results arrive in onActivityResult, where request code 1111 supplies a payment State and
 * 8888 a SupplierDetail. EventBus messages, subscribed from initView until onDestroy, either merge
 * selected goods into the fragment or replace one row's storage location. The fragment is created
 * together with the activity, so both channels write to the same instance that getContentFragment
 * returns.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.OtherInventoryInFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SupplierDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Map;

/**
 * 其他入库，页面Activity
 */
public class AddOtherInventoryInAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
    private static final String TAG = AddOtherInventoryInAct.class.getSimpleName();

    private static String title = "其他入库";

    private Activity activity;

    private OtherInventoryInFragment fragment = new OtherInventoryInFragment();

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getPageTitle() {
        return title;
    }

    @Override
    protected void initView() {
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

    @Override
    public void onClick(View v) {
    }

    /**
     * 注册EventBus事件
     */
    private void updateTitle() {
        // Despite its name, this only registers the subscriber; it must stay paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so base handling happens before results are filtered here.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 1111) {
            if (data == null) {
                return;
            }
            State payType = (State) data.getSerializableExtra("State");
            if (payType != null) {
                // A missing data or State extra leaves the current payment type in place.
                fragment.setPayType(payType);
            }
        } else if (requestCode == 8888) {
            if (data == null) {
                return;
            }
            SupplierDetail supplier = (SupplierDetail) data.getSerializableExtra("SupplierDetail");
            if (supplier != null) {
                fragment.setSupplier(supplier);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @param eventMessage 事件消息
     */
    @Subscribe
    public void onEventMainThread(EventMessage eventMessage) {
        if (eventMessage == null) return;
        String action = eventMessage.getAction();
        if ("select_goods_action".equals(action)) {
            //选择商品事件
            Map goodsArray = (Map) eventMessage.getObject("SelectGoods");
            // The raw Map under "SelectGoods" is passed through unchanged, and the fragment merges
            // it into its goods.
            fragment.mergeGoods(goodsArray);
        } else if ("set_inventory_in_location_action".equals(action)) {
            //设置库位以后的更新事件
            int pos = (int) eventMessage.getObject("pos");
            GoodsInventoryDetail goodsInventoryDetail = (GoodsInventoryDetail) eventMessage.getObject("GoodsInventoryDetail");
            if (goodsInventoryDetail != null) {
                // pos is unboxed from the message, so the sender must put an Integer under "pos";
                // it picks the row whose location is replaced, and a missing detail leaves every
                // row unchanged.
                fragment.updateGoodsLocation(goodsInventoryDetail,pos);
            }
        }
    }
}
