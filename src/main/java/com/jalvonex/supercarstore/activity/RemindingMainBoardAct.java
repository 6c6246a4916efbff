/*
 * Runs the main reminder board, a calendar fragment with a filter footer and two icon buttons in
 * the title bar. initView starts the filter task and builds the controls. The task fills the
 * reminding-type and client-level lists and picks the "-3" entries as the defaults. Choosing a
 * filter in the popup stores the chosen states on the fragment and reloads it. The "more" menu
 * opens the booked list, the closed list or, with permission "68", the settings page. The board
 * reloads on a "reminding_refresh_data" bus event and on window focus while the fragment reports
 * no data.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RemindingCalendarFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.RemindingTypesAndClientLevelsResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import popup.FilterPopup;

import java.util.ArrayList;

import permission.LocalStore;

import app.task2.RemindingTypesAndClientLevelsTask;

public class RemindingMainBoardAct extends TitleWithLeftIconFragAct{
	private String pageTitle="智能提醒";
	private Activity activity;
	private RemindingCalendarFragment mainFragment=new RemindingCalendarFragment();

	/**
	 * Filled once by applyFilterData from the task result and passed to FilterPopup as its
	 * choices.
	 */
	private ArrayList<State> remindingTypes=new ArrayList<State>();
	private ArrayList<State> clientLevels=new ArrayList<State>();
	/**
	 * Current filter choices, first set to the "-3" entries and then replaced by each popup
	 * selection; either may be null.
	 */
	private State selectedRemindingType;
	private State selectedClientLevel;
	/**
	 * Set when the filter task returns, whether or not it succeeded. It gates the filter popup.
	 */
	private boolean dataLoaded;

	private void addMoreButton(){
		ImageButton imgButton=(ImageButton)LayoutInflater.from(this).inflate(R.layout.slot_right_icon, null);
		imgButton.setImageResource(R.drawable.tab_more);
		imgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(v);
			}
		});
		setSlotView(imgButton, 0, true);
	}

	private void addCreateButton(){
		ImageButton imgButton=(ImageButton)LayoutInflater.from(this).inflate(R.layout.slot_right_icon, null);
		imgButton.setImageResource(R.drawable.icon_plus);
		imgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openRemindingSearch(activity, "0");
			}
		});
		// Slot 1 holds the create button; slot 0 is taken by the more button.
		setSlotView(imgButton, 1, true);
	}

	/**
	 * Rebuilt on every menu open, so the "68" permission is checked each time. The codes 1, 2 and
	 * 3 must match the cases in showMoreMenu.
	 */
	private ArrayList<ActionSheetPopup.MenuItem> buildMoreMenuItems() {
		ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<ActionSheetPopup.MenuItem>();

		ActionSheetPopup.MenuItem hasRemindingsItem = new ActionSheetPopup.MenuItem();
		hasRemindingsItem.code = 1;
		hasRemindingsItem.title = "已预约提醒";
		menuItems.add(hasRemindingsItem);

		ActionSheetPopup.MenuItem hasClosedRemindingsItem = new ActionSheetPopup.MenuItem();
		hasClosedRemindingsItem.code = 2;
		hasClosedRemindingsItem.title = "已关闭提醒";
		menuItems.add(hasClosedRemindingsItem);

		// the settings entry is only offered with permission code "68"
		if(LocalStore.getAclSet().contains("68")){
			ActionSheetPopup.MenuItem remindingSettingItem = new ActionSheetPopup.MenuItem();
			remindingSettingItem.code = 3;
			remindingSettingItem.title = "提醒设置";
			menuItems.add(remindingSettingItem);
		}

		return menuItems;
	}

	/**
	 * Picks the first entry whose value is "-3" as the initial selection and then appends every
	 * entry to the matching list. If no entry has "-3", the selection stays null. Empty or null
	 * lists are skipped.
	 */
	private void applyFilterData (RemindingTypesAndClientLevelsResult rs){
		if(rs.remindingTypes!=null&&rs.remindingTypes.size()>0){
			for(State state:rs.remindingTypes){
				if("-3".equals(state.getValue())){
					selectedRemindingType=state;
					break;
				}
			}
			remindingTypes.addAll(rs.remindingTypes);
		}
		if(rs.clientLevels!=null&&rs.clientLevels.size()>0){
			for(State state:rs.clientLevels){
				if("-3".equals(state.getValue())){
					selectedClientLevel=state;
					break;
				}
			}
			clientLevels.addAll(rs.clientLevels);
		}
	}

	private void addFilterView(){
		final LinearLayout filterView=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.slot_footer_item_filter, null);
		final LinearLayout filterLayout=(LinearLayout)filterView.findViewById(R.id.LinearLayout_filter);
		final TextView filterText=(TextView)filterView.findViewById(R.id.txt_text);
		// Starts as "全部" to match the default "-3" selections.
		filterText.setText("全部");
		ImageView filterIcon=(ImageView)filterView.findViewById(R.id.ImageView_filter);
		filterIcon.setVisibility(View.VISIBLE);

		filterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the task returns are ignored. After a failed load the popup still
				// opens, with whatever the lists hold.
				if (dataLoaded){
					FilterPopup.show(activity, filterView, selectedRemindingType, selectedClientLevel, new FilterPopup.FilterSelectListener() {
						@Override
						public void onFilterSelected(State remindingType, State clientLevel) {
							selectedRemindingType=remindingType;
							selectedClientLevel=clientLevel;
							// "-3" is the "all" option
							if (remindingType!=null&&remindingType.getValue().equals("-3")&&clientLevel!=null&&clientLevel.getValue().equals("-3")){
								filterText.setText("全部");
							}else if(remindingType!=null&&clientLevel!=null){
								if(remindingType.getValue().equals("-3")){
									filterText.setText(clientLevel.getDesc());
								}else if (clientLevel.getValue().equals("-3")){
									filterText.setText(remindingType.getDesc());
								}else{
									filterText.setText(remindingType.getDesc()+"，"+clientLevel.getDesc());
								}
							} else if (remindingType!=null&&clientLevel==null){
								filterText.setText(remindingType.getDesc());
							}else if (remindingType==null&&clientLevel!=null){
								filterText.setText(clientLevel.getDesc());
							}
							// The filter fields are set before init so that the reload uses the
							// new selection.
							mainFragment.remindingState=remindingType;
							mainFragment.clientLevelState=clientLevel;
							mainFragment.init();
						}
					}, remindingTypes, clientLevels);
				}
			}
		});
		setFooterView(filterView);
		setFooterVisible(true);
	}

	private void loadFilterData() {
		RemindingTypesAndClientLevelsTask task=new RemindingTypesAndClientLevelsTask(activity, new TaskListener<ResponseResult<RemindingTypesAndClientLevelsResult>>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onProgressUpdate(String... values) {
			}

			@Override
			public void onPostExecute(ResponseResult<RemindingTypesAndClientLevelsResult> rs) {
				activity.getString(R.string.netException);
				// Set before the success check, so a failed or empty response still enables the
				// filter popup.
				dataLoaded=true;
				if (rs!=null&&rs.success){
					RemindingTypesAndClientLevelsResult result=rs.resultObject;
					if(result!=null){
						applyFilterData(result);
					}
				}
			}
		});
		task.execute();
	}

	private void showMoreMenu(View anchor) {
		ActionSheetPopup.show(activity, anchor, buildMoreMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(ActionSheetPopup.MenuItem item) {
				switch (item.code) {
					case 1:
						ActivityNavigator.openRemindingBookingList(activity);
						break;
					case 2:
						ActivityNavigator.openRemindingClosedList(activity);
						break;
					case 3:
						ActivityNavigator.openRemindingSetting(activity);
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * The load is asynchronous, so the footer and buttons appear before the filter data arrives.
	 * loadFilterData uses the activity field, which initView sets before calling this method.
	 */
	private void updateTitle() {
		updateRightIcon("REMINDING");
		loadFilterData();
		addFilterView();
		addCreateButton();
		addMoreButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return mainFragment;
	}

	@Override
	protected String getPageTitle() {
		return pageTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		if(msg == null)
			return;

		String action = msg.getAction();
		if("reminding_refresh_data".equals(action)){
			mainFragment.init();
		}
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Each time the window gains focus, init runs again until the fragment reports its data as
		// loaded.
		if(hasFocus&&mainFragment.isDataLoaded()==false){
			mainFragment.init();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		activity=this;
		updateTitle();
	}
}
