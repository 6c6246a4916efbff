/*
 * Hosts a ChangePasswordFragment under a fixed title with a save button in slot 0 that calls the
 * fragment's changePassword. goBack asks the fragment whether anything has been typed. If so, it
 * shows a reusable confirm dialog whose confirm finishes the activity. Otherwise it finishes at
 * once.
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
import com.jalvonex.supercarstore.fragment.ChangePasswordFragment;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog.ConfirmListener;

public class ModifyPwdAct extends TitleWithLeftIconFragAct {
	private ChangePasswordFragment pwdFragment = new ChangePasswordFragment();
	private Activity activity;
    /**
     * Created lazily the first time back is pressed with input present, then reused.
     */
    private ConfirmDialog<Void> dialog;
    private ConfirmListener<Void> dialogCallback = new ConfirmListener<Void>() {

        @Override
        public void onConfirm(Void... params) {
        	finish();
        }

        @Override
        public void onCancelClick() {

        }
    };

	private void addSaveButton(){
		LinearLayout view = (LinearLayout) LayoutInflater.from(ModifyPwdAct.this).inflate(R.layout.bottom_menu_button, null);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getPwdFragment(ModifyPwdAct.this) != null){
					getPwdFragment(ModifyPwdAct.this).changePassword();
				}
			}

		});
		TextView button = (TextView) view.findViewById(R.id.menuButton);
		button.setText("保存");
		setSlotView(view, 0, true);
	}

	private void updateTitle(){
		setTitleText(getDefaultTitle());
		addSaveButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return pwdFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "修改密码";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void goBack() {
		// E.g. all fields empty finishes at once; any typed character brings up the confirm dialog
		// instead.
		if (pwdFragment.hasAnyInput()) {
			if (dialog == null) {
				dialog = new ConfirmDialog<Void>(ModifyPwdAct.this, "确定要退出？",
						dialogCallback);
				dialog.setMessage("确定放弃编辑？");
			}
			// Keeps a repeated back press from showing the dialog again while it is already open.
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = ModifyPwdAct.this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void findViews(){

	}

	private void bindListeners(){

	}

	/**
	 * Static accessor with package access, used by the save click listener; returns the fragment
	 * of the given instance.
	 */
	static ChangePasswordFragment getPwdFragment(ModifyPwdAct modifyPwdAct) {
		return modifyPwdAct.pwdFragment;
	}
}
