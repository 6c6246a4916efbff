/*
 * Shows a two-entry menu whose buttons open the attendance location setting and the attendance
 * work time list. The inflated root view is kept in a field and returned again on later
 * onCreateView calls. onActivityCreated then finds the buttons and sets listeners on that same
 * view.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;

public class MenuFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private Activity activity;
	private LinearLayout firstButton;
	private LinearLayout secondButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once here and used by ActivityNavigator calls in onClick.
		activity = getActivity();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 复用已创建的rootView，先从原父布局中移除
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}
		rootView = inflater.inflate(R.layout.attendance_menu, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs on every onActivityCreated, so lookups and listeners are redone on the reused root.
		setupViews();

	}

	private void setupViews() {
		findViews();
		setListener();
		init();
	}

	private void findViews() {
		firstButton = (LinearLayout) rootView.findViewById(R.id.ll_first);
		secondButton = (LinearLayout) rootView.findViewById(R.id.ll_second);
	}

	private void setListener() {
		firstButton.setOnClickListener(this);
		secondButton.setOnClickListener(this);
	}

	private void init() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_first:
			ActivityNavigator.openAttendanceLocationSetting(activity);
			break;
		case R.id.ll_second:
			ActivityNavigator.openAttendanceWorkTimeList(activity);
			break;
		default:
			break;
		}
	}
}
