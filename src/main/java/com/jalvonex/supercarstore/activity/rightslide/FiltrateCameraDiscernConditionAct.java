/*
 * Shows a side filter panel where the user picks a camera recognition type and a start and end
 * date, then returns them to the caller. The panel opens prefilled from the launching intent's
 * selectDiscernType, startTime and endTime extras. The type is chosen in a separate selection list
 * whose result comes back through onActivityResult, while dates come from a picker dialog shown in
 * place. Confirming returns the same three extra keys with RESULT_OK, so the caller can pass them
 * straight into the next launch.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.timepicker.DatePickerDialog;
import app.timepicker.PickerListener;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.dictionaries.CameraDiscernRecordType;

import java.util.ArrayList;

import app.util3.DateUtils;

public class FiltrateCameraDiscernConditionAct extends BaseRightSlideWindowAct
		implements View.OnClickListener {
	private Activity activity;
	private Button resetButton, confirmButton;
	private LinearLayout typeLayout;
	private TextView typeText, startTimeText, endTimeText;
	private String startTime, endTime;
	private BaseState selectedType;
	/**
	 * Tags passed to showTime so that the shared picker callback knows whether to fill the start
	 * date or the end date.
	 */
	private final int startPickCode = 1, endPickCode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base window's setup runs after the views
		// exist. findViews must run before setListener and getData, because both use the views it
		// finds.
		setContentView(R.layout.act_filtratecamerdiscerncondition);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		setListener();
		getData();
	}

	private void findViews() {
		resetButton = (Button) findViewById(R.id.b_reset);
		confirmButton = (Button) findViewById(R.id.b_confirm);
		typeLayout = (LinearLayout) findViewById(R.id.ll_type);
		typeText = (TextView) findViewById(R.id.tv_type);
		startTimeText = (TextView) findViewById(R.id.tv_starttime);
		endTimeText = (TextView) findViewById(R.id.tv_endtime);
	}

	private void getData() {
		selectedType = (BaseState) activity.getIntent().getSerializableExtra(
				"selectDiscernType");
		if (selectedType != null) {
			typeText.setText(selectedType.desc);
		}
		startTime = getIntent().getStringExtra("startTime");
		startTimeText.setText(TextUtils.isEmpty(startTime) ? "" : startTime);
		endTime = getIntent().getStringExtra("endTime");
		endTimeText.setText(TextUtils.isEmpty(endTime) ? "" : endTime);
	}

	private void setListener() {
		confirmButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
		findViewById(R.id.ll_startTime).setOnClickListener(this);
		findViewById(R.id.ll_endTime).setOnClickListener(this);
	}

	private void selectDiscernType() {
		// Builds the choice list fresh from every CameraDiscernRecordType, pairing each
		// description with its value. It also passes along the current selection and a title.
		ArrayList<BaseState> discernTypeList = new ArrayList<BaseState>();
		for (CameraDiscernRecordType discernType : CameraDiscernRecordType
				.values()) {
			discernTypeList.add(new BaseState(discernType.getDesc(),
					discernType.getValue()));
		}
		ActivityNavigator.openCommonSelectStateList(activity,
				discernTypeList, selectedType, "选择识别类型");

	}

	/**
	 * 弹出日期选择框，选择开始或结束时间
	 */
	private void showTime(final int pickCode) {
		// The picker always opens on today's date, not on the date chosen earlier.
		final String dateTime = DateUtils.todayDash();
		DatePickerDialog dialog = new DatePickerDialog(activity, dateTime);
		dialog.setCyclic(true);
		dialog.setCancelable(true);
		dialog.setOnPickListener(new PickerListener() {

			@Override
			public void onPicked(String selectedTime) {
				// The picked text is parsed with minute precision and then reformatted with
				// formatDashDate, so the stored value always follows that format.
				String date = DateUtils.formatDashDate(DateUtils.parseDateMinute(selectedTime));
				if (pickCode == startPickCode) {
					startTime = date;
					startTimeText.setText(startTime);
				} else if (pickCode == endPickCode) {
					endTime = date;
					endTimeText.setText(endTime);
				}
				dialog.dismiss();
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (data != null) {
				// Request code 167 carries the type from the selection list under
				// param_selected_state. A null selection is shown with the same 全部 label that
				// reset uses.
				if (requestCode == 167) {
					BaseState baseState = (BaseState) data
							.getSerializableExtra("param_selected_state");
					selectedType = baseState;
					if (selectedType != null) {
						typeText.setText(selectedType.desc);
					} else {
						typeText.setText("全部");
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_reset:
			// Reset clears the type to null and both times to empty strings but keeps the panel
			// open. Nothing is returned until confirm.
			selectedType = null;
			startTime = "";
			endTime = "";
			typeText.setText("全部");
			startTimeText.setText("");
			endTimeText.setText("");
			break;
		case R.id.b_confirm:
			// If the start falls after the end, a message is shown and break keeps the panel open
			// without setting a result.
			if (DateUtils.isDateAfterWithTime(startTime, endTime)) {
				showConfirmDialogIfAlive("结束时间不能早于开始时间");
				break;
			}
			Intent intent = new Intent();
			// A null type is still put as an extra, so the caller reads it back as no selected
			// type.
			intent.putExtra("selectDiscernType", selectedType);
			intent.putExtra("startTime", startTime);
			intent.putExtra("endTime", endTime);
			activity.setResult(RESULT_OK, intent);
			activity.finish();
			break;
		case R.id.ll_type:
			selectDiscernType();
			break;
		case R.id.ll_startTime:
			showTime(startPickCode);
			break;
		case R.id.ll_endTime:
			showTime(endPickCode);
			break;
		default:
			break;
		}
	}

	@Override
	public float getWidthRatio() {
		// Width ratio handed to the base slide window.
		return 0.8F;
	}

}
