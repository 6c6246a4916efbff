/*
 * Hosts an AttendanceAddFrag for employee attendance and places a "考勤记录" button in title-bar slot
 * 0 that opens the attendance record page. initView runs findViews, bindListeners and updateTitle
 * in that order, because the listener and the label need the inflated views. Activity results go
 * to the fragment first and then to super, and the title-bar back simply finishes the activity.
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
import com.jalvonex.supercarstore.fragment.AttendanceAddFrag;

public class AttendanceAddAct extends TitleWithLeftIconFragAct {
	private Activity activity;
	private String title = "员工考勤";
	private AttendanceAddFrag fragment = new AttendanceAddFrag();
	protected LinearLayout contentLayout;
	protected TextView buttonText;
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

	@Override
	protected String getPageTitle() {
		return title;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fragment receives the result directly, before the activity's own super handling
		// runs.
		fragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		activity = this;
		// findViews must come first, because bindListeners and updateTitle both use the views it
		// assigns.
		findViews();
		bindListeners();
		updateTitle();
	}
	
	 /**
     * 绑定控件和数据实体
     */
    private void findViews() {
    	contentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.reception_bar_button, null);
        buttonText = (TextView) (contentLayout.findViewById(R.id.button_text));
        // The whole inflated layout is the click target set in bindListeners, not just the text.
        setSlotView(contentLayout, 0, true);
    }
    
    /**
     * 为控件绑定监听器
     */
    private void bindListeners() {
    	contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	ActivityNavigator.openAttendanceRecord(activity);
            }
        });
    }
    
	private void updateTitle() {
		buttonText.setText("考勤记录");
	}
	
	@Override
	protected boolean shouldInterceptBack() {		
		// Returns false, so this page does not ask the base class to intercept back.
		return false;
	}
	
	@Override
	protected void goBack() {
		// Ends the page directly, with no confirmation or cleanup.
		finish();
	}
}
