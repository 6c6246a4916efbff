/*
 * Hosts a CompanyOwnerChangeFragment under a fixed title and relays two inputs to it. A tap
 * anywhere on the title-bar slot calls fragment.submit. An employee returned under request code
 * 1000 goes to setEmployee; other request codes and non-OK results are ignored.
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
import com.jalvonex.supercarstore.fragment.CompanyOwnerChangeFragment;
import com.jalvonex.supercarstore.model.ChainEmployee;

public class EditCompanyChangeCreateOwnerAct extends TitleWithLeftIconFragAct{
	/**
	 * Instance field, returned unchanged by getDefaultTitle; nothing in this class reassigns it.
	 */
	private String title="变更负责人";
	private Activity activity;
	private CompanyOwnerChangeFragment fragment=new CompanyOwnerChangeFragment();
	
	@Override
	protected void initView() {
		super.initView();
		activity=this;
		addSaveButton();
	}
	private void addSaveButton() {
		// Inflates using the activity field assigned just before in initView, so addSaveButton
		// must run after that assignment.
		LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout newRoot = (LinearLayout) inflater.inflate(R.layout.common_title_substitute, null);
        TextView centerTextView = (TextView) newRoot.findViewById(R.id.tv_click_text);
        // The listener is on the whole inflated row, so any tap in the slot submits.
        newRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.submit();
			}
		});
        centerTextView.setText("保存");
        setSlotView(newRoot, 0, true);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any code but RESULT_OK means the picker returned nothing to apply.
		if (RESULT_OK != resultCode) {
    		return;
    	}
		// Only code 1000 is handled, and a null employee extra leaves the fragment unchanged.
		if (requestCode == 1000) {
    		ChainEmployee employee = (ChainEmployee) data.getSerializableExtra("ChainEmployee");
    		if (employee != null) {
    			fragment.setEmployee(employee);
    		}
    		
    	}
	}

}
