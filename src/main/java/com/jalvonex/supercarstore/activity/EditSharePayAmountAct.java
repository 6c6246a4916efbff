/*
 * Hosts a BonusDeductFragment for editing a balance, with a 保存 slot that calls the fragment's
 * confirm. The title comes from the type extra: "1" gives 分红余额 and "2" gives 股本余额. The activity
 * stays registered on the default EventBus from onCreate to onDestroy, and onPause hides the soft
 * keyboard for the fragment's amountInput field.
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
import com.jalvonex.supercarstore.fragment.BonusDeductFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import app.util3.SoftKeyboardUtils;

/**编辑分红余额*/
public class EditSharePayAmountAct extends TitleWithLeftIconFragAct {
	/**
	 * Static and assigned only in initTitle, so with any other type value it keeps the value an
	 * earlier instance set, or null if none did.
	 */
	private static String title;
	private Activity activity;
	private BonusDeductFragment fragment = new BonusDeductFragment();

	private void addSaveButton(){
		LinearLayout saveButtonLinearLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.layout_slot, null);
		// The click target is the slot layout itself, so a tap anywhere in it saves.
		saveButtonLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getFragment() != null)
					getFragment().confirm();
			}
		});
		TextView slot = (TextView) saveButtonLinearLayout
				.findViewById(R.id.tv_slot_layout);
		slot.setText("保存");
		setSlotView(saveButtonLinearLayout, 0, true);
	}

	private void initTitle() {
		String type = activity.getIntent().getStringExtra("type");
		if ("1".equals(type)){
			title = "分红余额";
		} else if ("2".equals(type)){
			title = "股本余额";
		}
		setTitleText(title);
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(EventMessage message) {
		if (message == null)
			return;

		"set_pay_coupon_action".equals(message.getAction());
	}
	@Override
	public void onPause() {
		super.onPause();
		// Uses the activity field set in initView together with the fragment's amountInput view.
		SoftKeyboardUtils.hideKeyboard(
				fragment.amountInput, activity);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		addSaveButton();
		// Runs after activity is assigned, because initTitle reads the intent through that field.
		initTitle();
	}

	private BonusDeductFragment getFragment() {
		return fragment;
	}
}
