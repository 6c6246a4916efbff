/*
 * Shows one stock-taking bill through StockTakingBillDetailFragment. It builds the title-bar
 * buttons only after the fragment reports the loaded bill through BillDetailListener. Each report
 * stores the bill and checks it against the user's ACL set and the bill's stateOption value, then
 * adds an Edit button, an overflow menu, both, or neither. The overflow menu can hold Void (code
 * 1) and Undo Stocktaking (code 2). Each opens the common bill-operation screen with the bill id
 * and an operation value of "0" or "1". The ACL set is loaded in initView, so reports must come
 * after it. EventBus actions "finish_action" and "refresh_stock_taking_bill" close the screen.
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
import com.jalvonex.supercarstore.fragment.StockTakingBillDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.StockTakingBillDetail;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

public class InventoryStockTakingBillDetailAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	/**
	 * The bill last reported by the fragment. Null until the first report, or after a report of
	 * null.
	 */
	private StockTakingBillDetail billDetail;
	/**
	 * Null until initView runs updateTitle. The fragment callback and buildMenuItems read it
	 * without a null check.
	 */
	private Set<String> permissions;

	public interface BillDetailListener {
		public void onBillDetailChanged(StockTakingBillDetail billDetail);
	}

	/**
	 * Each report re-runs the button rules on the new bill. Example: ACL 76 with state "0" on a
	 * bill that is not an old stock-taking bill adds Edit. State "2" adds nothing beyond that.
	 */
	private StockTakingBillDetailFragment detailFragment = new StockTakingBillDetailFragment(
			new BillDetailListener() {
				@Override
				public void onBillDetailChanged(StockTakingBillDetail billDetail) {
					InventoryStockTakingBillDetailAct.this.billDetail = billDetail;
					if (InventoryStockTakingBillDetailAct.this.billDetail == null) {
						return;
					}
					// Edit needs ACL 76, state value "0", and a bill that is not an old
					// stock-taking bill.
					if (permissions.contains("76")) {
						if (InventoryStockTakingBillDetailAct.this.billDetail.stateOption != null
								&& "0".equals(InventoryStockTakingBillDetailAct.this.billDetail.stateOption.getValue())) {
							if (!InventoryStockTakingBillDetailAct.this.billDetail.isOldStocktakingBill)
								addEditButton();
						}
					}
					// The overflow icon appears only when state is not "2" and at least one menu
					// entry survives the ACL checks. For example, state "1" without ACL 389 gives
					// an empty menu, so no icon appears.
					if (InventoryStockTakingBillDetailAct.this.billDetail.stateOption != null
							&& !"2".equals(InventoryStockTakingBillDetailAct.this.billDetail.stateOption.getValue())) {
						buildMenuItems();
						if (menuItems.size() > 0){
							if (!InventoryStockTakingBillDetailAct.this.billDetail.isOldStocktakingBill)
								addMoreButton();
						}
					}
				}
			});

	private void addEditButton() {
		LinearLayout editButton = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.use_coupon_button, null);
		TextView editButtonText = (TextView) editButton.findViewById(R.id.useCouponButton);
		editButtonText.setText("编辑");
		editButtonText.setVisibility(View.VISIBLE);
		editButtonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hands the most recently reported bill to the add/edit screen.
				ActivityNavigator.openInventoryAddStockTakingBill(activity, billDetail);
			}
		});
		setSlotView(editButton, 1, true);
	}

	@Override
	protected boolean shouldInterceptBack() {
		return false;
	}

	private void addMoreButton() {
		ImageButton overflowButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.setting_button, null);
		overflowButton.setImageResource(R.drawable.btn_setting_selector);
		overflowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showMenu(view);
			}
		});
		setSlotView(overflowButton, 0, true);
	}

	/**
	 * Shared by buildMenuItems, which fills it, and showMenu, which displays it. The list is only
	 * current after the latest bill report.
	 */
	private ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<ActionSheetPopup.MenuItem>();

	private void buildMenuItems() {
		// Cleared first so repeated bill reports do not stack duplicate entries.
		menuItems.clear();
		// Void needs ACL 390 and state "0". Undo needs ACL 389 and state "1", so at most one entry
		// is added for any single state.
		if (permissions.contains("390")) {
			if (billDetail != null && billDetail.stateOption != null
					&& "0".equals(billDetail.stateOption.getValue())) {
				ActionSheetPopup.MenuItem operate = new ActionSheetPopup.MenuItem();
				operate.code = 1;
				operate.title = "作废";
				menuItems.add(operate);
			}
		}
		if (permissions.contains("389")) {
			if (billDetail != null && billDetail.stateOption != null
					&& "1".equals(billDetail.stateOption.getValue())) {
				ActionSheetPopup.MenuItem operate = new ActionSheetPopup.MenuItem();
				operate.code = 2;
				operate.title = "撤销盘点";
				menuItems.add(operate);
			}
		}
	}

	private void showMenu(View anchorView) {
		ActionSheetPopup.show(activity, anchorView, menuItems,
				new ActionSheetPopup.OnItemSelectedListener() {
					@Override
					public void onItemSelected(ActionSheetPopup.MenuItem item) {
						// Falls back to an empty id when no bill has been reported.
						String billId = "";
						if (billDetail != null) {
							billId = billDetail.inventoryStocktakingBillId;
						}
						// Cases 1 and 2 mirror the codes set in buildMenuItems.
						switch (item.code) {
							case 1://作废
								ActivityNavigator.openCommonStockTakingBillOperate(activity,billId,"0");
								break;
							case 2://撤销盘点
								ActivityNavigator.openCommonStockTakingBillOperate(activity,billId,"1");
								break;
						}
					}
				});
	}

	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "盘点详情";
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void bindListeners() {
	}

	private void updateTitle() {
		// Despite the method name, this only loads the ACL set the button rules depend on.
		permissions = LocalStore.getAclSet();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		// The detail is reloaded only for a RESULT_OK return that uses
		// InventoryAddStockTakingBillAct.DEFAULT_MODE as its request code.
		if (requestCode == InventoryAddStockTakingBillAct.DEFAULT_MODE) {
			detailFragment.init();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tapping the title bar calls goBack().
		setTitleBarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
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
		// Both actions close the screen rather than reloading it.
		if ("finish_action".equals(action)||"refresh_stock_taking_bill".equals(action)) {
			activity.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void findViews() {
	}
}
