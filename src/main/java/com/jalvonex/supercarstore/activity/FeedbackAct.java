/*
 * Hosts a FeedbackFragment for submitting suggestions, with a 提交 slot that calls the fragment's
 * submitIfValid. Activity results go straight to the fragment after the base handling. Going back
 * finishes at once when the fragment reports empty input; otherwise a ConfirmDialog, created on
 * first use and then reused, asks before finishing.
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
import com.jalvonex.supercarstore.fragment.FeedbackFragment;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

public class FeedbackAct extends TitleWithLeftIconFragAct{
	private String title = "建议反馈";
	private FeedbackFragment fragment = new FeedbackFragment();
	private Activity activity;
	/**
	 * Built lazily in goBack and kept, so repeated back presses reuse one dialog.
	 */
	private ConfirmDialog<Void> confirmDialog;

	private void addSubmitButton() { // 添加提交按钮
		LinearLayout slotLinearLayout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.layout_slot, null);
		TextView addButton = (TextView) slotLinearLayout
				.findViewById(R.id.tv_slot_layout);
		addButton.setText("提交");
		slotLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getFragment() != null) {
					getFragment().submitIfValid();
				}
			}
		});
		setSlotView(slotLinearLayout, 0,true);
	}

	private void updateTitle() {
		addSubmitButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getDefaultTitle() {
		return title;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment receives every result unfiltered, so checking request and result codes is
		// left to it.
		getFragment().onActivityResult(requestCode, resultCode, data);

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
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}


	/**
	 * Cancelling does nothing and leaves the user on the form; confirming finishes this activity.
	 */
	private ConfirmDialog.ConfirmListener<Void> backCallback = new ConfirmDialog.ConfirmListener<Void>() {


		@Override
		public void onCancelClick() {

		}

		@Override
		public void onConfirm(Void... params) {
			FeedbackAct.this.finish();
		}
	};

	@Override
	protected void goBack() {
		// With empty input there is nothing to lose, so the activity closes without asking.
		if (getFragment().isInputEmpty()) {
			finish();
		} else {
			if (confirmDialog == null) {
				confirmDialog = new ConfirmDialog<>(this, "确定要退出？", backCallback);
				confirmDialog.setMessage("确定放弃编辑？");
			}
			// The isShowing check stops a second show call while the dialog is already up.
			if (!confirmDialog.isShowing())
				confirmDialog.show();
		}
	}
	private void findViews() {
	}

	private FeedbackFragment getFragment() {
		return fragment;
	}

	private void bindListeners() {

	}

}
