/*
 * Lists reminders through a RemindingListFragment under a title bar that carries a filter label
 * and a search button. initView() starts a task that loads the reminding types and client levels.
 * On success these fill two lists, and the entries whose value is "-3" become the starting
 * selection. Taps on the filter label are ignored until that task has answered, whether or not it
 * succeeded. A choice in the FilterPopup updates the label, writes both selections into the
 * fragment's fields and calls fragment.init(); the search button opens the search screen with
 * state "2".
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RemindingListFragment;
import com.jalvonex.supercarstore.model.RemindingTypesAndClientLevelsResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import popup.FilterPopup;

import java.util.ArrayList;

import app.task2.RemindingTypesAndClientLevelsTask;

public class RemindingBookingListAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private String title = "已预约提醒";
	private RemindingListFragment fragment = new RemindingListFragment();
	/**
	 * Empty until the load task succeeds; it is passed to the popup as the choices.
	 */
	private ArrayList<State> remindingTypes = new ArrayList<State>();
	private ArrayList<State> clientLevels = new ArrayList<State>();
	/**
	 * Null until an entry valued "-3" is found, then whatever the popup last returned; the popup
	 * opens on it.
	 */
	private State selectedType;
	private State selectedLevel;
	/**
	 * Set when the load task answers, even if its response is null or failed.
	 */
	private boolean loaded;
	@Override
	protected String getTitleText() {
		return this.title;
	}
	
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	/**
	 * 顶部右边按钮
	 */
	private void addTopRightButton() {
		ImageButton button = (ImageButton) LayoutInflater.from(this).inflate(R.layout.button_top_icon, null);
		button.setImageResource(R.drawable.icon_com_magnifierglass);
	    button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen receives "2" as its state.
				ActivityNavigator.openRemindingSearch(activity, "2");
			}
		});
	    this.setSlotView(button, 1, true);
	}
	private void loadTypesAndLevels() {
        RemindingTypesAndClientLevelsTask task = new RemindingTypesAndClientLevelsTask(
                activity,
                new TaskListener<ResponseResult<RemindingTypesAndClientLevelsResult>>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(String... progress) {

                    }

                    @Override
                    public void onPostExecute(
                            ResponseResult<RemindingTypesAndClientLevelsResult> responseResult) {
                        activity.getString(R.string.default_message);
                        // loaded is set before success is checked, so after a failed load the
                        // popup opens with empty lists.
                        loaded = true;
                        if (responseResult != null) {
                            if (responseResult.success) {
                                RemindingTypesAndClientLevelsResult result = responseResult.resultObject;
                                if (result != null) {
                                    fillTypesAndLevels(result);
                                }

                            }

                        }
                    }
                });
        task.execute();
    }

	private void fillTypesAndLevels(RemindingTypesAndClientLevelsResult result) {
		if (result.remindingTypes != null && result.remindingTypes.size() > 0) {
			for (State state : result.remindingTypes) {
				// The first entry valued "-3" becomes the starting selection; if there is none,
				// selectedType stays null.
				if ("-3".equals(state.getValue())) {
					selectedType = state;
					break;
				}
			}
			// All entries are appended, including the preselected one, so the popup can show it
			// among the choices.
			remindingTypes.addAll(result.remindingTypes);
		}
		if (result.clientLevels != null && result.clientLevels.size() > 0) {
			for (State state : result.clientLevels) {
				if ("-3".equals(state.getValue())) {
					selectedLevel = state;
					break;
				}
			}
			clientLevels.addAll(result.clientLevels);
		}
	}
	
	private void addFilterView(){
		final LinearLayout filterView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.button_top_filter, null);
		LinearLayout layout = (LinearLayout) filterView.findViewById(R.id.layout_icon_filter);
		final TextView textView = (TextView) filterView.findViewById(R.id.textview);
		textView.setText("全部");
		ImageView imageView = (ImageView) filterView.findViewById(R.id.imageview);
		imageView.setVisibility(View.VISIBLE);
	    layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the load task has answered do nothing, so the popup does not open
				// before the lists are set.
				if (!loaded) {
					return;
				}
				FilterPopup.show(activity,filterView,selectedType, selectedLevel,
						new FilterPopup.FilterSelectListener() {

							@Override
							public void onFilterSelected(State type, State level) {
								selectedType = type;
								selectedLevel = level;
								// Label rules: both "-3" gives the fixed text; one "-3" shows the
								// other's description; neither gives both descriptions joined by a
								// full-width comma, so type A and level B show "A，B"; one null
								// shows the other; both null leave the label as it was.
								if (selectedType != null
										&& selectedType.getValue().equals("-3")
										&& selectedLevel != null
										&& selectedLevel.getValue()
												.equals("-3")) {
									textView.setText("全部");
								} else if (selectedType != null && selectedLevel != null) {
									if (selectedType.getValue().equals("-3")) {
										textView.setText(selectedLevel.getDesc());
									}else if (selectedLevel.getValue().equals("-3")) {
										textView.setText(selectedType.getDesc());
									}else {
										textView.setText(selectedType.getDesc()+"，"+selectedLevel.getDesc());
									}
								} else if (selectedType != null && selectedLevel == null) {
									textView.setText(selectedType.getDesc());
								} else if (selectedType == null && selectedLevel != null) {
									textView.setText(selectedLevel.getDesc());
								}
								// Both selections are stored on the fragment before init(), so
								// init() sees the new filter.
								fragment.remindingType = selectedType;
								fragment.clientLevel = selectedLevel;
								fragment.init();
							}
						}, remindingTypes, clientLevels);
			}
		});
	 this.setTitleView(filterView);
	 this.setTitleViewVisible(true);
	}
	private void updateTitle(){
		// The load task starts before the filter view exists; the loaded flag guards the filter
		// until the task returns.
		this.loadTypesAndLevels();
		this.addFilterView();
		this.addTopRightButton();
	}
	@Override
	protected void initView() {
		super.initView();
		this.activity = this;
		this.updateTitle();
	}
}
