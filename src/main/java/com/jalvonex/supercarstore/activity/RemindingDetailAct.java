/*
 * Shows one reminder's detail in a ReminderDetailFragment and, for users with permission code
 * "80", adds a "关闭" text button to the title bar that opens the close flow for the current
 * reminder. The page depends on EventBus messages. A "reminding_refresh_state" message supplies
 * the Reminding to act on and shows or hides the button. A "reminding_refresh_data" message asks
 * the fragment to reload. Registration on the default EventBus in onCreate is paired with
 * unregistration in onDestroy.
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
import com.jalvonex.supercarstore.fragment.ReminderDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.State;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import permission.LocalStore;

public class RemindingDetailAct extends TitleWithLeftIconFragAct{
	private Activity activity;
	private LinearLayout closeButton;
	private Reminding reminding;
	/**
	 * One instance, created with the activity, is both returned as content and reloaded by the
	 * refresh event, so reloads reach the fragment this page hands out.
	 */
	private ReminderDetailFragment detailFragment=new ReminderDetailFragment();
	boolean initialized = false;

	private void addCloseButton(){
		closeButton=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.slot_right_text, null);
		TextView textView=(TextView)closeButton.findViewById(R.id.txt_text);
		textView.setText("关闭");
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reminding stays null until a "reminding_refresh_state" event delivers one, so
				// taps before that do nothing.
				if(reminding!=null){
					ActivityNavigator.openReminderClose(activity, reminding);
				}
			}
		});
		setSlotView(closeButton, 0, true);
	}

	private void updateTitle(){
		// the close button is only offered with permission code "80"
		if(LocalStore.getAclSet().contains("80")){
			addCloseButton();
		}
	}

	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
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
		if("reminding_refresh_state".equals(action)){
			// closeButton exists only when permission "80" was present; without it the whole state
			// event is ignored, including the update of the held reminding.
			if(closeButton!=null){
				Reminding reminding=(Reminding)msg.getObject("Reminding");
				this.reminding=reminding;
				// Example: a stateOption value of "0" makes the button VISIBLE. A value of "1", a
				// missing stateOption or a null reminding makes it GONE.
				if(reminding!=null&&reminding.stateOption!=null&&"0".equals(reminding.stateOption.getValue())){
					closeButton.setVisibility(View.VISIBLE);
				}else{
					closeButton.setVisibility(View.GONE);			
				}
			}
		}else if("reminding_refresh_data".equals(action)){
			detailFragment.init();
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
		return "提醒详情";
	}

	@Override
	protected void initView() {
		super.initView();
		// The close click handler and goBack both use this field, so it is set before anything
		// else in initView.
		activity=this;
		findViews();
		bindListeners();
		updateTitle();
	}

	@Override
	protected void goBack(){
		activity.finish();
	}

	private void findViews(){
	}

	private void bindListeners(){
	}
}
