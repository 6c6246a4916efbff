/*
 * Hosts a MaterialBillDetailFragment for a material bill and feeds it goods picked elsewhere
 * through EventBus. The activity registers on the default bus in onCreate and unregisters in
 * onDestroy, so events arrive only while it is alive. Both handled actions end in
 * fragment.addGoodsFromMap: select_goods_action passes the whole SelectGoods map, while
 * material_edit_add_goods wraps one GoodsBillDetail in a one-entry map keyed by its goodsId.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MaterialBillDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**编辑领料单Act*/
public class EditInventoryMaterialAct extends TitleWithLeftIconFragAct {
	public static String title = "材料单";
	private MaterialBillDetailFragment fragment = new MaterialBillDetailFragment();


	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Casting the event object to a generic Map is unchecked, hence the suppression on this
	 * method.
	 */
	@SuppressWarnings("unchecked")
	@Subscribe
	public void onEventMainThread(EventMessage message) {
		if (message == null)
			return;

		String action = message.getAction();
		if ("select_goods_action".equals(action)) { // 返回了所有商品信息
			Map<String, GoodsBillDetail> selectGoods = (Map<String, GoodsBillDetail>) message
					.getObject("SelectGoods");

			fragment.addGoodsFromMap(selectGoods);
		} else if ("material_edit_add_goods".equals(action)) { // 编辑工单单材料添加了商品
			GoodsBillDetail detail = (GoodsBillDetail) message
					.getObject("GoodsBillDetail");
			// A missing detail ends handling and leaves the fragment's goods untouched.
			if (detail == null) {
				return;
			}
			// Wrapping the single item lets both actions share addGoodsFromMap; a detail with
			// goodsId "A1" becomes the map {A1 → detail}.
			Map<String, GoodsBillDetail> selectGoods = new HashMap<>();
			selectGoods.put(detail.goodsId, detail);
			fragment.addGoodsFromMap(selectGoods);
		}
	}
}
