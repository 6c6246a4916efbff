/*
 * Hosts an OpenBillFragment with reception details and feeds it data from two sources: results
 * from screens started for a result, and EventBus messages handled on the main thread.
 * Registration happens in onCreate and unregistration in onDestroy, so events reach the fragment
 * only during that span. Each result or event picks one fragment method by request code or action
 * string.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.OpenBillFragment;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.Customer;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SourceTypeInfo;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 车主信息
 */
public class ReceptionCarOwnerInfoAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	/**
	 * Every result and event handler below targets this instance, some of them through its
	 * billFragment member.
	 */
	private OpenBillFragment ownerInfoFragment = new OpenBillFragment();
	@Override
	protected String getDefaultTitle() {
		return "接待信息";
	}

	@Override
	protected Fragment getContentFragment() {
		
		return ownerInfoFragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// register EventBus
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Non-OK results are dropped first. Each branch then returns early if no Intent data came
		// back.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		
		if (requestCode == 1024) {
			if (data == null) {
				return;
			}
			Client client = (Client) data.getSerializableExtra("Client");
			if (client != null) {
				ownerInfoFragment.bindClient(client);
			}
		}
		else if (requestCode == 33) {
			if (data == null) {
				return;
			}
			
			Customer customer = (Customer) data.getSerializableExtra("Customer");
			if (customer != null) {
				ownerInfoFragment.bindCustomer(customer);
			}
		}
		else if (requestCode == 99) {
			if (data == null) {
				return;
			}
			SourceTypeInfo info = (SourceTypeInfo) data.getSerializableExtra("SourceTypeInfo");
			// A SourceTypeInfo sets the bill's source type; data without that extra clears it
			// instead.
			if (info != null) {
				ownerInfoFragment.billFragment.setSourceType(info);
			}
			else {
				ownerInfoFragment.billFragment.resetSourceType();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		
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
	protected void goBack() {
		super.goBack();
	}

	private void findViews() {
		
	}

	private void bindListeners() {
		
	}
	
	private void updateTitle(){
		
	}
	
	/**
	 * 处理事件
	 * @param message 传递消息
	 */
	@Subscribe
	public void onEventMainThread(EventMessage message) {
		// Null messages are ignored, and an unrecognised action matches no branch and does
		// nothing.
		if (message == null) {
			return;
		}
		String action = message.getAction();
		if ("reminding_refresh_data".equals(action)) {
			ownerInfoFragment.init();
		} else if ("add_car_owner_remark".equals(action)) {
			// The content object is cast to String and passed on as-is, null included.
			String content = (String) message.getObject("content");
			ownerInfoFragment.billFragment.setNoteText(content);
		}
		else if ("refresh_client_info_action".equals(action)) {
			CarInfoDetailResult carResult = (CarInfoDetailResult) message.getObject("CarInfoDetailResult");
			// A missing CarInfoDetailResult leaves the fragment unchanged.
			if (carResult != null) {
				// 重新绑定车辆
				ownerInfoFragment.updateCarDetail(carResult);
			}
		}
	}
}
