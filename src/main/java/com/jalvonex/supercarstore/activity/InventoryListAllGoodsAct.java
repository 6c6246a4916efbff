/*
 * Inventory overview that hosts InventoryOverviewFragment and puts a plus button in the title bar.
 * The button opens an action menu whose items depend on the ACL. Menu choices open the cloud goods
 * list, using the fragment's filter, or the goods category list. Results from those screens and a
 * "request_add_goods" event reload the fragment through init; a filter returned under request 1111
 * is handed to it. Tapping the title bar goes back.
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
import com.jalvonex.supercarstore.fragment.InventoryOverviewFragment;
import com.jalvonex.supercarstore.model.CommonFilterSelectGoodsInfo;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

public class InventoryListAllGoodsAct extends TitleWithLeftIconFragAct
{

	private Activity	activity;
	private InventoryOverviewFragment goodsFragment = new InventoryOverviewFragment();
	
	@Override
	protected String getPageTitle()
	{
		return "库存总览";
	}
	
	/**
	 * Plus icon in title slot 0; a tap shows the action menu anchored to the icon.
	 */
	private void addAddGoodsButton()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		ImageButton ib = (ImageButton) inflater.inflate(
				R.layout.reuse_title_bar_slot, null);
		ib.setImageResource(R.drawable.button_add_selector);
		ib.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showMenuFromView(InventoryListAllGoodsAct.this, v);
			}
		});
		setSlotView(ib, 0, true);
	}

	/**
	 * "19" in the ACL set adds code 1 (新增商品) and "20" adds code 2 (category settings). The set
	 * {"20"} gives one item, code 2, and a set with neither gives an empty list.
	 */
	private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems()
	{
		ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<ActionSheetPopup.MenuItem>();
		Set<String> aclSet = LocalStore.getAclSet();
		if (aclSet.contains("19"))
		{
			ActionSheetPopup.MenuItem addGoodsFromCloud = new ActionSheetPopup.MenuItem();
			addGoodsFromCloud.code = 1;
			addGoodsFromCloud.title = "新增商品";
			menuItems.add(addGoodsFromCloud);		
		}
		if (aclSet.contains("20"))
		{
			ActionSheetPopup.MenuItem goodsCategorySetting = new ActionSheetPopup.MenuItem();
			goodsCategorySetting.code = 2;
			goodsCategorySetting.title = "商品分类设置";
			menuItems.add(goodsCategorySetting);			
		}
		return menuItems;
	}

	/**
	 * Code 1 opens the cloud goods list with the fragment's cloud filter, false for the
	 * edit-material flag, 0 and an empty search text; code 2 opens the category list; any other
	 * code does nothing.
	 */
	private void showMenu(View anchor)
	{
		ActionSheetPopup.show(activity, anchor, buildMenuItems(),
				new ActionSheetPopup.OnItemSelectedListener()
				{

					@Override
					public void onItemSelected(ActionSheetPopup.MenuItem item)
					{
						switch (item.code)
						{
							case 1:
							{
								ActivityNavigator.openAddCloudGoodsList(
										getActivity(InventoryListAllGoodsAct.this),
										getGoodsFragment(InventoryListAllGoodsAct.this)
												.buildCloudFilter(), false, 0, "");
								
								break;
							}
							case 2:
							{
								ActivityNavigator.openGoodsCategoryList(getActivity(InventoryListAllGoodsAct.this));
								break;
							}
						}
					}
				});
	}

	private void updateTitle()
	{
		addAddGoodsButton();
	}
	
	@Override
	protected Fragment getContentFragment()
	{
		return goodsFragment;
	}

	/**
	 * Switches on the request code first: 1000 and 1009 reload only on RESULT_OK, while 1111
	 * applies a returned filter whatever the result code, if the intent and the extra are both
	 * non-null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		switch (requestCode)
		{
			case 1000:
			case 1009:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					goodsFragment.init();
				}
				break;
			}
			case 1111:
			{
				if (data == null)
				{
					return;
				}
				CommonFilterSelectGoodsInfo selectGoodsInfo = (CommonFilterSelectGoodsInfo) data
						.getSerializableExtra("CommonFilterSelectGoodsInfo");
				{
					if (selectGoodsInfo != null)
					{
						goodsFragment.setFilter(selectGoodsInfo);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A tap on the title bar takes the same path as going back.
		setTitleBarClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});
		// The registration is paired with unregister in onDestroy.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onEventMainThread(EventMessage event)
	{
		if (event == null)
		{
			return ;
		}
		String action = event.getAction();
		// A newly added goods triggers a full reload through init, not a single-item update.
		if ("request_add_goods".equals(action))
		{
			goodsFragment.init();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void goBack()
	{
		super.goBack();
	}
	
	@Override
	protected void initView()
	{
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void bindListeners()
	{

	}

	private void findViews()
	{

	}
	
	/**
	 * Static accessors that the anonymous click and menu listeners use to reach private state.
	 */
	static InventoryOverviewFragment getGoodsFragment(InventoryListAllGoodsAct act)
	{
		return act.goodsFragment;
	}
	
	static Activity getActivity(InventoryListAllGoodsAct act)
	{
		return act.activity;
	}
	
	static void showMenuFromView(InventoryListAllGoodsAct act, View anchor)
	{
		act.showMenu(anchor);
	}
}
