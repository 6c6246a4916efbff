/*
 * Edits a piece of text in a CommonEditTextFragment, taking its title from an optional
 * CommonEditTextDetail extra. The save button submits only when the fragment reports a change and
 * otherwise just closes. Going back with unsaved changes asks for confirmation through a dialog
 * that is built once and reused.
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
import com.jalvonex.supercarstore.fragment.CommonEditTextFragment;
import com.jalvonex.supercarstore.model.CommonEditTextDetail;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

public class CommonEditTextAct extends TitleWithLeftIconFragAct {
	private String titleText="编辑";
	private Activity activity;
	private CommonEditTextFragment editFragment = new CommonEditTextFragment();
	
	@Override
	protected Fragment getContentFragment() {
		return editFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return titleText;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}
	
	private void updateTitle() {
		CommonEditTextDetail detail = (CommonEditTextDetail) activity.getIntent().getSerializableExtra("CommonEditTextDetail");
		if (detail != null) {
			this.setTitleText(detail.title);
		}
		addSaveButton();
	}
	
	private void findViews() {
	}
	
	private void bindListeners() {
	}
	
	private void addSaveButton() {
		LinearLayout buttonView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_context_menu, null);
		buttonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With nothing changed, save acts as a plain close; after submit this screen does
				// not finish itself, leaving that to the fragment.
				if (editFragment != null && editFragment.isChanged()) {
					editFragment.submit();
				}else {
					activity.finish();
				}
			}
		});
		TextView tv_text = (TextView) buttonView.findViewById(R.id.tv_text);
		tv_text.setText("保存");
		setSlotView(buttonView, 0, true);
	}
	
	/**
	 * Created lazily on the first back press with changes and kept, so repeat presses reuse it;
	 * the isShowing check stops a second show.
	 */
	private ConfirmDialog<Void> exitDialog;
	private ConfirmDialog.ConfirmListener<Void> exitListener = new ConfirmDialog.ConfirmListener<Void>() {

		@Override
		public void onConfirm(Void... params) {
			finish();
		}

		@Override
		public void onCancelClick() {
		}
	};
	
	@Override
	protected void goBack() {
		// Back closes at once when isChanged is false; otherwise exit waits for onConfirm, and
		// cancelling keeps the edit open.
		if (editFragment.isChanged()) {
			if (exitDialog == null) {
				exitDialog = new ConfirmDialog<Void>(this, "确定要退出？", exitListener);
				exitDialog.setMessage("确定放弃编辑？");
			}
			if (!exitDialog.isShowing()) {
				exitDialog.show();
			}
		} else {
			finish();
		}
	}
}
