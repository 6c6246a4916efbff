/*
 * Shows member cards for one statistics row in a MemberCardSearchFragment, titled from
 * rowNameOption.desc of the MemberStatisticInfoItem extra. A click on the title bar goes back.
 * EventBus messages refresh_client_info_action or refresh_member_data_action make the fragment
 * reload through init. lastTitle is static, so all instances share it and it outlives any one
 * activity. onPause and onResume copy the current row's desc into it, and getDefaultTitle returns
 * it, so the default title is the name of the row most recently paused or resumed.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvonex.supercarstore.fragment.MemberCardSearchFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MemberStatisticInfoItem;
import com.jalvonex.supercarstore.model.State;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class MemberStatusListAct extends TitleWithLeftIconFragAct {
	private MemberCardSearchFragment statusFragment = new MemberCardSearchFragment();
	/**
	 * Holds "" until some instance with a titled row pauses or resumes.
	 */
	private static String lastTitle = "";
	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MemberStatusListAct.this.goBack();
			}
		});
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Subscribe
	public void onEventMainThread(EventMessage event){
		if(event == null){
			return;
		}
		String action = event.getAction();
		if("refresh_client_info_action".equals(action)
				||"refresh_member_data_action".equals(action)){
			if(statusFragment != null){
				// Both refresh actions lead to the same full reload of the fragment's list.
				statusFragment.init();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
	}
	
	@Override
	protected void goBack() {
		super.goBack();
	}

	@Override
	protected Fragment getContentFragment() {
		return statusFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return lastTitle;
	}

	private void updateTitle(){
		MemberStatisticInfoItem item = (MemberStatisticInfoItem) activity.getIntent().getSerializableExtra("MemberStatisticInfoItem");
		// If the extra or its rowNameOption is missing, the title is left as the base class set
		// it.
		if(item != null){
			State rowNameOption = item.rowNameOption;
			if(rowNameOption != null){
				setTitleText(rowNameOption.desc);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Same lookup as in onResume, so lastTitle matches this row whether the screen is being
		// left or shown again.
		MemberStatisticInfoItem item = (MemberStatisticInfoItem) activity.getIntent().getSerializableExtra("MemberStatisticInfoItem");
		if(item != null){
			State rowNameOption = item.rowNameOption;
			if(rowNameOption != null){
				lastTitle = rowNameOption.desc;
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MemberStatisticInfoItem item = (MemberStatisticInfoItem) activity.getIntent().getSerializableExtra("MemberStatisticInfoItem");
		if(item != null){
			State rowNameOption = item.rowNameOption;
			if(rowNameOption != null){
				lastTitle = rowNameOption.desc;
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity = MemberStatusListAct.this;
		findViews();
		bindListeners();
		updateTitle();
	}
	
	private void findViews(){
		
	}
	
	private void bindListeners(){
		
	}
}
