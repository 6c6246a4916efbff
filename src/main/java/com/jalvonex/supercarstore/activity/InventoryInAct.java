/*
 * Inbound screen titled 入库 that hosts a PurchaseInboundFragment and passes it an employee chosen
 * on another screen.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.PurchaseInboundFragment;
import com.jalvonex.supercarstore.model.Employee;

/**
 * 入库
 * 
 */
public class InventoryInAct extends TitleWithLeftIconFragAct
{

	private PurchaseInboundFragment fragment = new PurchaseInboundFragment();
	private static String			title	= "入库";
	private Activity				activity;
	@Override
	protected String getPageTitle()
	{
		return title;
	}

	@Override
	protected Fragment getContentFragment()
	{
		return fragment;
	}

	/**
	 * Only RESULT_OK with request code 6666 is handled: the serialized "Employee" extra, when
	 * present, becomes the fragment's operator, and a null intent or a missing employee leaves it
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode)
		{
			case Activity.RESULT_OK:
			{
				switch (requestCode)
				{
					case 6666:
					{
						if (data == null)
						{
							return;
						}
						Employee emp = (Employee) data
								.getSerializableExtra("Employee");
						if (emp != null)
						{
							fragment.setOperator(emp);
						}
						break;
					}
				}
				break;
			}
		}
	}
	
	@Override
	protected void initView()
	{
		super.initView();
		activity = this;	
	}
}
