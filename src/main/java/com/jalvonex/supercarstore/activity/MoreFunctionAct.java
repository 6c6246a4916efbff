/*
 * Shows the more-functions list from MoreFunctionFragment and toggles an edit mode with a bottom
 * button in slot 1. The editMode flag is shared by both click handlers. Entering edit mode hides
 * the bottom left layout and back icon and shows bottomButton. Leaving by the edit button saves
 * the function setting, while leaving by bottomButton calls hideEditMode without saving. An OK
 * result for request 1024 carrying a Client opens the member-add screen for that client.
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
import com.jalvonex.supercarstore.fragment.MoreFunctionFragment;
import com.jalvonex.supercarstore.model.Client;

public class MoreFunctionAct extends TitleWithLeftIconFragAct {
	private MoreFunctionFragment moreFragment = new MoreFunctionFragment();
	private Activity activity;
	/**
	 * False at start, matching the initial edit label on the button.
	 */
	private boolean editMode;
	private TextView editButton;
	
	private void addEditButton(){
		LinearLayout view = (LinearLayout) LayoutInflater.from(MoreFunctionAct.this).inflate(R.layout.bottom_menu_button, null);
		editButton = (TextView) view.findViewById(R.id.menuButton);
		editButton.setText("编辑");
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In edit mode this press acts as confirm: it saves through the fragment and
				// restores the normal bottom bar and back icon.
				if(editMode){
					editButton.setText("编辑");
					editMode = false;
					getMoreFragment(MoreFunctionAct.this).saveFunctionSetting();
					bottomLeftLayout.setVisibility(View.VISIBLE);
					backIcon.setVisibility(View.VISIBLE);
					bottomButton.setVisibility(View.GONE);
				}
				else{
					editButton.setText("确定");
					editMode = true;
					getMoreFragment(MoreFunctionAct.this).showEditMode();
					bottomLeftLayout.setVisibility(View.GONE);
					backIcon.setVisibility(View.GONE);
					bottomButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// Leaves edit mode through hideEditMode instead of saveFunctionSetting, then restores the
		// same views as the confirm path.
		bottomButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					editButton.setText("编辑");
					editMode = false;
					getMoreFragment(MoreFunctionAct.this).hideEditMode();
					bottomLeftLayout.setVisibility(View.VISIBLE);
					backIcon.setVisibility(View.VISIBLE);
					bottomButton.setVisibility(View.GONE);
			}
		});
		setSlotView(view, 1, true);
	}
	
	@Override
	protected Fragment getContentFragment() {
		return moreFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return "更多应用";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		// Only request code 1024 is handled; a result with no Client extra does nothing.
		if(requestCode == 1024){
			Client client = (Client) data.getSerializableExtra("Client");
			if(client != null){
				// Uses the activity field set in initView as the context for navigation.
				ActivityNavigator.openMemberAdd(activity, client);
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = MoreFunctionAct.this;
		addEditButton();
	}

	static MoreFunctionFragment getMoreFragment(MoreFunctionAct moreFunctionAct) {
		return moreFunctionAct.moreFragment;
	}
}
