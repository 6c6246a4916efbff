/*
 * Hosts the member card balance-change form under the title "变更金额". A "保存" title button hands
 * saving to the fragment's validateAndConfirm. A payment type picked on another screen returns
 * through onActivityResult under request code 1111 and is passed to the fragment with setPayType.
 * The activity implements View.OnClickListener, but its onClick handles no view ids.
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
import com.jalvonex.supercarstore.fragment.MemberCardRefundFragment;
import com.jalvonex.supercarstore.model.PayTypeInfo;

/** 会员卡变更余额 */

public class MemberChangeCardBalanceAct extends TitleWithLeftIconFragAct implements View.OnClickListener {

	public static final String TAG = MemberChangeCardBalanceAct.class.getSimpleName();
	private Activity activity;
	/**
	 * Static, so every instance shares it; getTitleText returns it.
	 */
	private static String title = "变更金额";
	/**
	 * Holds the form state and does the validation; this activity only forwards the save click and
	 * the chosen pay type to it.
	 */
	private MemberCardRefundFragment contentFragment = new MemberCardRefundFragment();

	@Override
	protected String getTitleText() {
		return title;
	}

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped before the request code is examined.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		// This is the only request code handled. Its intent must carry a serializable
		// "PayTypeInfo"; a missing intent or a missing extra leaves the current pay type
		// unchanged.
		case 1111: {
			if (data == null) {
				return;
			}

			PayTypeInfo payTypeInfo = (PayTypeInfo) data.getSerializableExtra("PayTypeInfo");

			if (payTypeInfo != null) {
				contentFragment.setPayType(payTypeInfo);
			}
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		// Every id falls through to default, so clicks routed here have no effect.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		createSaveButton();
	}

	// //////////////////////////////////////////////////////////////////////
	// 普通View
	// //////////////////////////////////////////////////////////////////////

	private void createSaveButton() {
		LinearLayout addLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.text_menu_button_layout, null);
		TextView addText = (TextView) addLayout.findViewById(R.id.menu_text);
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity never reads the form itself; validation and any confirmation happen
				// inside the fragment.
				contentFragment.validateAndConfirm();
			}
		});
		addText.setText("保存");
		setSlotView(addLayout, 0, true);
	}

}
