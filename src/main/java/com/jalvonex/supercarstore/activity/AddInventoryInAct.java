package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.InventoryInFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.State;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Map;

/**
 * Books goods in against the waiting purchase bill in the intent ("SelectWaitInventoryInBillDetailResult").
 */
public class AddInventoryInAct extends TitleWithLeftIconFragAct {
	private InventoryInFragment contentFragment = new InventoryInFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "入库";
	}

	@Override
	protected void initView() {
		super.initView();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/** The goods picked (添加商品) join the list; a row's picked store room and location go to that row. */
	@Subscribe
	public void onEventMainThread(EventMessage eventMessage) {
		if (eventMessage == null) return;
		if ("select_goods_action".equals(eventMessage.getAction())) {
			contentFragment.mergeGoods((Map) eventMessage.getObject("SelectGoods"));
		} else if ("set_inventory_in_location_action".equals(eventMessage.getAction())) {
			GoodsInventoryDetail detail = (GoodsInventoryDetail) eventMessage.getObject("GoodsInventoryDetail");
			if (detail != null) {
				contentFragment.updateGoodsLocation(detail, (int) eventMessage.getObject("pos"));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1111 returns the picked pay type as a State.
		if (requestCode == 1111 && resultCode == Activity.RESULT_OK && data != null) {
			contentFragment.setPayState((State) data.getSerializableExtra("State"));
		}
	}
}
