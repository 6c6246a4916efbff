/*
 * Hosts InventoryPurchaseFragment for buying and using materials in one step, and passes picker
 * results into it. Results arrive in two ways. EventBus messages (finish, a location for one row,
 * reload user) are handled between onCreate and onDestroy. onActivityResult handles the supplier,
 * employee, material and location pickers, keyed by request code. The single title-bar button
 * opens a one-item menu that launches the batch location picker.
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
import com.jalvonex.supercarstore.fragment.InventoryPurchaseFragment;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import permission.LocalStore;

public class InventoryPurchaseAndPickingAct extends TitleWithLeftIconFragAct {
	
    public static String title="即采即用";
	private Activity activity;
	private InventoryPurchaseFragment pickingFragment=new InventoryPurchaseFragment();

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
	
	@Subscribe
	public void onEventMainThread(EventMessage event) {
		if (event == null) {
			return;
		}
		String action = event.getAction();
		if ("finish_action".equals(action)) {
			activity.finish();
		} else if ("set_inventory_in_location_action".equals(action)) {
			//返回设置库位
			int position=(Integer) event.getObject("pos");
			GoodsInventoryDetail selectedStoreRoom=(GoodsInventoryDetail) event.getObject("GoodsInventoryDetail");
			if(selectedStoreRoom!=null){
				// The event path sets the location for one row, while the request-12 result below
				// applies a location to every row.
				pickingFragment.setGoodsStoreRoom(selectedStoreRoom,position);
			}
		} else if ("reset_user_action".equals(action)) {
			pickingFragment.reloadUser();
		}
	}
	
	private void updateTitle(){
		//库位设置
		addLocationButton();
	}
	
	private void addLocationButton(){
        ImageButton addButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.image_button,null);
        addButton.setImageResource(R.drawable.icon_inventory_set_in_location);
        addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLocationMenu(v);
			}
		});
        // Slot 0 is the only title-bar slot this screen fills.
        setSlotView(addButton,0,true);		
	}
	
	/**
	 * Only code 1 exists in the menu built below, so every selection opens the location picker.
	 */
	private void showLocationMenu(View anchorView) {
        ArrayList<ActionSheetPopup.MenuItem> menuItems = buildLocationMenuItems();
        ActionSheetPopup.show(activity, anchorView, menuItems, new ActionSheetPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(ActionSheetPopup.MenuItem item) {
                int code = item.code;
                if (code == 1) {
                    //库位设置
                   ActivityNavigator.openSelectInventoryInLocation2(activity);
                }
            }
        });
    }
    private ArrayList<ActionSheetPopup.MenuItem> buildLocationMenuItems() {
        LocalStore.getAclSet();
        ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<>();
        //批量设置库位
        ActionSheetPopup.MenuItem item = new ActionSheetPopup.MenuItem();
        item.code = 1;
        item.title = "批量设置入库库位";
        items.add(item);
        return items;
    }
	
	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	protected void initView() {
		super.initView();
		this.activity=this;
		updateTitle();
	}

	@Override
	protected Fragment getContentFragment() {
		return pickingFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, or any result other than RESULT_OK, changes nothing.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		if (requestCode == 8888) {// 供应商
			if (data == null) {
				return;
			}
			SupplierDetail supplier = (SupplierDetail) data.getSerializableExtra("SupplierDetail");
			if (supplier != null) {
				pickingFragment.setSupplier(supplier);
			}
		} else if (requestCode == 6666) {// 开单人员
			if (data == null) {
				return;
			}
			Employee user = (Employee) data.getSerializableExtra("Employee");
			if (user != null) {
				pickingFragment.setEmployee(user);
			}
		} else if (requestCode == 1009) {// 材料
			if (data == null) {
				return;
			}
			GoodsBillDetail material = (GoodsBillDetail) data.getSerializableExtra("GoodsBillDetail");
			// When the picker sends no position, the value defaults to 0, so the first row is
			// filled.
			int position = data.getIntExtra("position",0);
			if (material != null) {
				pickingFragment.fillGoodsFromDetail(material,position);
			}
		} else if (requestCode == 12) {// 库位
			if (data == null) {
				return;
			}
			GoodsInventoryDetail selectedStoreRoom = (GoodsInventoryDetail) data.getSerializableExtra("GoodsInventoryDetail");
			if (selectedStoreRoom != null) {
				pickingFragment.setAllStoreRoom(selectedStoreRoom);
			}
		} 
	}
}
