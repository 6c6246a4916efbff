/*
 * Edits special discounts for goods or service items held in a SpecialDiscountFragment. The
 * activity registers with the default EventBus in onCreate and unregisters in onDestroy. In
 * between, a card_sort_add_item_action message adds its goods and/or service entry to the fragment
 * with the quantity forced to 1. The title follows the intent's "type" extra, and goBack posts the
 * discounts through the fragment only when the "isEdit" extra is true.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.SpecialDiscountFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class MemberSpecialDiscountAct extends TitleWithLeftIconFragAct {
	private SpecialDiscountFragment discountFragment = new SpecialDiscountFragment();
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(MemberSpecialDiscountAct.this);
	}

	private void updateTitle(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing "type" key reads as 0 and picks the goods title; any other value, e.g. 1,
		// picks the service title.
		int titleType = bundle.getInt("type");
		if(titleType == 0){
			setTitleText("特殊商品项目折扣");
		}
		else{
			setTitleText("特殊服务项目折扣");
		}
	}

	@Override
	protected Fragment getContentFragment() {
		return discountFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "特殊项目折扣";
	}

	@Override
	protected void goBack() {
		// isEdit defaults to false when absent; the activity finishes in both cases, after the
		// post call when editing.
		if(activity.getIntent().getExtras().getBoolean("isEdit", false)){
			discountFragment.postSpecialDiscount();
		}
		activity.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Subscribe
	public void onEventMainThread(EventMessage message){
		if(message == null){
			return;
		}
		String action = message.getAction();
		if("card_sort_add_item_action".equals(action)){
			GoodsBillDetail goodsBillDetail = (GoodsBillDetail) message.getObject("GoodsBillDetail");
			if(goodsBillDetail != null){
				// The quantity is reset to 1 before adding, whatever the sender had set.
				goodsBillDetail.num = 1;
				discountFragment.addGoods(goodsBillDetail, true);
			}
			// One message can carry both a goods and a service entry; each is looked up and added
			// on its own.
			ServiceBillDetail serviceBillDetail = (ServiceBillDetail) message.getObject("ServiceBillDetail");
			if(serviceBillDetail != null){
				serviceBillDetail.num = 1;
				discountFragment.addService(serviceBillDetail, true);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(MemberSpecialDiscountAct.this);
	}

	@Override
	protected void initView() {
		super.initView();
		activity = MemberSpecialDiscountAct.this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void findViews(){

	}

	private void bindListeners(){

	}
}
