/*
 * Hosts a PayTypeSelectFragment for managing payment methods and builds its title-bar actions from
 * the user's permission codes read from LocalStore. initView reads the code set first. It then
 * adds an add button in slot 1 when code 415 is present, and a menu button in slot 0 when the menu
 * has any items. Menu choices open editor screens through ActivityNavigator, and a successful
 * result for request code 26 reloads the fragment.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.PayTypeSelectFragment;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;
import app.util3.CompanyUtils;

public class ReceptionChecktypeSettingAct extends TitleWithLeftIconFragAct {

	private Activity activity;
	private String titleText = "结账方式管理";

	private PayTypeSelectFragment settingFragment = new PayTypeSelectFragment();
	/**
	 * Filled in initView before buildMenuItems runs, which reads it, so the menu must not be built
	 * any earlier.
	 */
	private Set<String> enabledFunctionCodes; // 可用的权限功能码集合
	/**
	 * The same list instance is cleared and refilled by buildMenuItems and then handed to
	 * ActionSheetPopup by showPopupMenu.
	 */
	private ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<>(); // bottom动作项

	@Override
	protected String getDefaultTitle() {
		return titleText;
	}

	@Override
	protected Fragment getContentFragment() {
		return settingFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Activity.RESULT_OK != resultCode)
			return;
		if (requestCode == 26) {
			settingFragment.init();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;

		// 初始化权限相关
		enabledFunctionCodes = LocalStore.getAclSet();
		if (enabledFunctionCodes.contains("415")) {
			addNewButton();
		}
		menuItems = buildMenuItems();
		// As built, this check always passes, because buildMenuItems adds the code 4 item
		// unconditionally; the menu button therefore always appears.
		if (menuItems.size() > 0) {
			addMenuButton();
		}
	}

	/**
	 * 新增
	 */
	private void addNewButton() {
		LinearLayout addCarButton = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.item_title_right_textview, null);
		TextView titleRight = (TextView) addCarButton
				.findViewById(R.id.titleRight);
		titleRight.setText("新增");
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开编辑窗口
				ActivityNavigator.openAddCustomPayType(activity);
			}
		});
		setSlotView(addCarButton, 1, true);
	}

	/**
	 * 添加菜单
	 */
	private void addMenuButton() {
		ImageButton menuButton = (ImageButton) LayoutInflater.from(this)
				.inflate(R.layout.item_title_right_imagebutton, null);
		menuButton.setImageResource(R.drawable.title_more_icon);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});
		setSlotView(menuButton, 0, true);
	}

	/**
	 * 构建菜单
	 */
	private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
		menuItems.clear();

		if (enabledFunctionCodes.contains("416")) {
			ActionSheetPopup.MenuItem menuItem;
			menuItem = new ActionSheetPopup.MenuItem();
			menuItem.code = 1;
			menuItem.title = "启用设置";
			menuItems.add(menuItem);
		}

		// Code 416 alone gives the enable-settings item, while the share-settings item also needs
		// both company checks to be true. For example, codes 416 and 417 in a company failing
		// either check give items 1, 3 and 4.
		if (enabledFunctionCodes.contains("416")
				&& CompanyUtils.isChainCentralCompany()
				&& CompanyUtils.isCentralCompany()) {
			ActionSheetPopup.MenuItem menuItem;
			menuItem = new ActionSheetPopup.MenuItem();
			menuItem.code = 2;
			menuItem.title = "共享设置";
			menuItems.add(menuItem);
		}

		if (enabledFunctionCodes.contains("417")) {
			ActionSheetPopup.MenuItem menuItem;
			menuItem = new ActionSheetPopup.MenuItem();
			menuItem.code = 3;
			menuItem.title = "批量删除";
			menuItems.add(menuItem);
		}

		// Added for every user regardless of permission codes.
		ActionSheetPopup.MenuItem menuItem;
		menuItem = new ActionSheetPopup.MenuItem();
		menuItem.code = 4;
		menuItem.title = "未启用结账方式";
		menuItems.add(menuItem);

		return menuItems;
	}

	/**
	 * 显示popup菜单
	 */
	private void showPopupMenu(View anchorView) {

		ActionSheetPopup.show(activity, anchorView, menuItems,
				new ActionSheetPopup.OnItemSelectedListener() {
					@Override
					public void onItemSelected(
							ActionSheetPopup.MenuItem menuItem) {
						// Codes 1 to 3 open the same editor with modes 0, 1 and 2 respectively.
						// Code 4 opens the inactive payment-method list, and any other code does
						// nothing.
						switch (menuItem.code) {
						case 1:
							ActivityNavigator.openEditCustomPayType(activity,
									0);
							break;

						case 2:
							ActivityNavigator.openEditCustomPayType(activity,
									1);
							break;

						case 3:
							ActivityNavigator.openEditCustomPayType(activity,
									2);
							break;

						case 4:
							ActivityNavigator.openCustomUnActivePayTypeList(activity);
							break;
						default:
							break;
						}
					}
				});
	}

}
