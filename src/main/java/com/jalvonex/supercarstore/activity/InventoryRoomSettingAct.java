/*
 * Hosts the store-room list fragment under a fixed title and fills the title bar with one or two
 * buttons. The settings icon opens an action sheet whose one entry leads to the inactive-room
 * settings screen. For holders of ACL code "87" there is also a button that opens the room editor.
 * The list reloads through roomFragment.init() when a screen started with request code 10 returns
 * RESULT_OK, or when an EventBus message with action "refresh_inventory_room_data" arrives.
 * initView sets the activity field that both buttons' click handlers and the menu read, so it must
 * run before any click.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.StoreRoomListFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import permission.LocalStore;

public class InventoryRoomSettingAct extends TitleWithLeftIconFragAct {
	private static final String TAG = InventoryBaseSettingAct.class.getSimpleName();
	private static String titleText = "仓库管理";
	private Activity activity;
	/**
	 * Created once per activity instance. Both the result handler and the event handler reload
	 * this same fragment.
	 */
	private StoreRoomListFragment roomFragment = StoreRoomListFragment.newInstance(true);
	/**
	 * Static, so it is shared by every instance of this activity. Each call to addSettingButton
	 * overwrites it with the newest instance's button.
	 */
	public static ImageButton settingButton;

	private void addSettingButton() {
		settingButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.setting_button, null);
		settingButton.setImageResource(R.drawable.btn_setting_selector);
		settingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showStatusMenu(view);
			}
		});
		// The settings icon goes in title slot 0; the add-room button uses slot 1.
		setSlotView(settingButton, 0, true);
	}

	private void addAddRoomButton() {
		LinearLayout addRoomButton = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.use_coupon_button, null);
		TextView buttonText = (TextView) addRoomButton.findViewById(R.id.useCouponButton);
		buttonText.setText("新增仓库");
		buttonText.setVisibility(View.VISIBLE);
		buttonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes null as the room to the editor.
				ActivityNavigator.openEditInventoryRoom(activity, null);
			}
		});
		setSlotView(addRoomButton, 1, true);
	}

	private void updateTitle() {
		addSettingButton();
		// the add button is only offered to users holding ACL code "87"
		if ((LocalStore.getAclSet()).contains("87"))
			addAddRoomButton();
	}

	/**
	 * Builds a new list on every menu open. Item code 1 must match the case in showStatusMenu's
	 * switch.
	 */
	private ArrayList<ActionSheetPopup.MenuItem> buildStatusOptions() {
		ArrayList<ActionSheetPopup.MenuItem> options = new ArrayList<ActionSheetPopup.MenuItem>();
		ActionSheetPopup.MenuItem unactive = new ActionSheetPopup.MenuItem();
		unactive.code = 1;
		unactive.title = "未启用库位";
		options.add(unactive);
		return options;
	}

	private void showStatusMenu(View anchorView) {
		ActionSheetPopup.show(activity, anchorView, buildStatusOptions(),
				new ActionSheetPopup.OnItemSelectedListener() {
					@Override
					public void onItemSelected(ActionSheetPopup.MenuItem item) {
						// Codes other than 1 fall through the switch and do nothing.
						switch (item.code) {
							case 1:
								ActivityNavigator.openUnActiveInventoryRoomSetting(InventoryRoomSettingAct.this.activity);
								break;
						}
					}
				});
	}

	@Override
	protected Fragment getContentFragment() {
		return roomFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return titleText;
	}

	@Override
	protected void initView() {
		super.initView();
		// Must be set before updateTitle. The click listeners read this field when clicked, and it
		// is null until here.
		activity = this;
		updateTitle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		// Only request code 10 triggers a reload. With no break and no later case, nothing follows
		// it.
		switch (requestCode) {
			case 10:
				roomFragment.init();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// The identity check clears the static button only if this instance inflated it. A newer
		// instance's button stays in place.
		if (settingButton != null && settingButton.getContext() == this) {
			settingButton = null;
		}
	}

	@Subscribe
	public void onEventMainThread(EventMessage event) {
		// Null events and actions other than the refresh action are ignored.
		if (event == null) {
			return;
		}
		String action = event.getAction();
		if ("refresh_inventory_room_data".equals(action)) {
			roomFragment.init();
		}
	}

}
