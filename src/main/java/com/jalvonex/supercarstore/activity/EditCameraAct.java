/*
 * Hosts the camera edit fragment with a "保存" title button and feeds the fragment the workplace and
 * workstation chosen in another screen. The save tap goes to the fragment's saveCamera, with rapid
 * repeat taps filtered out. A result for request code 1 carries the chosen state, its name and a
 * workstation id, and all three are passed straight to the fragment.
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
import com.jalvonex.supercarstore.fragment.CameraEditFragment;
import com.jalvonex.supercarstore.model.BaseState;

import app.util3.ClickThrottle;

public class EditCameraAct extends TitleWithLeftIconFragAct{

	private CameraEditFragment cameraFragment = new CameraEditFragment();
	private Activity activity;
	
	private void addSaveButton(){
		LinearLayout rightAction = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.title_action_right_text, null);
		TextView actionName = (TextView) rightAction.findViewById(R.id.title_action_name);
		actionName.setText("保存");
		actionName.setVisibility(View.VISIBLE);
		// The listener is set on the text view rather than the whole layout, and taps that
		// ClickThrottle reports as rapid are ignored.
		actionName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickThrottle.isRapidClick()) {
					getCameraFragment().saveCamera();
				}
			}
		});
		setSlotView(rightAction, 0, true);
	}
	private void updateTitle() {
		addSaveButton();
	}
	@Override
	protected String getTitleText() {
		return "编辑摄像头";
	}
	@Override
	protected Fragment getContentFragment() {
		return cameraFragment;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results and results without data return before any request code is checked.
		if (RESULT_OK == resultCode) {
			if (data == null) {
				return;
			}
			// Only request code 1 is handled. The extras are forwarded unchecked, so a missing
			// extra reaches the fragment as null.
			if (requestCode == 1) {
				BaseState state = (BaseState) data.getSerializableExtra("param_selected_workplace");
				String workStationId = data.getStringExtra("param_selected_workstation_id");
				String stateName = data.getStringExtra("param_selected_workplace_name");
				cameraFragment.setTypeOption(state, stateName);
				cameraFragment.setWorkStationId(workStationId);
			}
		}
	}
	@Override
	protected void initView() {
		super.initView();
		this.activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}
	private void findViews() {

	}
	private void bindListeners() {

	}

	private CameraEditFragment getCameraFragment() {
		return cameraFragment;
	}

}
