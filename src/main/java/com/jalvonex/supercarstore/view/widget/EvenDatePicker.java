/*
 * A date selection panel whose NumberPicker always shows a seven-day window centred on the held
 * Calendar mDate. Turning the spinner shifts mDate by the number of steps moved, rebuilds the
 * window around the new date and snaps back to the middle slot. The title shows mDate's date and
 * time. The confirm button passes mDate plus its year, zero-based Calendar month and day to the
 * DatePickerListener, and cancel calls onSelectCancel.
 */
package com.jalvonex.supercarstore.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import com.jalvonex.supercarstore.R;

import app.util3.DateUtil;

public class EvenDatePicker extends LinearLayout {

	private static final int DATE_SPINNER_MIN_VAL = 0;

	private static final int DATE_SPINNER_MAX_VAL = 6;

	private static final int DAYS_IN_ALL_WEEK = 7;

	private final NumberPicker mDateSpinner;

	private String[] mDateDisplayValues = new String[DAYS_IN_ALL_WEEK];

	/**
	 * True only while the constructor runs. It forces the setters to apply and set the title even
	 * when the value already equals mDate's.
	 */
	private boolean mInitialising;

	private DatePickerListener mListener;

	private Calendar mDate;

	private TextView titleView;

	private Button confirmBtn;
	private Button cancelBtn;
	private long getCurrentDateInTimeMillis() {
		return mDate.getTimeInMillis();
	}

	private int getCurrentDay() {
		return mDate.get(Calendar.DAY_OF_MONTH);
	}

	private int getCurrentHour() {
		return mDate.get(Calendar.HOUR_OF_DAY);
	}

	private int getCurrentMinute() {
		return mDate.get(Calendar.MINUTE);
	}

	private int getCurrentMonth() {
		return mDate.get(Calendar.MONTH);
	}

	private int getCurrentYear() {
		return mDate.get(Calendar.YEAR);
	}

	private void setCurrentDay(int day) {
		if (mInitialising || day != getCurrentDay()) {
			mDate.set(Calendar.DAY_OF_MONTH, day);
			updateDateControl();
			titleView.setText(DateUtil.formatChineseDateTime(mDate.getTimeInMillis()));
		}
	}

	private void setCurrentMonth(int month) {
		if (mInitialising || month != getCurrentMonth()) {
			mDate.set(Calendar.MONTH, month);
			updateDateControl();
			titleView.setText(DateUtil.formatChineseDateTime(mDate.getTimeInMillis()));
		}
	}

	private void setCurrentYear(int year) {
		if (mInitialising || year != getCurrentYear()) {
			mDate.set(Calendar.YEAR, year);
			updateDateControl();
			titleView.setText(DateUtil.formatChineseDateTime(mDate.getTimeInMillis()));
		}
	}

	private void updateDateControl() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDate.getTimeInMillis());
		// Starts four days before mDate (7/2+1) because the loop adds a day before each entry.
		// This gives mDate-3 through mDate+3, with mDate at index 3.
		cal.add(Calendar.DAY_OF_YEAR, -DAYS_IN_ALL_WEEK/2 - 1);
		mDateSpinner.setDisplayedValues(null);
		for (int i = 0; i < DAYS_IN_ALL_WEEK; ++i) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			mDateDisplayValues[i] = DateUtil.formatChineseDate(cal.getTimeInMillis());
		}
		mDateSpinner.setDisplayedValues(mDateDisplayValues);
		// Recentres on mDate, so the next spin can move up to three days either way.
		mDateSpinner.setValue(3);
		mDateSpinner.invalidate();
	}

	public void setCurrentDate(int year, int month, int day) {
		if (year != getCurrentYear() || month != getCurrentMonth()) {
			// Dropping to day 1 before changing the year or month stops lenient Calendar rollover.
			// From 31 Jan, setting February while the day is still 31 would become early March
			// before setCurrentDay runs.
			mDate.set(Calendar.DAY_OF_MONTH, 1);
		}
		setCurrentYear(year);
		setCurrentMonth(month);
		setCurrentDay(day);
	}

	public interface DatePickerListener {

		public void onSelectCancel();

		public void onSelectDate(Calendar calendar, int year, int month, int day);

	}

	private NumberPicker.OnValueChangeListener mOnDateValueChangedListener = new NumberPicker.OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Moving from slot 3 to slot 5 adds two days to mDate. updateDateControl then rebuilds
			// the labels and returns the spinner to 3.
			mDate.add(Calendar.DAY_OF_YEAR, newVal - oldVal);
			updateDateControl();
			titleView.setText(DateUtil.formatChineseDateTime(mDate.getTimeInMillis()));
		}
	};

	public EvenDatePicker(Context context, DatePickerListener listener) {
		this(context, listener, DateUtil.currentDateTimeFields()[0],
				DateUtil.currentDateTimeFields()[1],
				DateUtil.currentDateTimeFields()[2]);
	}

	public EvenDatePicker(Context context, final DatePickerListener mListener, int iCurrentYear,
                          int iCurrentMonth, int iCurrentDay) {
		super(context);
		this.mListener = mListener;
		mDate = Calendar.getInstance();
		mInitialising = true;

		inflate(context, R.layout.layout_even_date_picker, this);
		titleView = (TextView) findViewById(R.id.top_tv_title);

		confirmBtn = (Button) findViewById(R.id.btn_ok);
		confirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null){
					// mDate itself is passed, so later spins also change the Calendar the listener
					// received.
					mListener.onSelectDate(mDate,mDate.get(Calendar.YEAR),mDate.get(Calendar.MONTH),mDate.get(Calendar.DAY_OF_MONTH));
				}
			}
		});

		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onSelectCancel();
				}
			}
		});

		mDateSpinner = (NumberPicker) findViewById(R.id.datePicker);
		mDateSpinner.setMinValue(DATE_SPINNER_MIN_VAL);
		mDateSpinner.setMaxValue(DATE_SPINNER_MAX_VAL);
		mDateSpinner.setOnValueChangedListener(mOnDateValueChangedListener);
		// Fills the labels once before setCurrentDate. The setters then rebuild them around the
		// requested date.
		updateDateControl();
		setCurrentDate(iCurrentYear, iCurrentMonth, iCurrentDay);
		setEnabled(isEnabled());
		mInitialising = false;
	}
}
