/*
 * Hosts a DepositListFragment and picks its title from the "ClientId" and "DepositType" extras.
 * initView sets the activity reference and calls updateTitle before super.initView, so
 * getDefaultTitle already returns the chosen title during base setup.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.jalvonex.supercarstore.fragment.DepositListFragment;

public class DepositListAct extends TitleWithLeftIconFragAct {
	
	/**
	 * The field is static, so the title is shared by every instance, and each updateTitle call
	 * overwrites it.
	 */
	private static String balanceTitle = "定金余额";
	private DepositListFragment balanceFragment;
	private Activity activity;
	String depositType;
	String clientId;
	
	@Override
	protected Fragment getContentFragment() {
		balanceFragment = new DepositListFragment();
		return balanceFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void updateTitle(){
		// Reads through activity, so activity must be assigned before this runs, as initView does.
		depositType = activity.getIntent().getStringExtra("DepositType");
		clientId = activity.getIntent().getStringExtra("ClientId");
		// A client id takes precedence over the deposit type; with neither set, the default title
		// is used.
		if(!TextUtils.isEmpty(clientId)){
			balanceTitle = "定金余额";
		}else if(!TextUtils.isEmpty(depositType) && depositType.equals("0")){
			balanceTitle = "定金收款";
		}else if(!TextUtils.isEmpty(depositType) && depositType.equals("1")){
			balanceTitle = "定金退款";
		}else if(!TextUtils.isEmpty(depositType) && depositType.equals("2")){
			balanceTitle = "定金结转";
		}else{
			balanceTitle = "定金余额";
		}
	}

	@Override
	protected String getDefaultTitle() {
		return balanceTitle;
	}
	
	@Override
	protected void initView() {
		// This order matters: assigning activity and resolving the title before super.initView
		// means any base-class use of getDefaultTitle sees the resolved value rather than the last
		// one stored.
		activity = this;
		updateTitle();
		super.initView();
	}
}
