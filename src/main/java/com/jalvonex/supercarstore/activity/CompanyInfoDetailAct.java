/*
 * Wraps the store info fragment and adds an 编辑 button to the title bar. It also subscribes on the
 * default EventBus, and the fragment's init is run again when refresh_company_info arrives. The
 * activity registers in onCreate and unregisters in onDestroy, so only a live activity receives
 * the event.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CompanyInfoFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * Shows the current store's information; 编辑 in the title bar opens the store's edit form, whose
 * save (refresh_company_info) shows here again.
 */
public class CompanyInfoDetailAct extends TitleWithLeftIconFragAct {
	private CompanyInfoFragment contentFragment = new CompanyInfoFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "门店信息";
	}

	@Override
	protected void initView() {
		super.initView();
		LinearLayout editLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.titlebar_right_btn, null);
		TextView editView = (TextView) editLayout.findViewById(R.id.confirmInTitle);
		editView.setText("编辑");
		editView.setVisibility(View.VISIBLE);
		editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openEditCompanyInfo(CompanyInfoDetailAct.this);
			}
		});
		setSlotView(editLayout, 0, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered once for each creation. The greenrobot EventBus rejects a second register of
		// the same subscriber, and the unregister in onDestroy pairs with this call.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(EventMessage message) {
		// A null message and any other action are ignored. The event's payload is not read. The
		// fragment is simply told to init again, so it rebuilds what it shows by itself.
		if (message != null && "refresh_company_info".equals(message.getAction())) {
			contentFragment.init();
		}
	}
}
