/*
 * Lists customer levels and, for users whose permission set contains "58", adds a button to create
 * a new level. A new level is edited in another screen opened with a null level. When that screen
 * reports RESULT_OK for request 3333, the list fragment's init runs again.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.StateListFragment;

import permission.LocalStore;

public class QueryCustomerLevelAct extends TitleWithLeftIconFragAct {
	private StateListFragment fragment;
	private Activity activity;
	private static String title = "客户级别设置";

	public QueryCustomerLevelAct() {
		this.fragment = new StateListFragment();
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}
	
	/**
	 * 添加新增客户级别按钮
	 */
	private void addNewLevelButton() {
		LinearLayout ll_btns = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ll_btn_add, null);
		TextView tv_add = (TextView) ll_btns.findViewById(R.id.tv_add);
		ll_btns.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null means no existing level is passed, matching the 新增客户级别 label.
				ActivityNavigator.openEditClientLevel(activity,null);
			}
		});
		tv_add.setText("新增客户级别");
		setSlotView(ll_btns, 0, true);
	}

	@Override
    protected String getActTitle() {
		return title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 3333:
			fragment.init();
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		// Checked once per initView; a user whose permission set lacks "58" never gets the button.
		if (LocalStore.getAclSet().contains("58"))
			addNewLevelButton();
	}

}
