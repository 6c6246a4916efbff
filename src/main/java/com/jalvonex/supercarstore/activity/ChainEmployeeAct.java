/*
 * Hosts the chain employee list and adds a 新增 text button to the title bar that opens the
 * add-employee screen. The button is built in initView after the base setup has run.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ChainEmployeeFragment;

/**
 * The employees of the chain's stores; 新增 in the title bar adds one by phone.
 */
public class ChainEmployeeAct extends TitleWithLeftIconFragAct {
	private ChainEmployeeFragment contentFragment = new ChainEmployeeFragment();

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "连锁员工";
	}

	@Override
	protected void initView() {
		// The base view setup runs first, and the button is built and placed in slot 0 after it.
		super.initView();
		LinearLayout addLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.titlebar_right_btn, null);
		TextView addView = (TextView) addLayout.findViewById(R.id.confirmInTitle);
		addView.setText("新增");
		// The text view is made visible here in code rather than relying on how the inflated
		// layout starts it out.
		addView.setVisibility(View.VISIBLE);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openAddChainEmployee(ChainEmployeeAct.this);
			}
		});
		setSlotView(addLayout, 0, true);
	}
}
