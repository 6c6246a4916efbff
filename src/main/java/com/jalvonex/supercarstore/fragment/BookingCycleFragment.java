/*
 * Lets the user choose which weekdays make up a booking cycle, stored as numbers 1 to 7 that the
 * rows label Monday to Sunday. init reads a BookingSetting from the host activity's intent, then
 * the list shows all seven days. Tapping a row adds or removes its day in selectedDays and redraws
 * the list. saveBookingSetting sorts that list and sets it as the activity result under the same
 * extra key. It does not finish the activity, so the caller must call it before finishing.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BookingSetting;

import java.util.ArrayList;
import java.util.Collections;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

/**
 * 预约周期选择。
 * 
 */
@SuppressLint("UseSparseArrays") 
public class BookingCycleFragment extends BaseProgressFragment implements View.OnClickListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = BookingCycleFragment.class.getSimpleName();
	private Activity activity;
	
    private ListView listView;
	private ViewHolderAdapter<Integer> adapter;
	/**
	 * Shared between the row click handlers and saveBookingSetting. After loadBookingCycle it can
	 * be the same list object that came in the intent's setting, so edits change that object.
	 */
	private ArrayList<Integer> selectedDays = new ArrayList<Integer>();
	
	
	private void setListener(){
	}
	
	private void bindViews(View parent){
		listView = (ListView) parent.findViewById(R.id.listview);
	}
	
	/**
	 * The day values 1 to 7 match the labels chosen in convert, where 1 is Monday and 7 is Sunday.
	 */
	private ArrayList<Integer> createWeekdayList(){
		ArrayList<Integer> temp = new ArrayList<Integer>();
		temp.add(1);
		temp.add(2);
		temp.add(3);
		temp.add(4);
		temp.add(5);
		temp.add(6);
		temp.add(7);
		return temp;
	}
	
	private void loadBookingCycle(){
		// With no setting, or a setting whose cycle is null, the selection stays the empty list,
		// so no day starts selected.
		BookingSetting setting = (BookingSetting) activity.getIntent().getSerializableExtra("BookingSetting");
		if(setting != null && setting.bookingCycle != null){
			selectedDays = setting.bookingCycle;
		}
	}
	
	public void setupAdapter() {
		// Must run after loadBookingCycle, since convert reads selectedDays to pick each icon.
		adapter = new ViewHolderAdapter<Integer>(activity,createWeekdayList(),R.layout.item_weekday) {
			@Override
			public void convert(ViewHolder holder, final Integer day, int position) {
				LinearLayout rootView = (LinearLayout) holder.findView(R.id.layout_content);
				TextView weekdayText = (TextView) holder.findView(R.id.tv_weekday);
				ImageView statusIcon = (ImageView) holder.findView(R.id.iv_status);
				
				// A value outside 1 to 7 gets an empty label; createWeekdayList never produces
				// one.
				if(1 == day){
					weekdayText.setText("每周一");
				}else if(2 == day){
					weekdayText.setText("每周二");
				}else if(3 == day){
					weekdayText.setText("每周三");
				}else if(4 == day){
					weekdayText.setText("每周四");
				}else if(5 == day){
					weekdayText.setText("每周五");
				}else if(6 == day){
					weekdayText.setText("每周六");
				}else if(7 == day){
					weekdayText.setText("每周日");
				}else{
					weekdayText.setText("");
				}
				
				// contains and remove compare Integer values with equals, so a loaded list's days
				// match the list rows.
				if(selectedDays.contains(day)){
					statusIcon.setImageResource(R.drawable.select_orange);
				}else{
					statusIcon.setImageResource(R.drawable.unselect_blue);
				}
				
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(selectedDays.contains(day)){
							// day is an Integer, so this calls remove(Object) and drops the value,
							// not the element at that index.
							selectedDays.remove(day);
						}else{
							selectedDays.add(day);
						}
						// Redrawing every row updates the tapped row's icon.
						adapter.notifyDataSetChanged();
					}
				});
			}
			
		};
		listView.setAdapter(adapter);
	}
	
	
	public void init(){
		loadBookingCycle();
		setupAdapter();
	}
	

	@Override
	protected int getContentView() {
		return R.layout.fragment_booking_cycle;
	}

	@Override
	protected void initView(View parent) {
		activity = getActivity();
		
		bindViews(parent);
		setListener();
		init();
	}


	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	public void saveBookingSetting(){
		// Sorting puts the days in ascending order, so the result is the same whatever order they
		// were tapped in.
		Collections.sort(selectedDays);
		BookingSetting setting = new BookingSetting();
		setting.bookingCycle = selectedDays;
		Intent intent = new Intent();
		intent.putExtra("BookingSetting", setting);
		// Only sets the result; the host activity decides when to finish.
		activity.setResult(Activity.RESULT_OK, intent);
	}
	
}
