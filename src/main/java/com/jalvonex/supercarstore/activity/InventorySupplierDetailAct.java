/*
 * Shows one supplier through SupplierDetailFragment, which reports loaded details through
 * SupplierDetailListener so the title can track the supplier name. initView first titles the
 * screen from the "SupplierDetail" intent extra, then adds an Edit button for holders of ACL code
 * "84". Edit opens the add-supplier screen with the fragment's current detail. An
 * "update_inventory_supplier_list_action" event makes the fragment reload.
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
import com.jalvonex.supercarstore.fragment.SupplierDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SupplierDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import permission.LocalStore;

public class InventorySupplierDetailAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private SupplierDetailFragment supplierFragment;
	/**
	 * Static and empty, so the title stays blank until a supplier name is set.
	 */
	private static String title = "";
	private SupplierDetail supplierDetail;

	public interface SupplierDetailListener {
		public void onSupplierDetailChanged(SupplierDetail supplierDetail);
	}

	private void addEditButton() {
		LinearLayout editButton = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.use_coupon_button, null);
		TextView editButtonText = (TextView) editButton.findViewById(R.id.useCouponButton);
		editButtonText.setText("编辑");
		editButtonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the fragment's detail when clicked, not the copy taken from the intent, so
				// edits start from the last loaded data.
				ActivityNavigator.openAddInventorySupplier(activity, supplierFragment.supplierDetail);
			}
		});
		setSlotView(editButton, 1, true);
	}

	private void updateTitle() {
		Intent intent = activity.getIntent();
		// If the extra is absent, the title keeps its default until the fragment reports a detail.
		supplierDetail = (SupplierDetail) intent.getSerializableExtra("SupplierDetail");
		if (supplierDetail != null) {
			setTitleText(supplierDetail.supplierName);
		}
		if ((LocalStore.getAclSet()).contains("84")) {
			addEditButton();
		}
	}

	@Override
	protected Fragment getContentFragment() {
		// Every call builds a new fragment and overwrites the field. Edit and the event handler
		// use whichever fragment was created last.
		supplierFragment = new SupplierDetailFragment(new SupplierDetailListener() {
			@Override
			public void onSupplierDetailChanged(SupplierDetail detail) {
				// Null reports leave the current title unchanged.
				if (detail != null) {
					setTitleText(detail.supplierName);
				}
			}
		});
		return supplierFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		updateTitle();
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
	public void onEventMainThread(EventMessage event) {
		if (event == null) {
			return;
		}
		String action = event.getAction();
		if ("update_inventory_supplier_list_action".equals(action)) {
			supplierFragment.loadDetail();
		}
	}

}
