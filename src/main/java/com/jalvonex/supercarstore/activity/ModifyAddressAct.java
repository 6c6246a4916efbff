/*
 * Hosts a SearchInputFragment for entering a delivery address under a fixed title, with a bottom
 * button in slot 0 that calls the fragment's clearInputs. Back navigation never finishes directly.
 * goBack shows a confirm dialog that is built once and reused. Only its confirm callback finishes
 * the activity; cancel leaves the screen open.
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
import com.jalvonex.supercarstore.fragment.SearchInputFragment;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog.ConfirmListener;

public class ModifyAddressAct extends TitleWithLeftIconFragAct {
	private SearchInputFragment addressFragment = new SearchInputFragment();
	private Activity activity;
    /**
     * Created lazily on the first goBack and kept for later back presses.
     */
    private ConfirmDialog<Void> dialog;
    /**
     * Confirm closes the screen; cancel does nothing, so the dialog just goes away and editing
     * goes on.
     */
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
		LinearLayout view = (LinearLayout) LayoutInflater.from(ModifyAddressAct.this).inflate(R.layout.bottom_menu_button, null);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getAddressFragment(ModifyAddressAct.this) != null){
					getAddressFragment(ModifyAddressAct.this).clearInputs();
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
		return addressFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return "填写收货地址";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void goBack() {
		// Building once keeps a single dialog instance; the isShowing check stops a second show
		// while it is up, e.g. when back is pressed twice quickly.
		if(dialog == null){
            dialog = new ConfirmDialog<Void>(ModifyAddressAct.this, "确定要退出？", dialogCallback);
            dialog.setMessage("确定放弃编辑？");
        }
        if(!dialog.isShowing()){
            dialog.show();
        }
	}

	@Override
	protected void initView() {
		super.initView();
		activity = ModifyAddressAct.this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void findViews(){

	}

	private void bindListeners(){

	}

	/**
	 * Static accessor with package access, used by the click listener; it returns the fragment
	 * field of the given instance.
	 */
	static SearchInputFragment getAddressFragment(
			ModifyAddressAct modifyAddressAct) {
		return modifyAddressAct.addressFragment;
	}
}
