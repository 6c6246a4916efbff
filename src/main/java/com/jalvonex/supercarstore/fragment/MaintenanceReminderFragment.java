/*
 * Loads reminder settings through an async task, keeps them in a SparseArray keyed by the integer
 * form of each setting's type code, and draws one row per setting into a container. initView
 * captures the activity, binds views, makes the error view a retry button and starts the load.
 * When the load succeeds, the array is refilled and rebuildSettingViews inflates each row through
 * addSettingItem. Tapping a row either opens a time-setting screen with a mode number, or flips
 * the on/off state through toggleSetting, which updates the stored setting and sends it with
 * saveSetting.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.RemindingSetting;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import app.reminder.PeriodUnit;
import app.reminder.ReminderType;
import app.task2.LoadRemindingSettingsTask;
import app.task2.RemindingSettingTask;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

public class MaintenanceReminderFragment extends BaseProgressFragment{
	/**
	 * Set in initView and used for inflation, strings, tasks, toasts and navigation, so none of
	 * those paths may run before initView.
	 */
	private Activity activity;
	private static final String TAG = MaintenanceReminderFragment.class.getSimpleName();
	private LinearLayout loadingLayout;		//加载画面
	private LinearLayout errorLayout;		//错误画面
	private ScrollView contentScroll;		//内容画面
	private LinearLayout settingContainer;	//设置项
	/**
	 * OFF_VALUE and ON_VALUE are matched against stateOption.value and stored as the toggle
	 * image's tag; toggleSetting turns them into the int state with Integer.parseInt, so they must
	 * stay numeric strings.
	 */
	private static String OFF_VALUE = "0";
	private static String ON_VALUE = "1";
	/**
	 * SparseArray iterates keys in ascending order, so rows appear sorted by numeric type code,
	 * not in server order; two settings of one type leave only the later one.
	 */
	private SparseArray<RemindingSetting> settingsByType = new SparseArray<RemindingSetting>();	//类型key

	@Override
	protected int getContentView() {
		
		// bindViews looks up its ids in this layout.
		return R.layout.layout_maintenance_reminder;
	}


	/**
	 * 绑定控件
	 */
	private void bindViews(View view) {
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
		contentScroll = (ScrollView) view.findViewById(R.id.content_scroll);
		settingContainer =  (LinearLayout) view.findViewById(R.id.setting_container);
	}

	/**
	 * 重新添加设置项
	 */
	private void rebuildSettingViews(){
		// Clearing first lets a rebuild replace the rows instead of adding a second copy of them.
		settingContainer.removeAllViewsInLayout();
		for(int i=0;i<settingsByType.size();i++){
			addSettingItem(settingsByType.valueAt(i));
		}
	}
	
	/**
	 * 设置项
	 * @param setting
	 */
	private void addSettingItem(final RemindingSetting setting){
		
		// With a null parent the row's root layout_ attributes are not applied, and addView later
		// gives it the container's default params.
		View settingView = LayoutInflater.from(activity).inflate(R.layout.layout_maintenance_reminder_item, null);
		settingView.setTag(setting);
		TextView textSpecialNumber = (TextView)settingView.findViewById(R.id.text_special_number);
		LinearLayout setLayout = (LinearLayout)settingView.findViewById(R.id.sets_tag);
		LinearLayout toggleRow =(LinearLayout)settingView.findViewById(R.id.lay_toggle);
		TextView textRemindTitle = (TextView)settingView.findViewById(R.id.text_remind_title);
		final ImageView imageToggle = (ImageView)settingView.findViewById(R.id.image_toggle);
		final LinearLayout endLayout = (LinearLayout)settingView.findViewById(R.id.end_layout);
		TextView textAfterMaintenance = (TextView)settingView.findViewById(R.id.text_aftermaintenance);
		final LinearLayout remindLayout = (LinearLayout)settingView.findViewById(R.id.remind_layout);
		final TextView textBeforeMaintenance = (TextView)settingView.findViewById(R.id.text_beforemaintenance);
		final LinearLayout wxRemindLayout = (LinearLayout)settingView.findViewById(R.id.wx_remind_layout);
		final TextView textBeforeMaintenance2 = (TextView)settingView.findViewById(R.id.text_beforemaintenance2);
		final TextView textWxRemind = (TextView)settingView.findViewById(R.id.text_wx_remind);
		// The type is matched by comparing each ReminderType code string with typeOption.value; a
		// value that matches none of the six branches keeps the texts and visibility of the
		// inflated layout.
		if(ReminderType.BAO_YANG_DAO_QI.code.equals(setting.typeOption.value)){
			textSpecialNumber.setText(ReminderType.BAO_YANG_DAO_QI.description);
			textRemindTitle.setText(ReminderType.BAO_YANG_DAO_QI.title);
			// The end period appears only for this type and JIAN_CHE_WEN_TI, each with its own
			// prefix.
			textAfterMaintenance.setText("保养后" + formatPeriod(setting.endPeriod, setting.endPeriodUnit));
			// A period of -1 means no reminder and shows "不提醒"; otherwise the prefix is joined to
			// formatPeriod, e.g. 3 with the month unit gives "到期前3个" plus the month label.
			if(setting.remindPeriod==-1){
				textBeforeMaintenance.setText("不提醒");
			}
			else{
				textBeforeMaintenance.setText("到期前" + formatPeriod(setting.remindPeriod, setting.remindPeriodUnit));
			}
			if(setting.wxPeriod==-1){
				textWxRemind.setText("不提醒");
			}
			else{
				textWxRemind.setText("到期前" + formatPeriod(setting.wxPeriod, setting.wxPeriodUnit));
			}
			// The tag records the shown state so toggleSetting can read it from the view later;
			// "on" shows the end, app-reminder and wx rows, and anything else hides all three.
			if(ON_VALUE.equals(setting.stateOption.value)){
				imageToggle.setImageResource(R.drawable.icon_toggle_on);
				imageToggle.setTag(ON_VALUE);
				endLayout.setVisibility(View.VISIBLE);
				remindLayout.setVisibility(View.VISIBLE);
				wxRemindLayout.setVisibility(View.VISIBLE);
			}
			else{
				imageToggle.setImageResource(R.drawable.icon_toggle_off);
				imageToggle.setTag(OFF_VALUE);
				endLayout.setVisibility(View.GONE);
				remindLayout.setVisibility(View.GONE);
				wxRemindLayout.setVisibility(View.GONE);
				
			}
		}
		else if(ReminderType.BAO_XIAN_DAO_QI.code.equals(setting.typeOption.value)){
			// This type and NIAN_SHEN_DAO_QI never show the end row, even when on.
			textSpecialNumber.setText(ReminderType.BAO_XIAN_DAO_QI.description);
			textRemindTitle.setText(ReminderType.BAO_XIAN_DAO_QI.title);
			if(setting.remindPeriod==-1){
				textBeforeMaintenance.setText("不提醒");
			}
			else{
				textBeforeMaintenance.setText("到期前" + formatPeriod(setting.remindPeriod, setting.remindPeriodUnit));
			}
			if(setting.wxPeriod==-1){
				textWxRemind.setText("不提醒");
			}
			else{
				textWxRemind.setText("到期前" + formatPeriod(setting.wxPeriod, setting.wxPeriodUnit));
			}
			if(ON_VALUE.equals(setting.stateOption.value)){
				imageToggle.setImageResource(R.drawable.icon_toggle_on);
				imageToggle.setTag(ON_VALUE);
				endLayout.setVisibility(View.GONE);
				remindLayout.setVisibility(View.VISIBLE);
				wxRemindLayout.setVisibility(View.VISIBLE);
			}
			else{
				imageToggle.setImageResource(R.drawable.icon_toggle_off);
				imageToggle.setTag(OFF_VALUE);
				endLayout.setVisibility(View.GONE);
				remindLayout.setVisibility(View.GONE);
				wxRemindLayout.setVisibility(View.GONE);
				
			}
		}
		else if(ReminderType.NIAN_SHEN_DAO_QI.code.equals(setting.typeOption.value)){
			textSpecialNumber.setText(ReminderType.NIAN_SHEN_DAO_QI.description);
			textRemindTitle.setText(ReminderType.NIAN_SHEN_DAO_QI.title);
			if(setting.remindPeriod==-1){
				textBeforeMaintenance.setText("不提醒");
			}
			else{
				textBeforeMaintenance.setText("到期前" + formatPeriod(setting.remindPeriod, setting.remindPeriodUnit));
			}
			if(setting.wxPeriod==-1){
				textWxRemind.setText("不提醒");
			}
			else{
				textWxRemind.setText("到期前" + formatPeriod(setting.wxPeriod, setting.wxPeriodUnit));
			}
			if(ON_VALUE.equals(setting.stateOption.value)){
				imageToggle.setImageResource(R.drawable.icon_toggle_on);
				imageToggle.setTag(ON_VALUE);
				endLayout.setVisibility(View.GONE);
				remindLayout.setVisibility(View.VISIBLE);
				wxRemindLayout.setVisibility(View.VISIBLE);
			}
			else{
				imageToggle.setImageResource(R.drawable.icon_toggle_off);
				imageToggle.setTag(OFF_VALUE);
				endLayout.setVisibility(View.GONE);
				remindLayout.setVisibility(View.GONE);
				wxRemindLayout.setVisibility(View.GONE);
				
			}
		}
		else if(ReminderType.JIAN_CHE_WEN_TI.code.equals(setting.typeOption.value)){
			textSpecialNumber.setText(ReminderType.JIAN_CHE_WEN_TI.description);
			textRemindTitle.setText(ReminderType.JIAN_CHE_WEN_TI.title);
			textAfterMaintenance.setText("离店后" + formatPeriod(setting.endPeriod, setting.endPeriodUnit));
			if(setting.remindPeriod==-1){
				textBeforeMaintenance.setText("不提醒");
			}
			else{
				textBeforeMaintenance.setText("到期前" + formatPeriod(setting.remindPeriod, setting.remindPeriodUnit));
			}
			if(setting.wxPeriod==-1){
				textWxRemind.setText("不提醒");
			}
			else{
				textWxRemind.setText("到期前" + formatPeriod(setting.wxPeriod, setting.wxPeriodUnit));
			}
			if(ON_VALUE.equals(setting.stateOption.value)){
				imageToggle.setImageResource(R.drawable.icon_toggle_on);
				imageToggle.setTag(ON_VALUE);
				endLayout.setVisibility(View.VISIBLE);
				remindLayout.setVisibility(View.VISIBLE);
				wxRemindLayout.setVisibility(View.VISIBLE);
			}
			else{
				imageToggle.setImageResource(R.drawable.icon_toggle_off);
				imageToggle.setTag(OFF_VALUE);
				endLayout.setVisibility(View.GONE);
				remindLayout.setVisibility(View.GONE);
				wxRemindLayout.setVisibility(View.GONE);
				
			}
		}
		else if(ReminderType.HUI_FANG_TI_XING.code.equals(setting.typeOption.value)){
			// Only the first reminder row is used here, with the "离店后" prefix and no -1 check on
			// wxPeriod.
			textSpecialNumber.setText(ReminderType.HUI_FANG_TI_XING.description);
			textRemindTitle.setText(ReminderType.HUI_FANG_TI_XING.title);
			if(setting.remindPeriod==-1){
				textBeforeMaintenance.setText("不提醒");
			}
			else{
				textBeforeMaintenance.setText("离店后" + formatPeriod(setting.remindPeriod, setting.remindPeriodUnit));
			}
			if(ON_VALUE.equals(setting.stateOption.value)){
				imageToggle.setImageResource(R.drawable.icon_toggle_on);
				imageToggle.setTag(ON_VALUE);
				endLayout.setVisibility(View.GONE);
				remindLayout.setVisibility(View.VISIBLE);
				wxRemindLayout.setVisibility(View.GONE);
			}
			else{
				imageToggle.setImageResource(R.drawable.icon_toggle_off);
				imageToggle.setTag(OFF_VALUE);
				endLayout.setVisibility(View.GONE);
				remindLayout.setVisibility(View.GONE);
				wxRemindLayout.setVisibility(View.GONE);
				
			}
		}
		else if(ReminderType.QI_TA.code.equals(setting.typeOption.value)){
			// This type has no toggle image and always shows the wx row, with "提醒" instead of a
			// period.
			textSpecialNumber.setText(ReminderType.QI_TA.description);
			textRemindTitle.setText(ReminderType.QI_TA.title);
			if(setting.wxPeriod==-1){
				textWxRemind.setText("不提醒");
			}
			else{
				textWxRemind.setText("提醒");
			}
			imageToggle.setVisibility(View.GONE);
			endLayout.setVisibility(View.GONE);
			remindLayout.setVisibility(View.GONE);
			wxRemindLayout.setVisibility(View.VISIBLE);
		}
		// Only QI_TA rows get a disabled toggle row with no listener; every other row, including
		// one of unmatched type, flips through toggleSetting.
		if(!ReminderType.QI_TA.code.equals(setting.typeOption.value)){
			toggleRow.setEnabled(true);
			toggleRow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleSetting(setting,imageToggle,remindLayout,wxRemindLayout,endLayout);
				}
			});
		}
		else{
			toggleRow.setEnabled(false);
			toggleRow.setOnClickListener(null);
		}
		// Each sub-row opens the time setting screen with its own mode: 3 for the end period, 1
		// for the reminder, 2 for wx; a row hidden with GONE cannot receive these clicks.
		endLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openRemindingTimeSetting(activity, setting, 3);
				
			}
		});
		remindLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openRemindingTimeSetting(activity, setting, 1);
				
			}
		});
		wxRemindLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openRemindingTimeSetting(activity, setting, 2);
				
			}
		});
		// The row is appended only after all its text, visibility and listeners are set.
		settingContainer.addView(settingView);
	}
	
	/**
	 * 根据单位和时间得到提醒时间描述信息
	 * @param value
	 * @param unit
	 * @return
	 */
	private String formatPeriod(int value, int unit){
		// Starting with the day label means a unit code matching none of the three displays as
		// days.
		String unitStr = PeriodUnit.DAY.label;
		if(PeriodUnit.DAY.code == unit){
			unitStr = PeriodUnit.DAY.label;
		}
		else if(PeriodUnit.WEEK.code == unit){
			unitStr = PeriodUnit.WEEK.label;
		}
		else if(PeriodUnit.MONTH.code == unit){
			// Months get the measure word "个" before the label, so formatPeriod(2, MONTH.code)
			// returns "2个" plus the month label, while weeks and days add the label directly.
			unitStr = "个"+PeriodUnit.MONTH.label;
		}
		
		return value+unitStr;
	}
	
	/**
	 * 加载设置
	 */
	private void loadSettings(){
		// Progress for the load is shown by swapping the loading, error and content views rather
		// than through the dialog that saveSetting uses.
		LoadRemindingSettingsTask task = new LoadRemindingSettingsTask(activity, new TaskCallback<ResponseResult<List<RemindingSetting>>>() {

			@Override
			public void onPreExecute() {
				// Clearing the rows here means an empty or failed result leaves no stale rows on
				// screen.
				settingContainer.removeAllViewsInLayout();
				contentScroll.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPostExecute(ResponseResult<List<RemindingSetting>> result) {
				dismissProgressDialog();
				boolean success = false;
				// The generic server error text is used only when no result arrives; otherwise the
				// server's msg is shown on failure.
				String message = activity.getString(R.string.server_return_error);
				if(result!=null){
					message = result.msg;
					if(result.success){
						success = true;
						contentScroll.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						// With an empty list the content view is shown with no rows, and
						// rebuildSettingViews is not called.
						if(result.resultObject!=null&&result.resultObject.size()>0){
							for(int i=0;i<result.resultObject.size();i++){
								RemindingSetting remindingSetting = result.resultObject.get(i);
								
								// The get, remove and put together replace any entry of the same
								// type; entries survive between loads, so a type missing from a
								// later response keeps its old setting. A non-numeric type value
								// makes Integer.parseInt throw.
								if (settingsByType.get(Integer.parseInt(remindingSetting.typeOption.value)) != null) {
									settingsByType.remove(Integer.parseInt(remindingSetting.typeOption.value));
									settingsByType.put(Integer.parseInt(remindingSetting.typeOption.value),
											remindingSetting);
								} else {
									settingsByType.put(Integer.parseInt(remindingSetting.typeOption.value),
											remindingSetting);
								}
							}
							rebuildSettingViews();
						}
					}
				}
				// On failure the error view is shown, and setListener makes tapping it rerun the
				// load.
				if(!success){
					ToastUtils.showSampleToast(activity,message);
					contentScroll.setVisibility(View.GONE);
					loadingLayout.setVisibility(View.GONE);
					errorLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onProgressUpdate(String... message) {}
		});
		task.execute();
	}
	
	/**
	 * 切换提醒开关状态
	 */
	private void toggleSetting(RemindingSetting setting,ImageView imageToggle,LinearLayout remindLayout,LinearLayout wxRemindLayout,LinearLayout endLayout){
		String state;
		// The current state comes from the image tag set in addSettingItem or by an earlier
		// toggle, not from the setting object.
		if(imageToggle.getTag().equals(ON_VALUE)){
			imageToggle.setImageResource(R.drawable.icon_toggle_off);
			imageToggle.setTag(OFF_VALUE);
			state = OFF_VALUE;
			remindLayout.setVisibility(View.GONE);
			wxRemindLayout.setVisibility(View.GONE);
			endLayout.setVisibility(View.GONE);
		}
		else{
			imageToggle.setImageResource(R.drawable.icon_toggle_on);
			imageToggle.setTag(ON_VALUE);
			state = ON_VALUE;
			// Turning on restores the same per-type visibility that addSettingItem applies to an
			// "on" row.
			if(ReminderType.BAO_YANG_DAO_QI.code.equals(setting.typeOption.value)){
				remindLayout.setVisibility(View.VISIBLE);
				wxRemindLayout.setVisibility(View.VISIBLE);
				endLayout.setVisibility(View.VISIBLE);
			}
			else if(ReminderType.BAO_XIAN_DAO_QI.code.equals(setting.typeOption.value)){
				remindLayout.setVisibility(View.VISIBLE);
				wxRemindLayout.setVisibility(View.VISIBLE);
				endLayout.setVisibility(View.GONE);
			}
			else if(ReminderType.NIAN_SHEN_DAO_QI.code.equals(setting.typeOption.value)){
				remindLayout.setVisibility(View.VISIBLE);
				wxRemindLayout.setVisibility(View.VISIBLE);
				endLayout.setVisibility(View.GONE);
			}
			else if(ReminderType.JIAN_CHE_WEN_TI.code.equals(setting.typeOption.value)){
				remindLayout.setVisibility(View.VISIBLE);
				wxRemindLayout.setVisibility(View.VISIBLE);
				endLayout.setVisibility(View.VISIBLE);
			}
			else if(ReminderType.HUI_FANG_TI_XING.code.equals(setting.typeOption.value)){
				remindLayout.setVisibility(View.VISIBLE);
				wxRemindLayout.setVisibility(View.GONE);
				endLayout.setVisibility(View.GONE);
			}
		}
		
		// The state is written into the map's current entry for this type; rows are built from the
		// map's values, so normally this is the same object as the row's setting.
		RemindingSetting currSetting = settingsByType.get(Integer.parseInt(setting.typeOption.value));
		// State becomes the int 0 or 1 parsed from the tag constant.
		currSetting.state = Integer.parseInt(state);
		settingsByType.put(Integer.parseInt(setting.typeOption.value), currSetting);
		// The view and stored state change before the request; a failed save only shows a toast
		// and leaves both as toggled.
		saveSetting(currSetting);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		// A tap on the error view repeats the whole load, which clears and redraws the list.
		errorLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				init();
			}
		});
	}

	/**
	 * 初始化
	 */
	public void init() {
		loadSettings();
	}


	@Override
	protected void initView(View view) {
		// activity must be set and the views bound before init, because the load's callbacks use
		// both.
		activity = getActivity();
		bindViews(view);
		setListener();
		init();
	}
	
	/**
	 * 保存提醒设置
	 * @param setting
	 */
	public void saveSetting(final RemindingSetting setting){
		// The save blocks with the progress dialog until the request finishes.
		RemindingSettingTask task = new RemindingSettingTask(activity, new TaskCallback<ResponseResult<List<RemindingSetting>>>() {

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onPostExecute(ResponseResult<List<RemindingSetting>> result) {
				dismissProgressDialog();
				boolean success = false;
				// As in the load, the generic error text is used only when the result is null; a
				// successful save changes nothing on screen and its returned list is not read.
				String message = activity.getString(R.string.server_return_error);
				if (result != null) {
					message = result.msg;
					if (result.success) {
						success = true;
					}
				}
				if (!success) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
				
			}
			
		});
		// The setting to send has to be set on the task before execute.
		task.setRequest(setting);
		task.execute();
	}

}
