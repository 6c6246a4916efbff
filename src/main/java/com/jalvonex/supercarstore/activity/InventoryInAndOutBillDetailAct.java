/*
 * Shows one inbound or outbound bill through InventoryBillDetailFragment and may add a void
 * button. The fragment is built in the constructor with a callback that stores the loaded bill.
 * The callback then decides from the intent flags, the bill and the ACL whether to add the button;
 * the button opens the void screen for that bill. initView reads the flags and sets the first
 * title. An "inventory_invalid_bill" event over EventBus closes the screen.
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
import com.jalvonex.supercarstore.fragment.InventoryBillDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.InAndOutBillDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import permission.LocalStore;

/**
 * 出入库单详情
 * 
 */
public class InventoryInAndOutBillDetailAct extends TitleWithLeftIconFragAct
{
	private InventoryBillDetailFragment		detailFragment;
	/**
	 * Null until the fragment's callback delivers the loaded bill, which is why the void button
	 * checks it before opening the void screen.
	 */
	private InAndOutBillDetail	bill;
	private boolean isFromMaterial;
	private boolean isShowEdit;
	private boolean	isFromStatistics;
	private Activity activity;
	/**
	 * Static, so one value is shared by all instances and outlives each one; updateTitle sets it
	 * and getPageTitle returns it.
	 */
	private static String title = "";
	@Override
	protected String getPageTitle()
	{
		return title;
	}

	@Override
	protected Fragment getContentFragment()
	{
		return detailFragment;
	}

	/**
	 * Adds a 作废 text button in title slot 0; a tap opens the void screen with the loaded bill, and
	 * does nothing while the bill is still null.
	 */
	private void createInvalidateButton()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout ll = (LinearLayout) inflater.inflate(
				R.layout.reuse_title_bar_slot_text_full, null);
		TextView tvTextView = (TextView) ll.findViewById(R.id.tv);
		tvTextView.setText("作废");
		tvTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getBill(InventoryInAndOutBillDetailAct.this) != null)
				{
					ActivityNavigator.openInventoryInvalidBill(getActivity(InventoryInAndOutBillDetailAct.this),
							getBill(InventoryInAndOutBillDetailAct.this));
				}
			}
		});
		setSlotView(ll, 0, true);
	}

	private void updateTitle()
	{
		// This local bill from the intent is used only for the title; the field keeps its own
		// value until the fragment's callback sets it.
		InAndOutBillDetail bill = (InAndOutBillDetail) activity.getIntent().getSerializableExtra("InAndOutBillDetail");
		isShowEdit = activity.getIntent().getBooleanExtra("isShowEdit",
				false);
		// The current field value is the default, which is false on first read.
		isFromMaterial = activity.getIntent().getBooleanExtra(
				"isFromMaterial", isFromMaterial);
		isFromStatistics = activity.getIntent().getBooleanExtra("isFromStatistics", isFromStatistics);
		if (bill!=null && bill.inventoryInAndOutTypeOption != null)
		{
			title = bill.inventoryInAndOutTypeOption.desc;
		}
		else
		{
			title = "出入库详情";
		}
		setTitleText(title);
	}

	private void bindListeners()
	{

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

	private void findViews()
	{

	}

	/**
	 * Decision from the flags: from statistics, the title is taken from the loaded bill and no
	 * button is added. From material, the button needs isShowEdit; otherwise it needs
	 * isOldInAndOutBill. Both paths also need "170" in the ACL set. For example, from material
	 * with isShowEdit true and "170" granted, the button is added.
	 */
	public InventoryInAndOutBillDetailAct()
	{
		detailFragment = new InventoryBillDetailFragment(
				new InventoryInAndOutBillDetailAct.BillDetailCallback()
				{
					@Override
					public void onBillDetailLoaded(InAndOutBillDetail result)
					{
						setBill(InventoryInAndOutBillDetailAct.this,
								result);
						if (!isFromStatistics(InventoryInAndOutBillDetailAct.this))
						{
							if (isFromMaterial(InventoryInAndOutBillDetailAct.this))
							{
								if (isShowEdit(InventoryInAndOutBillDetailAct.this))
								{
									// 要判断是否有这个权限
									if (LocalStore.getAclSet().contains("170"))
									{
										addInvalidateButtonFor(InventoryInAndOutBillDetailAct.this);
									}
								}
							}
							else
							{
								if (getBill(InventoryInAndOutBillDetailAct.this).isOldInAndOutBill)
								{
									// 要判断是否有这个权限
									if (LocalStore.getAclSet().contains("170"))
									{
										addInvalidateButtonFor(InventoryInAndOutBillDetailAct.this);
									}
								}
							}
						}
						else
						{
							if (getBill(InventoryInAndOutBillDetailAct.this).inventoryInAndOutTypeOption != null)
							{
								setTitleText(getBill(InventoryInAndOutBillDetailAct.this).inventoryInAndOutTypeOption
										.getDesc());
							}
							else
							{
								setTitleText("出入库详情");
							}
						}
					}
				});
	}

	/**
	 * Implemented in the constructor and passed to InventoryBillDetailFragment, which calls it
	 * with the loaded bill.
	 */
	public interface BillDetailCallback
	{
		void onBillDetailLoaded(InAndOutBillDetail result);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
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
			return;
		}
		String action = event.getAction();
		// Closes this detail screen when the void flow reports that a bill was voided.
		if ("inventory_invalid_bill".equals(action))
		{
			activity.finish();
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
	
	/**
	 * Static accessors that let the anonymous callback and click listener reach private state.
	 */
	static Activity getActivity(InventoryInAndOutBillDetailAct act)
	{
		return act.activity;
	}
	
	static boolean isFromStatistics(InventoryInAndOutBillDetailAct act)
	{
		return act.isFromStatistics;
	}

	static boolean isShowEdit(InventoryInAndOutBillDetailAct act)
	{
		return act.isShowEdit;
	}
	
	static boolean isFromMaterial(InventoryInAndOutBillDetailAct act)
	{
		return act.isFromMaterial;
	}
	
	static InAndOutBillDetail getBill(InventoryInAndOutBillDetailAct act)
	{
		return act.bill;
	}
	
	static void setBill(InventoryInAndOutBillDetailAct act, InAndOutBillDetail v)
	{
		act.bill = v;
	}
	
	static void addInvalidateButtonFor(InventoryInAndOutBillDetailAct act)
	{
		act.createInvalidateButton();
	}
}
