/*
 * Shows one deposit record in a DepositDetailFragment and, in balance mode, offers refund,
 * carry-over, void and print from a title-bar menu. initView reads the "DepositType",
 * "IsShowBalance" and "ClientId" extras and derives the title from type and balance mode. It adds
 * the menu button only when IsShowBalance is true. The menu works on the deposit the fragment
 * currently holds. Printing uses the Lakala printer that onDeviceReady gets from the device
 * service.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.DepositDetailFragment;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.printer.DepositPrinter;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;

public class DepositDetailAct extends LakalaPrintBaseAct {
	private String depositTitle = "定金明细";
	private DepositDetailFragment detailFragment;
	private Activity activity;
	boolean showBalance = false;
	String depositType;
	String clientId;
	private ImageButton menuButton;

	@Override
	protected Fragment getContentFragment() {
		// Each call creates a new fragment and stores it, and showMenu later reads this field. The
		// field must therefore point to the instance that is actually displayed.
		detailFragment = new DepositDetailFragment();
		return detailFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected String getDefaultTitle() {
		return depositTitle;
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		// getIntentData must run first, because resolveTitle, initData and showMenu all read the
		// fields it fills. setTitleText then applies whatever resolveTitle chose, which may differ
		// from the initial depositTitle.
		getIntentData();
		resolveTitle();
		setTitleText(depositTitle);
		initData();
	}

	private void initMenuButton() {
		menuButton = (ImageButton) LayoutInflater.from(activity).inflate(R.layout.titlebar_right_menu_btn, null);
		menuButton.setImageResource(R.drawable.ic_title_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});
		setSlotView(menuButton, 0, true);
	}

	/**
	 * Codes 1 to 4 map to refund, carry-over, void and print, and must match the cases in
	 * showMenu.
	 */
	private ArrayList<ActionSheetPopup.MenuItem> createMenuItems() {
		ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<ActionSheetPopup.MenuItem>();
		ActionSheetPopup.MenuItem returnItem = new ActionSheetPopup.MenuItem();
		returnItem.code = 1;
		returnItem.title = "退款";
		menuItems.add(returnItem);

		ActionSheetPopup.MenuItem carryOver = new ActionSheetPopup.MenuItem();
		carryOver.code = 2;
		carryOver.title = "结转";
		menuItems.add(carryOver);

		ActionSheetPopup.MenuItem cancel = new ActionSheetPopup.MenuItem();
		cancel.code = 3;
		cancel.title = "作废";
		menuItems.add(cancel);

		ActionSheetPopup.MenuItem print = new ActionSheetPopup.MenuItem();
		print.code = 4;
		print.title = "打印";
		menuItems.add(print);
		return menuItems;
	}

	private void resolveTitle() {
		// A missing type keeps the current title. Example: type "0" with IsShowBalance true gives
		// the detail title, and "0" without it gives the collection title. "1" gives the refund
		// title and "2" the carry-over title. Any other value leaves depositTitle unchanged.
		if(TextUtils.isEmpty(depositType)){
			return;
		}
		if(depositType.equals("0")){
			if(showBalance){
				depositTitle = "定金明细";
			}else{
				depositTitle = "定金收款";
			}
		}else if(depositType.equals("1")){
			depositTitle = "定金退款";
		}else if(depositType.equals("2")){
			depositTitle = "定金结转";
		}
	}

	private void showMenu(final View anchor) {
		final DepositDetail deposit = detailFragment.getDepositDetail();
		// If the fragment holds no deposit, the menu is not shown at all.
		if(deposit == null){
			return ;
		}
		ActionSheetPopup.show(activity, anchor, createMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(ActionSheetPopup.MenuItem item) {
				switch (item.code) {
				case 1:
					// Refund, carry-over and void each need a client id; with an empty or null
					// ClientId, the selection does nothing.
					if(!TextUtils.isEmpty(clientId)){
						ActivityNavigator.openRefundDeposit(activity,clientId,deposit);
					}
					break;
				case 2:
					if(!TextUtils.isEmpty(clientId)){
						ActivityNavigator.openCarryOverDeposit(activity,clientId,deposit);
					}
					break;
				case 3:
					if(!TextUtils.isEmpty(clientId)){
						ActivityNavigator.openInvalidDeposit(activity,clientId,deposit);
					}
					break;
				case 4:
					// Printing needs no client id. It passes the printer field as it stands, and
					// that field is set only after onDeviceReady has obtained the printer.
					DepositPrinter.printDepositReceipt(activity,printer,deposit,detailFragment.getBillDetail());
					break;
				default:
					break;
				}
			}
		});

	}

	private void getIntentData(){
		depositType = activity.getIntent().getStringExtra("DepositType");
		showBalance = activity.getIntent().getBooleanExtra("IsShowBalance",false);
		clientId = activity.getIntent().getStringExtra("ClientId");
	}
	
	private void initData(){
		// Outside balance mode, no menu button is added, so none of the four actions is offered.
		if(showBalance){
			initMenuButton();
		}
	}
	
	// 拉卡拉打印
	private AidlPrinter printer = null;
	/**
	 * Receives the device service and wraps its printer binder as an AidlPrinter. A
	 * RemoteException is only printed, and printer keeps its previous value.
	 */
	@Override
	public void onDeviceReady(AidlDeviceService service) {
		try {
			printer = AidlPrinter.Stub.asInterface(service.getPrinter());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
