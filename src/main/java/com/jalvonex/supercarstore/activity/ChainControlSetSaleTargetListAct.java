/*
 * Lists each store's sales targets in a ChainControlFragment and, for users holding the permission
 * checked in initView, offers a 批量设置 action. That action copies the fragment's current items and
 * start date into a ChainControlDetailResult and opens the target-setting screen with them. When a
 * RESULT_OK result with request code 2222 comes back, the fragment's init runs again to reload the
 * list.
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
import com.jalvonex.supercarstore.fragment.ChainControlFragment;
import com.jalvonex.supercarstore.model.ChainControlDetailResult;

import permission.LocalStore;

/**
 * 连锁管控：各店设置列表页
 */
public class ChainControlSetSaleTargetListAct extends TitleWithLeftIconFragAct {
	private String title = "各店目标";
	private ChainControlFragment fragment = new ChainControlFragment();
	private Activity activity;

	private void addBatchSetButton() {
		LinearLayout mLinearLayout_Save = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.top_action_bar_with_right_text, null);
		TextView tvActionSave = (TextView) mLinearLayout_Save
				.findViewById(R.id.tvActionText);
		tvActionSave.setText("批量设置");
		mLinearLayout_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the list field of the result object is filled; the start date is passed to
				// the navigator as a separate argument.
				ChainControlDetailResult chainControlDetailResult=new ChainControlDetailResult();
				chainControlDetailResult.chainControlDetailList=fragment.getItems();
				String startDate=fragment.getStartDate();
				ActivityNavigator.openChainControlSetSaleTarget(activity,chainControlDetailResult,startDate);
			}
		});
		setSlotView(mLinearLayout_Save, 0, true);
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getTitleText() {
		return title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the list as it is.
		if (Activity.RESULT_OK != resultCode)
			return;
		if (requestCode == 2222) {//业绩目标设置回调
			fragment.init();
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		activity=this;
		// 只有拥有 "221" 权限时才显示批量设置按钮
		if(LocalStore.getPermissions().contains("221")){
			addBatchSetButton();
		}
	}
}
