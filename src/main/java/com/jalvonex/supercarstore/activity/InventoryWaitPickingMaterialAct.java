/*
 * Shows the work orders waiting for material pickup through WaitPickingFragment. The fragment
 * reports a count string through TitleListener, and the activity puts that count into the title. A
 * title-bar button labelled "已领工单" opens the picked-material screen. The list reloads through
 * pickingFragment.init() when either "refresh_wait_picking_lis_data" or
 * "update_materials_list_action" arrives over EventBus.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.WaitPickingFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class InventoryWaitPickingMaterialAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	/**
	 * Default title shown until the fragment first reports a count.
	 */
	private String title = "待领工单";
	public interface TitleListener{
		public void onTitleChanged(String count);
	}
	/**
	 * The count is inserted verbatim between full-width parentheses. For example, "5" gives
	 * "待领工单（5）".
	 */
	private WaitPickingFragment pickingFragment = new WaitPickingFragment(new TitleListener() {
		@Override
		public void onTitleChanged(String count) {
			setTitleText("待领工单（" + count + "）");
		}
	});

	private void addDoneButton() {
		LinearLayout addButton = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.use_coupon_button, null);
		TextView buttonText = (TextView) addButton.findViewById(R.id.useCouponButton);
		// The click listener sits on the whole inflated layout, not on its inner TextView.
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityNavigator.openInventoryPickedMaterial(activity);
			}
		});
		buttonText.setText("已领工单");
		setSlotView(addButton, 0, true);
	}

	private void updateTitle() {
		addDoneButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return pickingFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	protected void initView() {
		super.initView();
		// Set before updateTitle because the button's click handler reads this field when clicked.
		activity = this;
		updateTitle();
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
	public void onEventMainThread(EventMessage event) {
		if (event == null) {
			return;
		}
		String action = event.getAction();
		// Either action reloads the list. Null events and other actions are ignored.
		if ("refresh_wait_picking_lis_data".equals(action)||"update_materials_list_action".equals(action)) {
			pickingFragment.init();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
