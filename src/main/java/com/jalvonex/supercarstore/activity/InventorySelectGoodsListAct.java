/*
 * Lets the user pick goods from GoodsInventoryFragment and hands the picks back through EventBus.
 * The fragment reports each change of selection to a listener, which stores the latest map and
 * writes the summed quantity into the Done button's text. Done posts an
 * "inventory_select_goods_action" message carrying that map under "SelectGoods", then finishes. A
 * filter screen result with request code 1111 passes its CommonFilterSelectGoodsInfo to the
 * fragment's setFilter. The listeners are attached in initView through updateTitle.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.GoodsInventoryFragment;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsBillDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Map;

import app.util3.DecimalUtils;

public class InventorySelectGoodsListAct extends TitleWithLeftIconFragAct {
	private Activity activity;

	/**
	 * Holds the map last reported by the fragment. It stays null until the first report, so
	 * pressing Done before any selection posts null under "SelectGoods".
	 */
	private Map<String, GoodsBillDetail> selectedGoods;
	private GoodsInventoryFragment goodsFragment = new GoodsInventoryFragment();

	private void setupDoneButton() {
		LinearLayout doneButton = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.use_coupon_button, null);
		// Final so the selection listener below can rewrite the button text on each change.
		final TextView doneText = (TextView) doneButton.findViewById(R.id.useCouponButton);
		doneText.setText("完成");
		doneText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventMessage message = new EventMessage();
				message.setAction("inventory_select_goods_action");
				message.putObject("SelectGoods", selectedGoods);
				// Posted before finish() so subscribers receive the selection while this screen is
				// closing.
				EventBus.getDefault().post(message);
				activity.finish();
			}
		});
		setSlotView(doneButton, 1, true);
		// Registered here, in initView, so counts only update after the title bar is built. An
		// empty map sums to 0.
		goodsFragment.setSelectionListener(new GoodsInventoryFragment.OnSelectionChangedListener() {
			
			@Override
			public void onSelectionChanged(Map<String, GoodsBillDetail> selections) {
				selectedGoods = selections;
				// total quantity of all selected goods, shown on the done button
				float goodsCount = 0;
				for (Map.Entry<String, GoodsBillDetail> entry : selections.entrySet()) {
					// Reads num from every value. A null value in the map would throw here.
					goodsCount += entry.getValue().num;
				}
				// For example, nums 2 and 1.5 sum to 3.5, and DecimalUtils.formatFloat formats it
				// inside the parentheses after 完成.
				doneText.setText("完成(" + DecimalUtils.formatFloat(goodsCount) + ")");
			}
		});
	}

	private void updateTitle() {
		setupDoneButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return goodsFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "选择商品";
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void bindListeners() {
	}
	
	private void findViews() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
			case 1111:
				// A missing intent, or a missing or null "CommonFilterSelectGoodsInfo" extra,
				// leaves the current filter unchanged.
				if (null == data) {
					return;
				}
				CommonFilterSelectGoodsInfo mFilterSelectGoodsInfo = (CommonFilterSelectGoodsInfo) data.getSerializableExtra("CommonFilterSelectGoodsInfo");
				if (null != mFilterSelectGoodsInfo) {
					goodsFragment.setFilter(mFilterSelectGoodsInfo);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for EventBus, but onEventMainThread reads the action and acts on none.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(EventMessage event) {
		if (event == null) {
			return;
		}
		String action = event.getAction();
	}
}
