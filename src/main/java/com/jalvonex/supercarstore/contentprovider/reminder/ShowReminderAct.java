/*
 * Shows a fired reminder on screen with its content and its start-to-end time range, read from the
 * ReminderInfo intent extra. A close or back press restarts ReminderService and broadcasts the
 * cancel action that clears the reminder's notification; after 20 seconds the same broadcast is
 * sent automatically. Reminders whose isDelay is "0" offer snooze options. A snooze cancels the
 * current reminder, adds a copy due 5 to 120 minutes after its scheduled time with isDelay "1",
 * and closes the screen.
 */
package com.jalvonex.supercarstore.contentprovider.reminder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.jalvonex.supercarstore.R;

import app.util3.DateUtil;
import app.util3.DateUtils;
import app.util3.Logger;

import reminder.ReminderInfo;
import reminder.ReminderManager;

import permission.LocalStore;

public class ShowReminderAct extends Activity implements View.OnClickListener{
	
	/**
	 * Kept as the Context for service and manager calls.
	 */
	private Activity activity;
	/**
	 * Created in scheduleAutoDismiss; cancelReminderBroadcast checks it for null before removing
	 * the pending dismiss.
	 */
	private Handler handler;
	/*
	 * 该布局默认隐藏，当点击“延后”时，显示；
	 * 当点击“收起”时，隐藏该布局，显示“关闭”和”延后“
	 */
	private LinearLayout delayOptionsLayout;
	// 该布局默认显示 
	private LinearLayout normalButtonsLayout;
	
	private TextView titleView;
	private TextView timeRangeView;
	
	//关闭或者返回
	private LinearLayout backLayout;
	private LinearLayout closeLayout;
	//延后
	private LinearLayout delayLayout;
	
	//收起
	private TextView collapseView;
	//延后5分钟
	private TextView delay5;
	//延后15分钟
	private TextView delay15;
	//延后30分钟
	private TextView delay30;
	//延后60分钟
	private TextView delay60;
	//延后120分钟
	private TextView delay120;
	
