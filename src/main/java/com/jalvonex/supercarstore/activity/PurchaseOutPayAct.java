/*
 * Hosts the purchase-return refund form and feeds it answers from two routes. Pay type choices
 * come as EventMessages on the default EventBus: select_pay_type sets them, and
 * clear_select_pay_type resets them. The chosen payee comes back as an activity result. The bus
 * subscription spans onCreate to onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PurchaseOutPayFragment;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SelectPayTypeResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Takes the refund of a purchase return ("purchaseOutDetail" in the intent). The pay type pickers
 * answer through the bus, the payee picker (request 6666) as a result.
 */
public class PurchaseOutPayAct extends TitleWithLeftIconFragAct {
	private PurchaseOutPayFragment contentFragment = new PurchaseOutPayFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "退货收款";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy. A second register of this subscriber would be
		// rejected by EventBus.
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
		// The result object must be present as well. A select_pay_type message without it fails
		// this test, does not match the clear action, and is dropped.
		if ("select_pay_type".equals(event.getAction()) && event.getObject("SelectPayTypeResult") != null) {
			contentFragment.setPayTypes((SelectPayTypeResult) event.getObject("SelectPayTypeResult"));
		} else if ("clear_select_pay_type".equals(event.getAction())) {
			contentFragment.resetPayType();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 6666 with RESULT_OK and a non-null Employee extra sets the payee. A
		// cancelled pick or a missing extra leaves the current payee unchanged.
		if (requestCode == 6666 && resultCode == RESULT_OK && data != null && data.getSerializableExtra("Employee") != null) {
			contentFragment.setPayee((Employee) data.getSerializableExtra("Employee"));
		}
	}
}
