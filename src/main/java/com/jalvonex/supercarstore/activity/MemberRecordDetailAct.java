/*
 * Lists member card records in a MemberCardRecordListFragment under a fixed title. initView adds,
 * after the base class setup, a bottom filter button in slot 0. Its click opens the fragment's
 * filter dialog and passes the clicked view along.
 */
package com.jalvonex.supercarstore.activity;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.MemberCardRecordListFragment;

public class MemberRecordDetailAct extends TitleWithLeftIconFragAct {
	private static String title = "记录明细";
	private MemberCardRecordListFragment recordFragment = new MemberCardRecordListFragment();

	private void addFilterButton(){
		LinearLayout view = (LinearLayout) LayoutInflater.from(MemberRecordDetailAct.this).inflate(R.layout.bottom_menu_button, null);
		TextView textView = (TextView) view.findViewById(R.id.menuButton);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clicked button view is handed to the fragment along with the request to show
				// the dialog.
				recordFragment.showFilterDialog(v);
			}
		});
		textView.setText("筛选");
		setSlotView(view, 0, true);
	}
	
	@Override
	protected Fragment getContentFragment() {
		return recordFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return title;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {
		super.initView();
		addFilterButton();
	}
}
