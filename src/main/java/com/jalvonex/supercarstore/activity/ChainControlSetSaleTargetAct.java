/*
 * Shows the per-store sales target editing form in a SaleTargetFragment with a 保存 action in
 * title-bar slot 0. A tap submits the targets only when the fragment reports it is not already
 * saving, so repeated taps during a save do not start a second submission.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.SaleTargetFragment;

/**
 * 连锁管控：子店目标设置页
 */
public class ChainControlSetSaleTargetAct extends TitleWithLeftIconFragAct {
	private String title = "设置";
	private SaleTargetFragment fragment = new SaleTargetFragment();
	private Activity activity;
	
	private void addSaveButton() {
		LinearLayout mLinearLayout_Save = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.top_action_bar_with_right_text, null);
		TextView tvActionSave = (TextView) mLinearLayout_Save
				.findViewById(R.id.tvActionText);
		tvActionSave.setText("保存");
		// The click handler reads the fragment field directly, which is the same instance
		// getContentFragment hands to the base class.
		mLinearLayout_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!fragment.isSaving())
					fragment.submitSaleTargets();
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
	protected void initView() {
		super.initView();
		activity=this;
		addSaveButton();
	}
}
