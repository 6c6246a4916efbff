/*
 * Shows a CustomerEditFragment under a fixed title, with a save text in slot 0 of the title bar
 * that calls submitResult on each tap. goBack runs the base back action and then asks the fragment
 * to hide the keyboard.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CustomerEditFragment;

public class EditCustomerAct extends TitleWithLeftIconFragAct{
	private static String title="送修人";
	private Activity activity;
	private CustomerEditFragment fragment=new CustomerEditFragment();
	@Override
	protected void initView() {
		super.initView();
		activity=this;
		addSaveButton();
	}
	
	private void addSaveButton(){
		LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout clientRoot = (LinearLayout) inflater.inflate(R.layout.common_title_substitute, null);
        TextView centerTextView = (TextView) clientRoot.findViewById(R.id.tv_click_text);
        centerTextView.setText("保存");
        // The listener is on the text view only, not the whole inflated row, and has no
        // ClickThrottle check.
        centerTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.submitResult();
			}
		});
        setSlotView(clientRoot, 0, true);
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
		// The base back action runs first, and hideKeyboard is called on the fragment after it.
		super.goBack();
		fragment.hideKeyboard();
	}
	
}
