/*
 * Builds the car wash bill-creation screen around one CarWashBillFragment and routes everything
 * that other screens send back into that fragment. Results from started activities arrive in
 * onActivityResult keyed by request code, and EventBus messages arrive in onEventMainThread keyed
 * by action string. Each branch reads its extras and calls one or more fragment setters or a
 * reload. When the Lakala device service connects, the printer handle is stored so member recharge
 * receipts can be printed later. The activity field, set in initView, is what the navigation,
 * printing and finish calls use.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.jalvonex.supercarstore.fragment.CarWashBillFragment;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Customer;
import com.jalvonex.supercarstore.model.Distributor;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.Promoter;
import com.jalvonex.supercarstore.model.SelectTechnicianResult;
import com.jalvonex.supercarstore.model.ShareHolder;
import com.jalvonex.supercarstore.model.SourceTypeInfo;
import com.jalvonex.supercarstore.printer.MemberRechargePrinter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 洗车开单页面
 */
public class CarWashReceptionCreateAct extends LakalaPrintBaseAct {
	private String title = "洗车开单";
	/**
	 * Created with the activity, and getContentFragment returns this same instance every time, so
	 * the result and event handlers reach the fragment the base class was given.
	 */
	private CarWashBillFragment fragment = new CarWashBillFragment();
	private Activity activity;
	/**
	 * Stays null until onDeviceReady succeeds; after a RemoteException it remains null, and the
	 * recharge receipt call then receives null.
	 */
	private AidlPrinter printer = null;

	@Override
	public void onDeviceReady(AidlDeviceService serviceManager) {
		try {
			// Wraps the binder returned by the device service in the printer interface.
			printer = AidlPrinter.Stub
					.asInterface(serviceManager.getPrinter());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getTitleText() {
		return title;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped before any extras are read.
		if (Activity.RESULT_OK != resultCode)
			return;
		if (1021 == requestCode) {
			String carNumber = data.getStringExtra("carNumber");
			CarItem carItem = (CarItem) data.getSerializableExtra("carItem");
			// An empty or missing car number leaves the fragment's current number unchanged, while
			// a returned CarItem both selects the car and reloads the bill query.
			if (!TextUtils.isEmpty(carNumber))
				fragment.setCarNumber(carNumber);
			if (null != carItem) {
				fragment.selectCarItem(carItem);
				fragment.reloadBillQuery();
			}
		} else if (requestCode == 1024) {
			if (data == null) {
				return;
			}
			Client client = (Client) data.getSerializableExtra("Client");
			if (null != client) {
				fragment.setClient(client);
			}
		} else if (requestCode == 99) {
			if (data == null) {
				return;
			}
			SourceTypeInfo sourceTypeInfo = (SourceTypeInfo) data
					.getSerializableExtra("SourceTypeInfo");
			if (null != sourceTypeInfo) {
				fragment.setSourceType(sourceTypeInfo);
			} else {
				fragment.clearSourceType();
			}
		} else if (requestCode == 6666) {
			Employee employee = (Employee) data.getSerializableExtra("Employee");
			int type=data.getIntExtra("type", 0);
			fragment.setEmployee(employee);
		} else if (requestCode == AddGoodsItemSearchAct.ADD_ITEM_REQUEST_CODE) {
			if (data == null) {
				return;
			}
			GoodServiceItem goodServiceItem = (GoodServiceItem) data
					.getSerializableExtra("GoodServiceItem");
			// Defaults to position 0 when the extra is absent.
			int quickAddItemPos = data.getIntExtra("quickAddItemPos", 0);
			fragment.addQuickItem(goodServiceItem, quickAddItemPos);
		} else if (requestCode == 66) {
			if (data == null) {
				return;
			}
			SelectTechnicianResult selectTechnicianResult = (SelectTechnicianResult) data
					.getSerializableExtra("SelectTechnicianResult");
			if (selectTechnicianResult == null)
				return;
			fragment.setTechnicians(selectTechnicianResult);
		} else if (requestCode == 88) {
			if (data == null) {
				return;
			}
			Client client = (Client) data.getSerializableExtra("Client");
			boolean isMemberAdd = data.getBooleanExtra("isMemberAdd", false);
			// The client is bound with false as the second argument; when isMemberAdd is true, the
			// member-add screen is opened next for the same client.
			fragment.bindClient(client, false);
			if (isMemberAdd) 
				ActivityNavigator.openMemberAdd(activity,client);
		} else if (requestCode == 1010) {
			AddRechargeMemberResult addRechargeMemberResult = (AddRechargeMemberResult) data
					.getSerializableExtra("AddRechargeMemberResult");
			boolean isNeedMemberCardPrint = data.getBooleanExtra("isNeedMemberCardPrint", false);
			// A receipt is printed only when the caller asked for one and a result object came
			// back; the bill query reloads in either case.
			if(isNeedMemberCardPrint&&addRechargeMemberResult!=null)
				MemberRechargePrinter.printRechargeReceipt(
						activity, printer, addRechargeMemberResult);
			fragment.reloadBillQuery();
		} else if (requestCode == 33) {
			if (data == null) {
				return;
			}
			Customer customer = (Customer) data
					.getSerializableExtra("Customer");
			if (null != customer) {
				fragment.setCustomer(customer);
			}
		} else if (requestCode == 55) {
			if (data == null) {
				return;
			}
			String levelId = data.getStringExtra("levelId");
			if (!TextUtils.isEmpty(levelId)) {
				fragment.setClientLevelId(levelId);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the unregister call in onDestroy; while registered, the bus delivers
		// EventMessage objects to onEventMainThread.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
	}

	@Subscribe
	public void onEventMainThread(EventMessage message) {
		// Each known action string maps to one fragment call or to finishing the screen; null
		// messages and unknown actions have no effect.
		if (message == null) {
			return;
		}
		String action = message.getAction();
		// 选择股东回调
		if ("select_share_holder".equals(action)) {
			ShareHolder shareHolder = (ShareHolder) message
					.getObject("ShareHolder");
			if (null != shareHolder) {
				fragment.setShareHolder(shareHolder);
			}
		} else if ("select_distributor".equals(action)) {
			Distributor distributor = (Distributor) message
					.getObject("Distributor");
			if (null != distributor) {
				fragment.setDistributor(distributor);
			}
		} else if ("select_promoter".equals(action)) {
			Promoter promoter = (Promoter) message.getObject("Promoter");
			if (null != promoter) {
				fragment.setPromoter(promoter);
			}
		} else if ("finish_car_wash".equals(action)) {
			// Finishes through the activity field, which initView assigns.
			activity.finish();
		} else if ("show_bind_client_success".equals(action)) {
			fragment.reloadBillQuery();
		} else if ("reset_select_technician_action".equals(action)) {
			fragment.clearTechnician();
		} else if ("reset_user_action".equals(action)) {
			fragment.refreshEmployee();
		} else if ("car_wash_back".equals(action)) {
			fragment.reloadCarInfo();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// Keeps a reference to this activity for the navigator, the receipt printer and the finish
		// action.
		activity = this;
	}
}
