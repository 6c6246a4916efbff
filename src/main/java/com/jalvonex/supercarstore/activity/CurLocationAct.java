/*
 * Shows a CurLocationFrag and asks for confirmation before leaving. initView inflates a right-slot
 * layout whose tap calls confirmSelection on the fragment. goBack shows a confirm dialog that is
 * built once and reused. Confirming finishes the activity, while cancelling keeps it open.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CurLocationFrag;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

public class CurLocationAct extends TitleWithLeftIconFragAct {

	private Activity activity;
	private String locationTitle = "当前位置";
	
	private CurLocationFrag locationFragment = new CurLocationFrag();
	private ConfirmDialog<Void> exitDialog;
	
	protected LinearLayout rootLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		// findViews must run before bindListeners, because bindListeners sets a listener on
		// rootLayout, which stays null until findViews inflates it.
		findViews();
		bindListeners();
		updateTitle();
	}
	
	
	@Override
	protected boolean shouldInterceptBack() {
		return false;
	}

	@Override
	protected void goBack() {
		// The dialog is created on the first back press and kept for later presses, so its message
		// is set only once.
		if (exitDialog == null) {
			exitDialog = new ConfirmDialog<Void>(this, "确定要退出？", exitListener, new Void[0]);
			exitDialog.setMessage("放弃发送当前位置？");
		}
		// Checking isShowing keeps repeated back presses from showing the dialog again while it is
		// already up.
		if (!exitDialog.isShowing()) {
			exitDialog.show();
		}
	}
	
	private void updateTitle(){
	}

	private ConfirmDialog.ConfirmListener<Void> exitListener = new ConfirmDialog.ConfirmListener<Void>() {

		@Override
		public void onConfirm(Void... argObjects) {
			finish();
		}

		// Cancel does nothing, so the activity stays open and a later back press reuses the same
		// dialog.
		@Override
		public void onCancelClick() {

		}
	};
	
	private void bindListeners() {
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(locationFragment!=null){
					locationFragment.confirmSelection();
				}
			}
		});
	}

	private void findViews() {
		rootLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.titlebar_right_btn, null);
		setSlotView(rootLayout, 0, true);
	}
	
	@Override
	protected Fragment getContentFragment() {
		return locationFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return locationTitle;
	}

}
