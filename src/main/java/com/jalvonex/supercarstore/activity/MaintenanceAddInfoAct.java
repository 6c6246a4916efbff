/*
 * Shows a BillCarFragment under a fixed title and feeds it data that arrives over EventBus: car
 * info from a refresh message and mileage from a bill detail message. The activity stays
 * subscribed from onCreate until onDestroy, and going back finishes it directly.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.BillCarFragment;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class MaintenanceAddInfoAct extends TitleWithLeftIconFragAct {

	private Activity activity;
	private BillCarFragment infoFragment;
	private static String titleText = "补充信息";

	@Override
	protected Fragment getContentFragment() {
		// A new fragment is built on each call and kept in infoFragment, which the event handler
		// updates, so events rely on this method having already run.
		infoFragment = new BillCarFragment();
		return infoFragment;
	}

	@Override
	protected String getPageTitle() {
		return titleText;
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
	public void onEventMainThread(EventMessage msg) {
		// Null messages and unknown actions are dropped, and so is any message whose payload under
		// the expected key is null.
		if (null == msg) {
			return;
		}
		String action = msg.getAction();
		if ("refresh_client_info_action".equals(action)) {
			CarInfoDetailResult clientInfo = (CarInfoDetailResult) msg.getObject("CarInfoDetailResult");
			if (clientInfo != null) {
				infoFragment.showCarInfo(clientInfo);
			}
		}else if ("reception_info_detail_action".equals(action)) {//获取当前账单的详情
			BillDetailResult detailResult = (BillDetailResult) msg.getObject("BillDetailResult");
			if (detailResult != null) {
				infoFragment.showMileage(detailResult.mileage);
			}
		}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		updateTitle();
	}

	@Override
	protected void goBack() {
		activity.finish();
	}

	private ConfirmDialog.ConfirmListener<Void> finishCallback = new ConfirmDialog.ConfirmListener<Void>() {
		@Override
		public void onConfirm(Void... param) {
			getHostActivity().finish();
		}

		@Override
		public void onCancelClick() {

		}
	};

	private void updateTitle() {
	}

	private Activity getHostActivity() {
		return activity;
	}
}
