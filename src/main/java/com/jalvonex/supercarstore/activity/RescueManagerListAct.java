/*
 * Lists rescue records through a RescueManagerListFragment under the title "救援管理". initView adds a
 * "历史" text button in title slot 0 that opens the rescue history list through ActivityNavigator,
 * then calls updateRightIcon with "RESCUE".
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RescueManagerListFragment;

public class RescueManagerListAct extends TitleWithLeftIconFragAct{
	private static String pageTitle="救援管理";
	private Activity activity;
	private RescueManagerListFragment listFragment=new RescueManagerListFragment();

	private void addHistoryButton(){
		LinearLayout rightLayout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.slot_right_text, null);
		TextView textView=(TextView)rightLayout.findViewById(R.id.txt_text);
		textView.setText("历史");
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the activity field, which initView sets before adding this button.
				ActivityNavigator.openRescueListHistory(activity);
			}
		});
		setSlotView(rightLayout, 0, true);
	}

	@Override
	protected Fragment getContentFragment() {
		return listFragment;
	}

	@Override
	protected String getPageTitle() {
		return pageTitle;
	}

	@Override
	protected void initView() {
		super.initView();
		activity=this;
		addHistoryButton();
		updateRightIcon("RESCUE");
	}
}
