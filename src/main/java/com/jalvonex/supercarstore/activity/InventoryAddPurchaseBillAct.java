/*
 * Hosts a PurchaseBillFragment as the screen's content and passes it everything other screens send
 * back. Picker results for the supplier, the purchaser, an edited goods line and a location for
 * all goods arrive through onActivityResult. A per-item location and a finish request arrive as
 * EventBus messages. Each input is null-checked and then handed to one fragment setter. The
 * activity is on the default bus from onCreate to onDestroy. initView adds a save button that
 * calls fragment.save, and a menu button whose only entry opens batch store-location setting.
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
import com.jalvonex.supercarstore.fragment.PurchaseBillFragment;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.view.ActionSheetPopup;
import com.jalvonex.supercarstore.view.ActionSheetPopup.MenuItem;
import com.jalvonex.supercarstore.view.ActionSheetPopup.OnItemSelectedListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import permission.LocalStore;

public class InventoryAddPurchaseBillAct extends TitleWithLeftIconFragAct {
	public static String TITLE = "车单采购";
	private Activity activity;
	/**
	 * Created when the field is initialised, so the instance returned by getContentFragment is the
	 * same one that every setter below updates.
	 */
	private PurchaseBillFragment fragment = new PurchaseBillFragment();
	
	 @Override
	 protected String getTitleText() {
		 return TITLE;
	 }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so the bus stops holding and calling this
		// instance once it is destroyed.
		EventBus.getDefault().register(this);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
	
	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		if (msg == null) {
            return;
        }
		String action = msg.getAction();
		if ("set_inventory_in_location_action".equals(action)) {
			int pos = (Integer)msg.getObject("pos");
			GoodsInventoryDetail entity = (GoodsInventoryDetail)msg.getObject("GoodsInventoryDetail");
			if (entity != null) {
				fragment.setGoodStoreLocation(entity, pos);				
			}
		} else if ("finish_action".equals(action)) {
			// Uses the activity reference set in initView, so this branch relies on initView
			// having run.
			activity.finish();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed picker returns here before the request code is looked at, so the
		// fragment keeps its current values.
		if (resultCode != RESULT_OK) {  
            return;  
        }
		
		// supplier picked
		if (requestCode == 8888) {
			if (data ==null) {
	             return;  
	        }
			SupplierDetail entity = (SupplierDetail)data.getSerializableExtra("SupplierDetail");
			if (entity != null) {
				fragment.setSupplier(entity);
			}
		// purchaser picked
		} else if (requestCode == 6666) {
			if (data ==null) {
	             return;  
	        }
			Employee entity = (Employee)data.getSerializableExtra("Employee");
			if (entity != null) {
				fragment.setPurchaser(entity);
			}
			
		// single goods line edited
		} else if(requestCode == 1009){
			if (data ==null) {
	             return;  
	        }
			GoodsBillDetail entity = (GoodsBillDetail)data.getSerializableExtra("GoodsBillDetail");
			// The position defaults to 0. For example, a result that has no "position" extra
			// overwrites the first goods line rather than being dropped.
			int index = data.getIntExtra("position", 0);
			if (entity != null) {
				fragment.setGoodDetail(entity, index);
			}
		// store location chosen for all goods
		} else if (requestCode == 12) {
			if (data == null) {
				return;
			}
			GoodsInventoryDetail entity = (GoodsInventoryDetail) data.getSerializableExtra("GoodsInventoryDetail");
			if (entity != null) {
				fragment.applyStoreLocationToAll(entity);
			}
		}
	}
		
	/**
	 * Inflates the shared edit slot layout and turns its ok button into a visible save button that
	 * delegates to fragment.save. It goes into title-bar slot 1 because the menu button uses slot
	 * 0.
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
				fragment.save();
			}
		});
		setSlotView(layout, 1, true);
	}

	private void addSelectButton() {
		ImageButton add = (ImageButton) LayoutInflater.from(this).inflate(R.layout.titlebar_slot_add, null);
		add.setImageResource(R.drawable.titlebar_slot_menu_selector);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPickMenu(v);
			}
		});
		setSlotView(add, 0, true);
	}
	
	/**
	 * Shows the action sheet anchored to the tapped button. Only item code 1 is acted on, so any
	 * other code added to the list would do nothing until it is handled here.
	 */
	private void showPickMenu(View anchor) {
		ArrayList<MenuItem> menus = buildPickMenuItems();
		ActionSheetPopup.show(activity, anchor, menus, new OnItemSelectedListener() {
			@Override
			public void onItemSelected(MenuItem item) {
				if (item.code == 1) {
					ActivityNavigator.startBatchStoreLocationSetting(activity);
				}
			}
		});
	}

	/**
	 * The code 1 given to the single item here is the value showPickMenu checks, so the two must
	 * change together.
	 */
	private ArrayList<MenuItem> buildPickMenuItems() {
		LocalStore.getAclSet();
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();

		MenuItem item = new MenuItem();
		item.code = 1;
		item.title = "批量设置入库库位";
		items.add(item);

		return items;
	}
	
	
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}
	
	@Override
	protected void initView() {
		super.initView();
		// The activity reference is stored before the buttons are added, because the menu's popup
		// and navigation callbacks use it.
		activity = this;
		addSaveButton();
		addSelectButton();					
	}
}
