/*
 * Hosts a RemindingEditFragment for creating a reminder and adds a title-bar save button that
 * calls the fragment's submitReminding(). The one fragment instance is returned by
 * getContentFragment(), targeted by the button, and given a CarItem when a result for request code
 * 9 comes back.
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
import com.jalvonex.supercarstore.fragment.RemindingEditFragment;
import com.jalvonex.supercarstore.model.CarItem;

import java.io.Serializable;

public class RemindingAddAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private RemindingEditFragment fragment = new RemindingEditFragment();
	private void findViews() {
		
	}
	private void bindListeners() {
		
	}
	private void addSaveButton(){
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.button_top_title, null);
		TextView textView = (TextView) layout.findViewById(R.id.textview);
		textView.setText("保存");
	    layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving is left wholly to the fragment; the activity adds no check of its own.
				fragment.submitReminding();
			}
		});
	    this.setSlotView(layout, 0, true);
	}
	private void updateTitle(){
		addSaveButton();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK goes on to read data; a cancel or any other code returns before data is
		// touched.
		switch(resultCode){
			case RESULT_OK:
				break;
			case RESULT_CANCELED:
				return;
			default:
				return;
		}
		switch(requestCode){
			case 9:
				Serializable sIntent = data.getSerializableExtra("CarItem");
				// A result without a "CarItem" extra is ignored, and the fragment keeps whatever
				// car it had.
				if(sIntent != null){
					CarItem carItem = (CarItem) sIntent;
					fragment.bindCarItem(carItem);
				}
				break;
			default:break;
		}
	}
	
	@Override
	protected String getTitleText() {
		return "新建提醒";
	}
	
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		super.initView();
		this.activity = this;
		this.findViews();
		this.bindListeners();
		this.updateTitle();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}	
}
