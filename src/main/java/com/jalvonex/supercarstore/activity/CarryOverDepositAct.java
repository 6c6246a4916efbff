/*
 * Shows the deposit carry-over form in a CarryOverDepositFragment, with a 保存 action in the title
 * bar's first slot that asks the fragment to submit. The fragment is created when the base class
 * asks for the content fragment. It is told to init on every resume, so the form reloads each time
 * the screen comes back to the foreground.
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
import com.jalvonex.supercarstore.fragment.CarryOverDepositFragment;

/**
 * 
 * 结转押金：表单
 */
public class CarryOverDepositAct extends TitleWithLeftIconFragAct {
	private static String TITLE = "结转";
	private CarryOverDepositFragment fragment;
	private Activity activity;

	/**
	 * Inflates the right-text action bar layout, labels it 保存 and places it in slot 0; a tap calls
	 * submitCarryOver on the fragment.
	 */
	private void addSaveButton() {
		LinearLayout mLinearLayout_Save = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.top_action_bar_with_right_text, null);
		TextView tvActionSave = (TextView) mLinearLayout_Save
				.findViewById(R.id.tvActionText);
		mLinearLayout_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.submitCarryOver();
			}
		});
		tvActionSave.setText("保存");
		setSlotView(mLinearLayout_Save, 0, true);
	}

	private void updateTitle() {
		addSaveButton();
	}

	@Override
	protected Fragment getContentFragment() {
		// A new fragment is built on each call and kept in the field, so onResume and the save
		// button act on the instance returned last.
		fragment = new CarryOverDepositFragment();
		return fragment;
	}

	@Override
	protected String getTitleText() {
		return TITLE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The field is null until getContentFragment has run, so this relies on the base class
		// calling it before the first resume.
		fragment.init();
	}

	@Override
	protected void initView() {
		super.initView();
		activity=this;
		updateTitle();
	}
}