	/**
	 * Read from the intent in initData and reused for the cancel broadcast and for building a
	 * snoozed copy.
	 */
	private ReminderInfo reminderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_reminder_act); 
		super.onCreate(savedInstanceState);
		activity = ShowReminderAct.this;
		bindViews();
		bindClickListeners();
		initData();
	}
	
	private void bindViews(){
		titleView = (TextView)findViewById(R.id.show_reminder_act_title);
		timeRangeView = (TextView)findViewById(R.id.show_reminder_act_time_range);
		normalButtonsLayout = (LinearLayout)findViewById(R.id.show_reminder_act_buttons_layout_normal);
		backLayout = (LinearLayout)findViewById(R.id.show_reminder_act_back);
		closeLayout = (LinearLayout)findViewById(R.id.show_reminder_act_close);
		delayLayout = (LinearLayout)findViewById(R.id.show_reminder_act_delay);
		delayOptionsLayout = (LinearLayout)findViewById(R.id.show_reminder_act_buttons_layout);
		collapseView = (TextView)findViewById(R.id.show_reminder_act_collapse);
		delay5 = (TextView)findViewById(R.id.show_reminder_act_delay_5);
		delay15 = (TextView)findViewById(R.id.show_reminder_act_delay_15);
		delay30 = (TextView)findViewById(R.id.show_reminder_act_delay_30);
		delay60 = (TextView)findViewById(R.id.show_reminder_act_delay_60);
		delay120 = (TextView)findViewById(R.id.show_reminder_act_delay_120);
	}
	
	private void bindClickListeners() {
		backLayout.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
		delayLayout.setOnClickListener(this); 
		collapseView.setOnClickListener(this); 
		delay5.setOnClickListener(this);
		delay15.setOnClickListener(this);
		delay30.setOnClickListener(this);
		delay60.setOnClickListener(this);
		delay120.setOnClickListener(this);
	}
	
	private void initData(){
		//隐藏延后选择布局
		showDelayOptions(false);
		setFinishOnTouchOutside(false);
		// fillData and the later broadcasts rely on this extra being present.
		reminderInfo = (ReminderInfo)getIntent().getSerializableExtra("ReminderInfo");
		fillData();
		scheduleAutoDismiss();	
	}
	
	private Runnable dismissRunnable = new Runnable(){

		@Override
		public void run() {
			cancelReminderBroadcast();	
		}
		
	};
	
	private void scheduleAutoDismiss() {
		handler = new Handler();
		// 20000 ms means the cancel broadcast fires after 20 seconds unless a button sent it
		// first.
		handler.postDelayed(dismissRunnable, 20000);
	}
	

	private void fillData(){
		titleView.setText(reminderInfo.getContent());
		long begin = DateUtil.parseDateTime(reminderInfo.getStartTime());
		long end = DateUtil.parseDateTime(reminderInfo.getEndTime());
		timeRangeView.setText(DateUtils.formatChineseMonthDayTime(begin)+" 至  "+DateUtils.formatChineseMonthDayTime(end));
		
		String headIcon = LocalStore.getUserInfo().headicon;
		// 0-普通提醒，1-延时提醒
		if("0".equals(reminderInfo.getIsDelay())){
			delayLayout.setVisibility(View.VISIBLE);
		}else{
			delayLayout.setVisibility(View.GONE);
		}	
	}
	
	private void showDelayOptions(boolean show){
		// 显示
		if(show){
			delayOptionsLayout.setVisibility(View.VISIBLE);
			normalButtonsLayout.setVisibility(View.GONE);	
		}else{
			normalButtonsLayout.setVisibility(View.VISIBLE);
			delayOptionsLayout.setVisibility(View.GONE);	
		}		
	}
	
	@Override
	public void onBackPressed() {
		// The superclass call finishes the activity; the service restart and the cancel broadcast
		// follow.
		super.onBackPressed();
		try {
			ReminderService.startReminderService(activity);
		} catch (Exception e) {
			Logger.debug("ShowReminderAct", "ReminderService 启动服务异常");
		}
		cancelReminderBroadcast();
	}
	
	private void cancelReminderBroadcast() {
		if(handler!=null){
			// Removing the pending dismiss keeps the broadcast from being sent a second time.
			handler.removeCallbacks(dismissRunnable);
		}
		Intent intent = new Intent("com.jalvonex.supercarstore.cancel.reminder.broadcast");
		// Limited to this app's package; ReminderBroadcastReceiver treats this action as a cancel.
		intent.setPackage(getPackageName());
		intent.putExtra("ReminderInfo", reminderInfo);
		sendBroadcast(intent);
	}
	
	/**
	 * 延后minute分钟
	 * @param minute
	 */
	private void snoozeReminder(int minute) { 
		// Clears the current notification before the copy is stored and the screen closes.
		cancelReminderBroadcast();
		ReminderInfo reminderInfo = buildSnoozedReminder(minute);
		ReminderManager.getInstance(activity).addReminder(reminderInfo);
		activity.finish();
	}
		
	private ReminderInfo buildSnoozedReminder(int minute) {
		// The base is the reminder's scheduled time, not the current clock: with 15 minutes the
		// copy is due 900,000 ms after it.
		long _now = Long.parseLong(reminderInfo.getReminderMillis());
		// minute * 60 * 1000 is int arithmetic; the largest option, 120, gives 7,200,000, which
		// fits in an int.
		long _snoozedTime = _now + minute * 60 * 1000;
		List<String> reserveJSONArray = new ArrayList<String>();
		// This single formatted time is the copy's only reminder time.
		reserveJSONArray.add(DateUtil.formatSecond(_snoozedTime));
		return new ReminderInfo(reminderInfo.getEventId(), reminderInfo.getContent(),
				reserveJSONArray, reminderInfo.getStartTime(),
				reminderInfo.getEndTime(), "1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and close behave the same.
		case R.id.show_reminder_act_back:
			onBackPressed();
			break;
		case R.id.show_reminder_act_close:
			onBackPressed();
			break;
		case R.id.show_reminder_act_delay:
			showDelayOptions(true);
			break;
		case R.id.show_reminder_act_collapse:
			showDelayOptions(false);
			break;
		case R.id.show_reminder_act_delay_5:
			snoozeReminder(5);
			break;
		case R.id.show_reminder_act_delay_15:
			snoozeReminder(15);
			break;
		case R.id.show_reminder_act_delay_30:
			snoozeReminder(30);
			break;
		case R.id.show_reminder_act_delay_60:
			snoozeReminder(60);
			break;
		case R.id.show_reminder_act_delay_120:
			snoozeReminder(120);
			break;
		}			
	}
	
}
