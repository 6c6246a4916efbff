/*
 * Lists inactive payment methods in a PayTypeFragment. When the ACL set contains "416", a menu
 * button appears in the title bar. The menu opens an action sheet with a single enable-settings
 * entry (code 1), which launches the custom pay-type editor with argument 0. A RESULT_OK result
 * with request code 26 makes the fragment reload through init.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.PayTypeFragment;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;

import permission.LocalStore;

public class CustomUnActivePayTypeListAct extends TitleWithLeftIconFragAct {

	private Activity activity;
	private PayTypeFragment payTypeFragment = new PayTypeFragment();
	private String unactiveTitle = "未启用结账方式";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results return before the switch, so the list is reloaded only after a successful
		// result.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 26:
			payTypeFragment.init();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		// Without permission "416", no title-bar button is added, so the enable-settings entry
		// cannot be reached from this screen.
		if(LocalStore.getAclSet().contains("416")){
			initMenuButton();
		}
	}

	private void initMenuButton() {
		ImageButton menuButton = (ImageButton) LayoutInflater.from(this).inflate(
				R.layout.titlebar_right_menu_btn, null);
		menuButton.setImageResource(R.drawable.ic_title_menu);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v);
			}
		});
		setSlotView(menuButton, 0, true);
	}

	private ArrayList<ActionSheetPopup.MenuItem> createMenuItems() {
		ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<ActionSheetPopup.MenuItem>();
		menuItems.clear();
		ActionSheetPopup.MenuItem disableItem = new ActionSheetPopup.MenuItem();
		// Code 1 links this item to case 1 in showMenu, so the two values must change together.
		disableItem.code = 1;
		disableItem.title = "启用设置";
		menuItems.add(disableItem);
		return menuItems;
	}

	private void showMenu(View anchor) {
		// A fresh item list is built each time the menu opens. Selected codes other than 1 fall
		// through to default and do nothing.
		ActionSheetPopup.show(activity, anchor, createMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(ActionSheetPopup.MenuItem item) {
				switch (item.code) {
				case 1:
					ActivityNavigator.openEditCustomPayType(activity,0);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected Fragment getContentFragment() {
		return payTypeFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return unactiveTitle;
	}

}
