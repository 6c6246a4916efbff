/*
 * Fills the return form from two picker answers and hands each one to the fragment. The employee
 * comes through onActivityResult, and the picked records come through the EventBus subscriber.
 * Registration is tied to onCreate and onDestroy, so only a live activity receives events.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.ReturnMaterialFragment;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MaterialPickingRecordResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 退料: returns picked goods of a material bill ("MaterialGood" in the intent, a picked row of the
 * material bill). The returner comes back under request 6666, the store rooms and quantities
 * returned from SelectListPickingRecordAct's set_select_return_material_action.
 */
public class ReturnMaterialAct extends TitleWithLeftIconFragAct {
	private ReturnMaterialFragment contentFragment = new ReturnMaterialFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "退料";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy. Registering the same subscriber again without
		// unregistering it first would be rejected by EventBus.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code, a missing intent or a null Employee extra all
		// leave the fragment's employee as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == 6666 && data != null) {
			Employee employee = (Employee) data.getSerializableExtra("Employee");
			if (employee != null) {
				contentFragment.setEmployee(employee);
			}
		}
	}

	@Subscribe
	public void onEventMainThread(EventMessage message) {
		if (message != null && "set_select_return_material_action".equals(message.getAction())) {
			MaterialPickingRecordResult result = (MaterialPickingRecordResult) message.getObject("MaterialPickingRecordResult");
			// Both the result and its record list must be non-null. An empty list still passes
			// this test and is handed to the fragment as it is.
			if (result != null && result.materialPickingRecords != null) {
				contentFragment.showPickedRecords(result.materialPickingRecords);
			}
		}
	}
}
