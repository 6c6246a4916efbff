/*
 * Shows a member card's details with a title-bar menu of card operations, each opening another
 * screen for the loaded MemberDetail. It can also print a recharge receipt. buildMenuItems filters
 * most entries by ACL permission codes, but "折扣明细" is always present, and showOptionsMenu does
 * nothing until the fragment has a detail. Results from the opened screens come back through
 * onActivityResult, which reports RESULT_OK to this screen's caller and reloads the fragment.
 * EventBus messages either reload the details or close the screen. The printer is obtained in
 * onDeviceReady, when the base class reports the device service.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.MemberDetailFragment;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.printer.MemberRechargePrinter;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

/** 会员详情 */

public class MemberDetailAct extends LakalaPrintBaseAct {
	private Activity activity;
	/**
	 * Created with the activity; getMemberDetail returns null until the details load, and the menu
	 * checks for that.
	 */
	private MemberDetailFragment detailFragment = new MemberDetailFragment();
	private ImageButton rightButton;
	/**
	 * Stays null until onDeviceReady obtains a printer, and also stays null if obtaining it
	 * throws. The receipt printer is handed whatever this field holds when a recharge result
	 * arrives.
	 */
	private AidlPrinter printer = null;

	@Override
	protected String getTitleText() {
		return "会员详情";
	}

	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration passes the activity field, so initView must already have assigned it.
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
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
	protected void goBack() {
		super.goBack();
	}

	// ////////////////////////////////////////////////////////////////////
	// 私有方法
	private void findViews() {

	}

	private void bindListeners() {

	}

