/*
 * Hosts a RemindingDelayFragment for changing a reminder under the title "变更提醒", with a "保存" text
 * button in title slot 0. Tapping the button calls the fragment's saveReminding, so the save work
 * is done by the fragment rather than by this page.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RemindingDelayFragment;

public class RemindingEditAct extends TitleWithLeftIconFragAct{
	private static String pageTitle="变更提醒";
	private Activity activity;
	/**
	 * The same instance is returned as content and targeted by the save button.
	 */
	private RemindingDelayFragment editFragment=new RemindingDelayFragment();

	private void addSaveButton(){
		LinearLayout rightLayout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.slot_right_text, null);
		TextView textView=(TextView)rightLayout.findViewById(R.id.txt_text);
		textView.setText("保存");
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editFragment.saveReminding();
			}
		});
		setSlotView(rightLayout, 0, true);
	}

	@Override
	protected Fragment getContentFragment() {
		return editFragment;
	}

	@Override
	protected String getPageTitle() {
		return pageTitle;
	}

	@Override
	protected void initView() {
		super.initView();
		activity=this;
		addSaveButton();
	}
}
