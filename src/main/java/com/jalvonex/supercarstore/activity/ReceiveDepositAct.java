/*
 * Deposit-collection screen on a Lakala POS base that prints through the device's printer service.
 * The deposit fragment is created in getContentFragment. Once the base reports the device service
 * ready, the printer interface is fetched and handed to that fragment. The Save button submits the
 * deposit through the fragment, and a result for request 1111 passes the chosen PayTypeInfo to it.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.DepositFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PayTypeInfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 收定金
 */
public class ReceiveDepositAct extends LakalaPrintBaseAct {
	private DepositFragment fragment;
	private Activity activity;
	private static String title = "收定金";
	private AidlPrinter printer = null; // 打印对象

	public ReceiveDepositAct() {
	}

	@Override
	protected Fragment getContentFragment() {
		// A new fragment is made on each call, and the field keeps the latest one, which is the
		// one onDeviceReady and the Save button talk to.
		fragment = new DepositFragment();
		return fragment;
	}

	@Override
	protected String getActTitle() {
		return title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
	}

	@Subscribe
	public void onEventMainThread(EventMessage event) {
		if (event == null)
			return;
		String action = event.getAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDeviceReady(AidlDeviceService adk) {
		try {
			printer = AidlPrinter.Stub.asInterface(adk.getPrinter());
			// The device may become ready before the fragment exists; in that case the printer is
			// only kept in the field.
			if (fragment != null) {
				fragment.setPrinter(printer);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1111 with RESULT_OK and a non-null intent is used; any other result is
		// ignored here.
		if (requestCode == 1111) {
			if (RESULT_OK != resultCode) {
				return;
			}
			if (data == null) {
				return;
			}
			PayTypeInfo payTypeInfo = (PayTypeInfo) data.getSerializableExtra("PayTypeInfo");
			if (payTypeInfo != null) {
				fragment.setPayType(payTypeInfo);
			}
		}
	}

	/**
	 * 添加保存按钮
	 */
	private void addSaveButton() {
		LinearLayout ll_btns = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ll_btn_add, null);
		TextView tv_add = (TextView) ll_btns.findViewById(R.id.tv_add);
		ll_btns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.submitDeposit();
			}
		});
		tv_add.setText("保存");
		setSlotView(ll_btns, 0, true);
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		updateTitle();
	}

	private void updateTitle() {
		addSaveButton();
	}

}
