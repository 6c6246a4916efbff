/*
 * Hosts a MaintenanceReminderFragment titled "提醒设置" and reloads it when a
 * "refresh_reminding_setting" message arrives on the default EventBus. The fragment is created
 * inside getContentFragment, so settingFragment is null until that call and each call replaces it;
 * the event handler reloads the latest instance. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MaintenanceReminderFragment;
import com.jalvonex.supercarstore.model.EventMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class RemindingSettingAct extends TitleWithLeftIconFragAct{
	private Activity activity;
	private MaintenanceReminderFragment settingFragment;

	private void updateTitle(){
	}

	@Override
	protected Fragment getContentFragment() {
		settingFragment=new MaintenanceReminderFragment();
		return settingFragment;
	}

	/**
	 * The body is empty and does not call super, so activity results stop here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
	}

	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		if(msg == null)
			return;

		String action = msg.getAction();
		if("refresh_reminding_setting".equals(action)){
			// Messages that arrive before getContentFragment has run are ignored.
			if(settingFragment!=null){
				settingFragment.init();
			}
		}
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
	protected String getPageTitle() {
		return "提醒设置";
	}

	@Override
	protected void initView() {
		super.initView();
		activity=this;
		findViews();
		bindListeners();
		updateTitle();
	}

	private void findViews(){
	}

	private void bindListeners(){
	}
}
