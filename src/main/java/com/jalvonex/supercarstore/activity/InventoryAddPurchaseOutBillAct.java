/*
 * Hosts a PurchaseReturnFragment for a purchase-return bill and relays input to it. An EventBus
 * message merges selected goods into the fragment, and another finishes the screen. Supplier and
 * employee picker results arrive through onActivityResult. The save button calls saveBill(false).
 * Registration on the default bus lasts from onCreate to onDestroy, and initView sets the activity
 * reference used by the finish handler.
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
import com.jalvonex.supercarstore.fragment.PurchaseReturnFragment;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SupplierDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Map;

public class InventoryAddPurchaseOutBillAct extends TitleWithLeftIconFragAct {
	public static String TITLE = "采购退货单";
	private PurchaseReturnFragment fragment = new PurchaseReturnFragment();
	private Activity activity;

	
	@Override
	protected String getTitleText() {
		return TITLE;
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
	 
	 @Subscribe
	 public void onEventMainThread(EventMessage msg) {
	        if (msg == null) {
	            return;
	        }
	        String action = msg.getAction();
	        if ("inventory_select_goods_action".equals(action)) {
				Map selectmap = (Map)msg.getObject("SelectGoods");				
				fragment.mergeGoods(selectmap);
	        } else if ("finish_action".equals(action)) {
	        	// Depends on initView having assigned activity before a finish message arrives.
	        	activity.finish();
	        }
	  }
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Non-OK results, such as a cancelled picker, are dropped before any request code is
		// checked.
		if (resultCode != RESULT_OK) {  
            return;  
        }
		
		// supplier picked
		if (requestCode == 8888) {
			if(data ==null){
	             return;  
	         }  
			SupplierDetail entity = (SupplierDetail)data.getSerializableExtra("SupplierDetail");
			if(entity!=null){
				fragment.setSupplier(entity);
			}
		// 经手人  			
		} else if(requestCode == 6666){
			if(data ==null){
	             return;  
	         } 
			// The picked Employee goes to setEmployee. A missing intent or extra leaves the
			// current employee unchanged.
			Employee entity = (Employee)data.getSerializableExtra("Employee");
			if(entity!=null){
				fragment.setEmployee(entity);
			}
		}
	}
	
	private void updateTitle(){			
		addSaveButton();
	}
	
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}
	
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		// The activity reference is set first. The save button is added last through updateTitle.
		findViews();
		bindListeners();
		updateTitle();
	}

	private void findViews() {

	}

	private void bindListeners() {
		
	}
	
	/**
	 * Places the save button in title-bar slot 1. The click passes false to fragment.saveBill.
	 */
	private void addSaveButton() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.titlebar_slot_edit, null);
		TextView edit = (TextView) layout.findViewById(R.id.btn_ok);
		edit.setText("保存");
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.saveBill(false);
			}
		});
		setSlotView(layout, 1, true);
	}

}
