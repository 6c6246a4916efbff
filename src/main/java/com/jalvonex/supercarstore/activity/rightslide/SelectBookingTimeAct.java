/*
 * Loads bookable time slots and lets the user pick one, returning it to the caller. The request
 * comes from the intent extra "BookingTimeRequest" and goes to BookingTimeTask, whose listener
 * switches the loading, empty and grid views and hands a non-empty list to showBookingTimes. Grid
 * rows and the two buttons share selectedTime: a tap on a row sets it, clear resets it, and
 * confirm returns it as the "SelectTime" extra with RESULT_OK.
 */
package com.jalvonex.supercarstore.activity.rightslide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BookingTimeItem;
import com.jalvonex.supercarstore.model.BookingTimeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.ArrayList;
import java.util.List;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;

import org.android.tools.Toast.ToastUtils;

import app.task2.BookingTimeTask;

import app.util3.DateUtils;

public class SelectBookingTimeAct extends BaseRightSlideWindowAct implements View.OnClickListener {
	public static final String TAG = SelectBookingTimeAct.class.getSimpleName();
	private Activity activity;
	private TextView hintView;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private GridView timeGrid;
	private Button clearButton;
	private Button confirmButton;

	private ViewHolderAdapter<BookingTimeItem> adapter;
	
	/**
	 * Formatted hour-minute text of the chosen slot, not the item itself; null means nothing is
	 * picked. Rows are matched by comparing their own formatted text, so two slots that format to
	 * the same text would both look selected.
	 */
	private String selectedTime;

	private void findViews() {
		hintView = (TextView) findViewById(R.id.txt_hint);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		
		timeGrid = (GridView) findViewById(R.id.gv_time);
		
		clearButton = (Button) findViewById(R.id.btn_clear);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
	}

	private void bindListeners() {
		clearButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_booking_time);
		super.onCreate(savedInstanceState);
		activity = this;
		findViews();
		bindListeners();
		init();
	}
	
	private void loadBookingTimes() {
		BookingTimeRequest request = (BookingTimeRequest) activity.getIntent().getSerializableExtra("BookingTimeRequest");
		// onPreExecute shows only the loading layout, so the grid stays hidden until a non-empty
		// list arrives.
		BookingTimeTask task = new BookingTimeTask(activity, new TaskListener<ResponseResult<ArrayList<BookingTimeItem>>>() {

			@Override
			public void onPreExecute() {
				loadingLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				timeGrid.setVisibility(View.GONE);
			}

			@Override
			public void onPostExecute(ResponseResult<ArrayList<BookingTimeItem>> result) {
				loadingLayout.setVisibility(View.GONE);
				boolean isSuccess = false;
				// The error text starts as the generic service_error string and is replaced by
				// result.msg whenever a result exists, so a null result toasts the generic text.
				String errorInfo = activity.getString(R.string.service_error);
				if (result != null) {
					errorInfo = result.msg;
					if (result.success) {
						isSuccess = true;
						List<BookingTimeItem> times = result.resultObject;
						if (times != null && times.size() > 0) {
							timeGrid.setVisibility(View.VISIBLE);
							showBookingTimes(times);
						} else {
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				if (!isSuccess) {
					emptyLayout.setVisibility(View.VISIBLE);
					ToastUtils.showSampleToast(activity, errorInfo);
				}
			}

			@Override
			public void onProgressUpdate(String... values) {
			}
		});
		task.setRequest(request);
		task.execute();
	}

	public void showBookingTimes(List<BookingTimeItem> times) {
		// A new adapter is built over the whole list on each call, and it reads selectedTime each
		// time a row is bound.
		adapter = new ViewHolderAdapter<BookingTimeItem>(activity, times, R.layout.listview_items_booking_time) {
			@Override
			public void convert(ViewHolder helper, final BookingTimeItem item, int position) {
				final TextView timeView = (TextView) helper.findView(R.id.txt_time);
				final String timeText = DateUtils.formatHourMinuteFromDateTime(item.bookingTime);
				timeView.setText(timeText);
				// Unbookable slots get disabled and get no click listener in this branch; being
				// disabled stops clicks even when a recycled view still holds an older listener.
				if(item.canBooking) {
					if(selectedTime != null && selectedTime.equals(timeText)) {
						timeView.setTextColor(Color.parseColor("#147DFA"));
						timeView.setBackgroundColor(Color.parseColor("#E7F2FE"));
					} else {
						timeView.setTextColor(Color.parseColor("#32393f"));
						timeView.setBackgroundColor(Color.parseColor("#F3F3F3"));
					}
					timeView.setEnabled(true);
					timeView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tapped row is restyled at once, then notifyDataSetChanged
							// rebinds every row so the previously selected row goes back to the
							// normal style.
							timeView.setTextColor(Color.parseColor("#147DFA"));
							timeView.setBackgroundColor(Color.parseColor("#E7F2FE"));
							selectedTime = timeText;
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					timeView.setTextColor(Color.parseColor("#BEC3C8"));
					timeView.setBackgroundColor(Color.parseColor("#F3F3F3"));
					timeView.setEnabled(false);
				}
			}
		};
		timeGrid.setAdapter(adapter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void init() {
		loadBookingTimes();
	}

	public void submitSelection() {
		// With nothing picked, the user gets a toast and the window stays open.
		if(selectedTime == null) {
			ToastUtils.showSampleToast(activity, "请选择预约时间");
			return;
		}
		Intent data = new Intent();
		data.putExtra("SelectTime", selectedTime);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear:
			// The adapter is null when no list was ever shown (failed or empty load), hence the
			// check before redrawing.
			selectedTime = null;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_confirm:
			submitSelection();
			break;
		default:
			break;
		}
	}

	@Override
	public float getWidthRatio() {
		return 0.7f;
	}
}
