/*
 * Shows an OrderStatusFragment of reception records with two title-bar buttons: search in slot 0
 * and a money-visibility toggle in slot 1. The toggle's state lives in a stored preference, so it
 * persists across launches. The icon is set from that preference when the button is built, and
 * each tap flips the preference, the fragment's amounts and the icon together. EventBus refresh
 * messages reload the fragment between onCreate and onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.OrderStatusFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import permission.LocalStore;

public class ReceptionCarRecordAct2 extends TitleWithLeftIconFragAct {

	private Activity activity;
	private OrderStatusFragment recordFragment;
	/**
	 * Both addActionButton and addMoneyVisibleButton assign this field. Because updateTitle calls
	 * them in that order, it ends up holding the money toggle, which the toggle's listener and
	 * updateMoneyVisibleIcon rely on.
	 */
	public ImageButton moneyVisibleButton;

	@Override
	protected String getDefaultTitle() {
		return "接车单";
	}

	private void addActionButton() {
		moneyVisibleButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.item_title_right_imagebutton, null);
		moneyVisibleButton.setImageResource(R.drawable.title_bar_search_icon);
		moneyVisibleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityNavigator.openReceptionListSearch(activity, "");
			}
		});
		setSlotView(moneyVisibleButton, 0, true);
	}

	/**
	 * add money visible button
	 */
	private void addMoneyVisibleButton() {
		moneyVisibleButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.item_title_right_imagebutton, null);
		moneyVisibleButton.setImageResource(R.drawable.money_visible);
		moneyVisibleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stored value is read and its opposite written back. For example, stored true
				// becomes false, the amounts are hidden and the invisible icon is shown.
				boolean isMoneyVisible = LocalStore.getPrefBoolean("money_visible_key_reception_record");
				if (isMoneyVisible) {
					LocalStore.setPrefBoolean(false, "money_visible_key_reception_record");
					recordFragment.setAmountsVisible(false);
					moneyVisibleButton.setImageResource(R.drawable.money_invisible);
				}
				else {
					LocalStore.setPrefBoolean(true, "money_visible_key_reception_record");
					recordFragment.setAmountsVisible(true);
					moneyVisibleButton.setImageResource(R.drawable.money_visible);
				}
			}
		});
		setSlotView(moneyVisibleButton, 1, true);

		updateMoneyVisibleIcon();
	}

	/**
	 * update money icon
	 */
	private void updateMoneyVisibleIcon() {
		// This needs moneyVisibleButton to already hold the toggle, which addMoneyVisibleButton
		// ensures by calling it last. A preference that was never set reads through LocalStore's
		// default.
		boolean isMoneyVisible = LocalStore.getPrefBoolean("money_visible_key_reception_record");
		moneyVisibleButton.setImageResource(isMoneyVisible ? R.drawable.money_visible : R.drawable.money_invisible);
	}

	@Override
	protected Fragment getContentFragment() {
		// A new fragment is created on each call and kept in recordFragment, so the toggle and the
		// event handler act on the one from the most recent call.
		recordFragment = new OrderStatusFragment();
		
		return recordFragment;
	}

	/**
	 * 更新标题信息
	 */
	private void updateTitle(){
		addActionButton();
		addMoneyVisibleButton();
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

	/**
	 * Overrides without calling super, so the support FragmentActivity does not forward returned
	 * results to its fragments.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void findViews() {

	}

	private void bindListeners() {

	}

	/**
	 * 处理事件
	 *
	 * @param message
	 *            传递消息
	 */
	@Subscribe
	public void onEventMainThread(EventMessage message) {
		if (message == null) {
			return;
		}
		String action = message.getAction();
		// Only the refresh action reloads the fragment; any other action is ignored.
		if ("refresh_reception_record_condition_data".equals(action)) {
			recordFragment.init();
		}
	}
}
