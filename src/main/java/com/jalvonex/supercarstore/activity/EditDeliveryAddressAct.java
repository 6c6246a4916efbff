/*
 * Shows an AddressEditFragment and only decides its title: getDefaultTitle gives the edit text,
 * and initView switches to the add text when the intent has no param_address extra.
 */
package com.jalvonex.supercarstore.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.AddressEditFragment;
import com.jalvonex.supercarstore.model.DeliveryAddressDetail;

public class EditDeliveryAddressAct extends TitleWithLeftIconFragAct{
	public static final String TAG=EditClientInfoAct.class.getSimpleName();
	private static String title="编辑收货地址";
	private AddressEditFragment fragment=new AddressEditFragment();

	@Override
	protected void initView() {
		super.initView();
		updateTitle();
	}
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}
	private void updateTitle(){
		Intent intent=getIntent();
		DeliveryAddressDetail address = (DeliveryAddressDetail) intent.getSerializableExtra("param_address");
		// An absent extra selects the add title; otherwise the edit title from getDefaultTitle
		// stays.
		if (address==null) {
			setTitleText("新增收货地址");
		}
	}
	@Override
	protected String getDefaultTitle() {
		return title;
	}
}
