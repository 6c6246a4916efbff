/*
 * Hosts InventoryPickingFragment and sets its people from pickers. A "reset_user_action" EventBus
 * message resets the inventory user while the screen exists. A request-6666 result carries an
 * Employee plus a type: type 2 sets the picking user, and any other value sets the inventory user.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InventoryPickingFragment;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class InventoryPurchaseAndPickingSubAct extends TitleWithLeftIconFragAct {
	
    public static String title="即采即用";
	private Activity activity;
	private InventoryPickingFragment subFragment=new InventoryPickingFragment();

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
		if ("reset_user_action".equals(action)) {
			subFragment.resetInventoryUser();
		}
	}
	
	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	protected void initView() {
		super.initView();
		this.activity=this;
	}

	@Override
	protected Fragment getContentFragment() {
		return subFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		if (requestCode == 6666) {// 选择人员
			if (data == null) {return;}
			Employee user = (Employee) data.getSerializableExtra("Employee");
			// A missing type defaults to 0, so an Employee sent without a type becomes the
			// inventory user.
			int type = data.getIntExtra("type", 0);
			if (user != null) {
				if(2==type){
					subFragment.setPickingUser(user);
				}else{
					subFragment.setInventoryUser(user);
				}
			}
		}
	}
}
