/*
 * Hosts the active-supplier list fragment under a fixed title with one settings icon in title slot
 * 0. Tapping the icon builds an action sheet and routes the chosen code. Code 1, "新增供应商", is
 * offered only with ACL code "83" and opens the add-supplier screen with null. Code 2, "未启用供应商",
 * is always offered and opens the inactive-supplier list. An
 * "update_inventory_supplier_list_action" EventBus message refreshes the list.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ActiveSupplierListFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import permission.LocalStore;

public class InventorySupplierManagerAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private static String title = "供应商管理";

	private ActiveSupplierListFragment supplierFragment = new ActiveSupplierListFragment();

	/**
	 * Despite the name, this adds the settings icon that opens the status menu. It does not open
	 * the add screen directly.
	 */
	private void addAddButton() {
		ImageButton addButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.setting_button, null);
		addButton.setImageResource(R.drawable.btn_setting_selector);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showStatusMenu(view);
			}
		});
		setSlotView(addButton, 0, true);
	}

	/**
	 * Rebuilt and ACL-checked on every open, so a change to the ACL set takes effect the next time
	 * the menu is shown. Without "83", the list holds only the code 2 entry.
	 */
	private ArrayList<ActionSheetPopup.MenuItem> buildStatusOptions() {
		ArrayList<ActionSheetPopup.MenuItem> options = new ArrayList<ActionSheetPopup.MenuItem>();
		if ((LocalStore.getAclSet()).contains("83")) {
			ActionSheetPopup.MenuItem add = new ActionSheetPopup.MenuItem();
			add.code = 1;
			add.title = "新增供应商";
			options.add(add);
		}
		ActionSheetPopup.MenuItem unactive = new ActionSheetPopup.MenuItem();
		unactive.code = 2;
		unactive.title = "未启用供应商";
		options.add(unactive);
		return options;
	}

	private void showStatusMenu(View anchorView) {
		ActionSheetPopup.show(activity, anchorView, buildStatusOptions(),
				new ActionSheetPopup.OnItemSelectedListener() {
					@Override
					public void onItemSelected(ActionSheetPopup.MenuItem item) {
						// Codes match buildStatusOptions. Any other code does nothing.
						switch (item.code) {
							case 1:
								ActivityNavigator.openAddInventorySupplier(InventorySupplierManagerAct.this.activity, null);
								break;
							case 2:
								ActivityNavigator.openListNoActiveSuppliers(InventorySupplierManagerAct.this.activity);
								break;
						}
					}
				});
	}

	private void updateTitle() {
		addAddButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return supplierFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	protected void initView() {
		super.initView();
		// Set before updateTitle because the menu handler reads this field when an item is chosen.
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
		// Suppliers added or edited elsewhere trigger this refresh through the shared action
		// string.
		if ("update_inventory_supplier_list_action".equals(action)) {
			supplierFragment.refresh();
		}
	}

}