	private void createRightButton() {
		rightButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.title_menu_button_imagebutton_layout, null);
		// Unlike the card type detail screen, this button is always added, because the menu always
		// has at least one item.
		rightButton.setImageResource(R.drawable.img_member_more);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionsMenu(v);
			}
		});
		setSlotView(rightButton, 0, true);
	}

	  private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
	        // The order of the add calls is the order of the menu. Each code from 1 to 10 maps to
	        // exactly one navigator call in showOptionsMenu, so a new entry needs a matching case
	        // there. With no permissions at all, the menu holds only the discount detail item.
	        Set<String> aclPermissions = LocalStore.getAclSet();
	        ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<>();

	        if (aclPermissions.contains("108")) {
	            ActionSheetPopup.MenuItem rechargeItem = new ActionSheetPopup.MenuItem();
	            rechargeItem.code = 1;
	            rechargeItem.title = "充值";
	            menuItems.add(rechargeItem);
	        }

	        if (aclPermissions.contains("109")) {
	            ActionSheetPopup.MenuItem consumptionItem = new ActionSheetPopup.MenuItem();
	            consumptionItem.code = 2;
	            consumptionItem.title = "记录明细";
	            menuItems.add(consumptionItem);
	        }

	        if (aclPermissions.contains("104")) {
	            ActionSheetPopup.MenuItem changeItemsItem = new ActionSheetPopup.MenuItem();
	            changeItemsItem.code = 3;
	            changeItemsItem.title = "变更项目";
	            menuItems.add(changeItemsItem);
	        }

	        if (aclPermissions.contains("105")) {
	            ActionSheetPopup.MenuItem changeAmountItem = new ActionSheetPopup.MenuItem();
	            changeAmountItem.code = 4;
	            changeAmountItem.title = "变更金额";
	            menuItems.add(changeAmountItem);
	        }

	        if (aclPermissions.contains("111")) {
	            ActionSheetPopup.MenuItem changeSortItem = new ActionSheetPopup.MenuItem();
	            changeSortItem.code = 5;
	            changeSortItem.title = "变更卡种";
	            menuItems.add(changeSortItem);
	        }

	        if (aclPermissions.contains("269")) {
	            ActionSheetPopup.MenuItem changeHolderItem = new ActionSheetPopup.MenuItem();
	            changeHolderItem.code = 6;
	            changeHolderItem.title = "变更客户";
	            menuItems.add(changeHolderItem);
	        }

	        // Added without a permission check, so the returned list is never empty.
	        ActionSheetPopup.MenuItem discountDetailItem = new ActionSheetPopup.MenuItem();
	        discountDetailItem.code = 7;
	        discountDetailItem.title = "折扣明细";
	        menuItems.add(discountDetailItem);

	        if (aclPermissions.contains("112")) {
	            ActionSheetPopup.MenuItem delayItem = new ActionSheetPopup.MenuItem();
	            delayItem.code = 8;
	            delayItem.title = "项目延期";
	            menuItems.add(delayItem);
	        }

	        if (aclPermissions.contains("110")) {
	            ActionSheetPopup.MenuItem editItem = new ActionSheetPopup.MenuItem();
	            editItem.code = 9;
	            editItem.title = "编辑卡";
	            menuItems.add(editItem);
	        }

	        if (aclPermissions.contains("51")) {
	            ActionSheetPopup.MenuItem invalidItem = new ActionSheetPopup.MenuItem();
	            invalidItem.code = 10;
	            invalidItem.title = "卡作废";
	            menuItems.add(invalidItem);
	        }

	        return menuItems;
	    }

	    private void showOptionsMenu(View anchor) {
	        // Read once per tap and captured as final, so whichever item is chosen acts on this
	        // same detail. A null detail means the menu is not shown at all.
	        final MemberDetail memberDetail = detailFragment.getMemberDetail();
	        if (memberDetail == null) return;

	        ArrayList<ActionSheetPopup.MenuItem> menuItems = buildMenuItems();

	        ActionSheetPopup.show(activity, anchor, menuItems, new ActionSheetPopup.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(ActionSheetPopup.MenuItem item) {
	                // The cases are not in code order, but each code from 1 to 10 has exactly one
	                // branch. Any other code does nothing.
	                switch (item.code) {
	                    case 6:
	                        ActivityNavigator.openChangeMemberCardHolder(activity, memberDetail);
	                        break;
	                    case 5:
	                        ActivityNavigator.openChangeMemberCardSort(activity, memberDetail);
	                        break;
	                    case 2:
	                        ActivityNavigator.openMemberRecordDetail(activity, memberDetail);
	                        break;
	                    case 3:
	                        ActivityNavigator.openMemberChangeCardItem(activity, memberDetail);
	                        break;
	                    case 1:
	                        ActivityNavigator.openMemberRechargeWithDetail(activity, memberDetail);
	                        break;
	                    case 4:
	                        ActivityNavigator.openMemberChangeCardBalance(activity, memberDetail);
	                        break;
	                    case 8:
	                        ActivityNavigator.openMemberDefer(activity, memberDetail);
	                        break;
	                    case 7:
	                        ActivityNavigator.openMemberDiscountDetail(activity, memberDetail);
	                        break;
	                    case 9:
	                        ActivityNavigator.openMemberEditMemberInfo(activity, memberDetail);
	                        break;
	                    case 10:
	                        ActivityNavigator.openMemberInvalid(activity, memberDetail);
	                        break;
	                }
	            }
	        });
	    }

	private void updateTitle() {
		createRightButton();
	}

	@Subscribe
	public void onEventMainThread(EventMessage result) {
		if (result == null)
			return;
		String action = result.getAction();
		// Either refresh action re-runs detailFragment.init(), and the card-invalidated action
		// finishes this screen.
		if ("refresh_client_info_action".equals(action) || "refresh_member_data_action".equals(action)) {
			if (detailFragment != null) {
				detailFragment.init();
			}
		} else if ("member_car_invalid_success".equals(action)) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are dropped for every request code.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		// These three request codes share the same handling: report RESULT_OK to the screen that
		// opened this one and reload the details.
		case 1010:
		case 1011:
		case 44:
			activity.setResult(Activity.RESULT_OK);
			detailFragment.init();
			break;
		case 1014:
			// A receipt prints only when the returned intent has isNeedMemberCardPrint set and
			// carries an AddRechargeMemberResult. For example, with the flag true and a result
			// present it prints; with the flag false it skips printing. In both cases the caller
			// is told RESULT_OK and the details reload.
			AddRechargeMemberResult result = (AddRechargeMemberResult) data.getSerializableExtra("AddRechargeMemberResult");
			// 打印结算
			boolean isNeedMemberCardPrint = data.getBooleanExtra("isNeedMemberCardPrint", false);
			if (isNeedMemberCardPrint && result != null) {
				MemberRechargePrinter.printRechargeReceipt(activity, printer, result);
			}
			activity.setResult(Activity.RESULT_OK);
			detailFragment.init();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDeviceReady(AidlDeviceService serviceManager) {
		try {
			// Converts the device service's printer binder into an AidlPrinter. A RemoteException
			// is only logged, so printer stays null.
			printer = AidlPrinter.Stub.asInterface(serviceManager.getPrinter());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
