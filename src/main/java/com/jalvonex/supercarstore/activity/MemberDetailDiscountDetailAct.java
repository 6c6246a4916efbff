/*
 * Shows a member card's discount details with an "编辑" title button. The button opens the discount
 * editor for the fragment's MemberDetail, or shows the toast "折扣明细为空" if no detail is loaded. When
 * the editor returns RESULT_OK under request code 1089, this screen reports RESULT_OK to its own
 * caller and reloads the fragment.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.MemberCardFragment;
import com.jalvonex.supercarstore.model.MemberDetail;

import org.android.tools.Toast.ToastUtils;

/** 折扣明细 */

public class MemberDetailDiscountDetailAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	/**
	 * Created with the activity; its getMemberDetail feeds the edit button, and its init() reloads
	 * the details after an edit.
	 */
	private MemberCardFragment contentFragment = new MemberCardFragment();

	@Override
	protected String getTitleText() {
		return "折扣明细";
	}

	@Override
	protected Fragment getContentFragment() {
		return contentFragment;
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
	protected void goBack() {
		super.goBack();
	}

	// ////////////////////////////////////////////////////////////////////
	// 私有方法
	private void findViews() {

	}

	private void bindListeners() {

	}

	private void createEditButton() {
		// The click listener is set on the inner text view rather than on the inflated layout, so
		// only taps on the text trigger it. The layout goes into title slot 1, not slot 0 as on
		// the other screens.
		LinearLayout editLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.text_menu_button_layout, null);
		TextView editText = (TextView) editLayout.findViewById(R.id.menu_text);
		editText.setText("编辑");
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked when the button is clicked, so a tap before the details have loaded only
				// shows the toast.
				MemberDetail memberDetail=contentFragment.getMemberDetail();
				if(memberDetail==null){
					ToastUtils.showSampleToast(activity,"折扣明细为空");
					return;
				}
				ActivityNavigator.openMemberEditDiscountDetail(activity, memberDetail);
			}
		});
		setSlotView(editLayout, 1, true);
	}

	private void updateTitle() {

		createEditButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
		case 1089:
			// Passes RESULT_OK on to whichever screen started this one, then reloads the discount
			// details so the edits are shown.
			activity.setResult(Activity.RESULT_OK);
			contentFragment.init();
			break;
		default:
			break;
		}

	}
}
