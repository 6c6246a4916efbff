/*
 * Purchase-payment screen that hosts one payment fragment and feeds it choices coming back from
 * other screens. A result for request 6666 carries an Employee, and one for 66 carries a
 * SelectPayTypeResult for the shipping payment. EventBus messages set or clear the main pay type,
 * or clear the shipping pay type. The activity subscribes in onCreate and unsubscribes in
 * onDestroy, so events arrive only while it exists.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PurchasePayFragment;
import com.jalvonex.supercarstore.model.Employee;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SelectPayTypeResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class PurchasePayAct extends TitleWithLeftIconFragAct {
	private PurchasePayFragment fragment;
	private Activity activity;
	private static String title="采购付款";

	public PurchasePayAct() {
		this.fragment = new PurchasePayFragment();
	}
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getActTitle() {
		return title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 6666:
			// A missing intent or extra leaves the fragment's current value unchanged.
			if (data == null) {
				return;
			}
			Employee employee = (Employee) data.getSerializableExtra("Employee");
			if (employee != null) {
				fragment.setEmployee(employee);
			}
			break;
			// The shipping pay type comes back as an activity result, while the main pay type
			// arrives as an EventBus event below.
			case 66:
				if (data == null) {
					return;
				}
				SelectPayTypeResult shippingPayTypeResult = (SelectPayTypeResult) data.getSerializableExtra("SelectPayTypeResult");
				if (shippingPayTypeResult != null) {
					fragment.setShippingPayTypeResult(shippingPayTypeResult);
				}
				break;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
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
		if(event==null)
			return;
		String action=event.getAction(); 
		if("select_pay_type".equals(action)){//更改收款方式
			SelectPayTypeResult selectPayTypeResult=(SelectPayTypeResult)event.getObject("SelectPayTypeResult");
			if(selectPayTypeResult!=null){
				fragment.setPayTypeResult(selectPayTypeResult);
			}
		}else if("clear_select_pay_type".equals(action)){
			//清空收款,重新选择
			fragment.resetPayType();
		}else if("clear_shipping_select_pay_type".equals(action)){
			fragment.resetShippingPayType();
		}
		
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
	}

}
