/*
 * Hosts the purchase-edit fragment for an "other purchase" bill and feeds it choices made
 * elsewhere. Picked suppliers, employees, cars, edited goods and storage locations arrive through
 * onActivityResult. Selected goods, per-row locations and a close request arrive as EventBus
 * messages. The title bar carries a save button that calls save on the fragment, and a menu with
 * two batch actions. The activity registers with the bus in onCreate and unregisters in onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.PurchaseEditFragment;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Map;

import permission.LocalStore;

/**
 * 其他采购
 */
public class InventoryAddOtherPurchaseBillAct extends TitleWithLeftIconFragAct {
    public static String title = "其他采购";
    private PurchaseEditFragment contentFragment = new PurchaseEditFragment();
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
     * Results other than RESULT_OK, or without data, are ignored. Request codes choose the target:
     * 8888 supplier, 6666 purchasing employee, 9 a car applied to all goods, 1009 one edited goods
     * row, 12 a location applied to all goods. Each extra is read under its class name as the key,
     * and a null extra changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 8888) {//选择供应商
            if (data == null) {
                return;
            }
            SupplierDetail supplierDetail = (SupplierDetail) data.getSerializableExtra("SupplierDetail");
            if (supplierDetail != null) {
                contentFragment.setSupplier(supplierDetail);
            }
        } else if (requestCode == 6666) {//选择员工
            if (data == null) {
                return;
            }
            Employee employee = (Employee) data.getSerializableExtra("Employee");
            if (employee != null) {
                contentFragment.setPurchaseUser(employee);
            }
        } else if (requestCode == 9) {//选择车辆
            if (data == null) {
                return;
            }
            CarItem carItem = (CarItem) data.getSerializableExtra("CarItem");
            if (carItem != null) {
                contentFragment.setCarItemForAll(carItem);
            }
        } else if (requestCode == 1009) {
            //入库编辑
            if (data == null) {
                return;
            }
            GoodsBillDetail gDetail = (GoodsBillDetail) data.getSerializableExtra("GoodsBillDetail");
            // A missing "position" extra means row 0, so the edit is applied to the first goods
            // row.
            int position = data.getIntExtra("position", 0);
            if (gDetail != null) {
                contentFragment.updateGoodsAt(gDetail, position);
            }
        } else if (requestCode == 12) {
            //从入库选择库位，设置所有商品的库位
            if (data == null) {
                return;
            }
            GoodsInventoryDetail gi = (GoodsInventoryDetail) data.getSerializableExtra("GoodsInventoryDetail");
            if (gi != null) {
                contentFragment.setLocationForAll(gi);
            }
        }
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

    /**
     * Receives every EventMessage posted on the bus, so unrelated actions fall through untouched;
     * a null message is skipped.
     */
    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        String action = msg.getAction();
        if ("select_goods_action".equals(action)) {
            // The selected goods map, keyed by strings, is handed to mergeGoods as it arrives.
            Map<String, GoodsBillDetail> selectResult = (Map<String, GoodsBillDetail>) msg
                    .getObject("SelectGoods");
            contentFragment.mergeGoods(selectResult);
        } else if ("set_inventory_in_location_action".equals(action)) {
            // "pos" must be present, since a missing value cannot be unboxed to int.
            int pos = (Integer) msg.getObject("pos");
            GoodsInventoryDetail gi = (GoodsInventoryDetail) msg.getObject("GoodsInventoryDetail");
            if (gi != null) {
                contentFragment.setGoodsLocation(gi, pos);
            }
        } else if("finish_action".equals(action)){
            // activity is set in initView, so this action relies on initView having run.
            activity.finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

    private void updateTitle() {
        addSaveButton();
        addMenuButton();
    }

    private void findViews() {

    }

    private void bindListeners() {

    }

    /**
     * The click listener sits on the text view, so only taps on the label trigger a save.
     */
    private void addSaveButton() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.button_with_title, null);
        TextView tv = (TextView) view.findViewById(R.id.button_text);
        tv.setText("保存");
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentFragment.save();
            }
        });
        // Save takes slot 1 and the menu takes slot 0.
        setSlotView(view, 1, true);
    }

    private void addMenuButton() {
        ImageButton imageView = (ImageButton) LayoutInflater.from(this)
                .inflate(R.layout.button_with_icon, null);
        imageView.setImageResource(R.drawable.menu_grey);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBatchMenu(v);
            }
        });
        setSlotView(imageView, 0, true);
    }

    /**
     * Code 1 opens the reception car list and code 2 opens the inventory-in location picker; any
     * other code does nothing.
     */
    private void showBatchMenu(View v) {
        ArrayList<ActionSheetPopup.MenuItem> items = buildSelectItems();
        ActionSheetPopup.show(activity, v, items, new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                int code = item.code;
                switch (code) {
                    case 1:
                        ActivityNavigator.openReceptionCarListForPurchase(activity);
                        break;
                    case 2:
                        ActivityNavigator.openSelectInventoryInLocation2(activity);
                        break;
                }
            }
        });
    }

    /**
     * Builds the two menu entries in a fixed order, code 1 then code 2; the codes, not the titles,
     * decide the action in showBatchMenu.
     */
    private ArrayList<ActionSheetPopup.MenuItem> buildSelectItems() {
        LocalStore.getAclSet();
        ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<ActionSheetPopup.MenuItem>();
        ActionSheetPopup.MenuItem item = new ActionSheetPopup.MenuItem();
        item.code = 1;
        item.title = "批量设置需求车牌";
        items.add(item);

        ActionSheetPopup.MenuItem item1 = new ActionSheetPopup.MenuItem();
        item1.code = 2;
        item1.title = "批量设置入库库位";
        items.add(item1);
        return items;
    }
}
