/*
 * Hosts a ClientLevelEditFragment and sets its title from the intent: a ClientLevel State extra
 * gives the edit title, its absence the add title. A save text in slot 0 of the title bar calls
 * fragment.submit on every tap, with no throttle. The overridden goBack does not leave directly;
 * it shows a confirmation dialog whose confirm callback calls finish, while cancel does nothing.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ClientLevelEditFragment;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

public class EditClientLevelAct extends TitleWithLeftIconFragAct{
	/**
	 * Left empty; addSaveButton sets the title in both of its branches.
	 */
	private static String title="";
	private Activity activity;
	private ClientLevelEditFragment fragment=new ClientLevelEditFragment();
	/**
	 * Created on the first goBack call and reused afterwards.
	 */
	private ConfirmDialog<Void> dialog;
	private ConfirmDialog.ConfirmListener<Void> dialogCallback = new ConfirmDialog.ConfirmListener<Void>() {

		@Override
		public void onConfirm(Void... params) {
			// Confirming discards the edit by closing the activity.
			finish();
		}

		// Cancel leaves the screen as it was, with the edit still in progress.
		@Override
		public void onCancelClick() {
			
		}
	};
	@Override
	protected void initView() {
		super.initView();
		activity = this;
		addSaveButton();
	}
	
	
	private void addSaveButton() {
		// A "ClientLevel" extra selects edit mode, so the title is set here instead of coming
		// from getDefaultTitle.
		State clientLevel = (State) activity.getIntent().getSerializableExtra("ClientLevel");
		if (clientLevel==null) {
			setTitleText("新增客户级别");
		}else {
			setTitleText("编辑客户级别");
		}
		LayoutInflater inflater = LayoutInflater.from(EditClientLevelAct.this);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.common_title_substitute, null);
        TextView centerTextView = (TextView) root.findViewById(R.id.tv_click_text);
        root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap calls submit directly, with no ClickThrottle check.
				fragment.submit();
			}
		});
        centerTextView.setText("保存");
        setSlotView(root, 0, true);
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
	protected void goBack() {
		// Creating the dialog only once keeps repeated back presses from making new dialogs, and
		// the isShowing check stops a second show of the one already visible.
		if(dialog == null){
			dialog = new ConfirmDialog<Void>(this, "确定要退出？", dialogCallback);
			dialog.setMessage("确定放弃编辑？");
		}
        if(!dialog.isShowing())dialog.show();
	}
}
