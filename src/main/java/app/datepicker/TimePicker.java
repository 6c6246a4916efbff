/*
 * Builds a start-end time range picker from four wheels: start hour, start half-hour, end hour and
 * end half-hour. setupWheels must run before the other methods, since it binds the wheels from the
 * root view, sets their adapters and starting positions, and installs the listeners. Hour wheels
 * show values equal to their index, while both minute wheels share one HalfHourWheelAdapter that
 * turns index 0 or 1 into 0 or 30 minutes. Each wheel change rewrites displayView, when present,
 * with the same text that getRangeText returns.
 */
package app.datepicker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.dialog.dateDialog.view.WheelView;

import app.util3.DecimalUtils;

public class TimePicker {

	private View rootView;

	private TextView displayView;

	/**
	 * Only references are stored; the four wheel fields stay null until setupWheels runs.
	 */
	public TimePicker(View rootView, TextView displayView) {
		this.rootView = rootView;
		this.displayView = displayView;
		setRootView(rootView);
	}

	// 时间滚轮
	private WheelView hourStartWheel;
	private WheelView minuteStartWheel;
	private WheelView hourEndWheel;
	private WheelView minuteEndWheel;
	/**
	 * Shared by both minute wheels and by the formatting code; its getItem returns a boxed
	 * Integer, hence the casts below.
	 */
	private final WheelAdapter halfHours = new HalfHourWheelAdapter();

	private String formatDisplayText() {
		// Example: start hour 9 with minute index 1 and end hour 17 with minute index 0 give
		// 09:30-17:00.
		StringBuffer sb = new StringBuffer();
		sb.append(DecimalUtils.padTwoDigits(hourStartWheel.getCurrentItem()));
		sb.append(":");
		sb.append(DecimalUtils.padTwoDigits((Integer) halfHours.getItem(minuteStartWheel.getCurrentItem())));
		sb.append("-");
		sb.append(DecimalUtils.padTwoDigits(hourEndWheel.getCurrentItem()));
		sb.append(":");
		sb.append(DecimalUtils.padTwoDigits((Integer) halfHours.getItem(minuteEndWheel.getCurrentItem())));
		return sb.toString();
	}

	public String getRangeText() {
		// Builds exactly the same text as formatDisplayText, so callers can read the chosen range
		// without a display view.
		StringBuffer sb = new StringBuffer();
		sb.append(DecimalUtils.padTwoDigits(hourStartWheel.getCurrentItem()));
		sb.append(":");
		sb.append(DecimalUtils.padTwoDigits((Integer) halfHours.getItem(minuteStartWheel.getCurrentItem())));
		sb.append("-");
		sb.append(DecimalUtils.padTwoDigits(hourEndWheel.getCurrentItem()));
		sb.append(":");
		sb.append(DecimalUtils.padTwoDigits((Integer) halfHours.getItem(minuteEndWheel.getCurrentItem())));
		return sb.toString();
	}

	public void setEnabled(boolean enable) {
		// The flag only switches cyclic wrap-around on the four wheels.
		hourStartWheel.setCyclic(enable);
		minuteStartWheel.setCyclic(enable);
		hourEndWheel.setCyclic(enable);
		minuteEndWheel.setCyclic(enable);
	}

	public void setupWheels(int hourStart, int minuteStart, int hourEnd, int minuteEnd) {

		// Hours are used directly as indexes of the 0..23 adapters, while minutes collapse to two
		// slots.
		Context context = rootView.getContext();
		// 时
		hourStartWheel = (WheelView) rootView.findViewById(R.id.hour);
		hourStartWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourStartWheel.setLabel(context.getString(R.string._hour));

		hourStartWheel.setCurrentItem(hourStart);

		// 分
		minuteStartWheel = (WheelView) rootView.findViewById(R.id.mins);
		minuteStartWheel.setAdapter(halfHours);
		minuteStartWheel.setLabel(context.getString(R.string._mini));
		// Any minuteStart other than 0 selects the 30 slot, so both 15 and 45 show as 30.
		if (minuteStart == 0) {
			minuteStartWheel.setCurrentItem(0);
		} else {
			minuteStartWheel.setCurrentItem(1);
		}

		// 时
		hourEndWheel = (WheelView) rootView.findViewById(R.id.hour2);
		hourEndWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourEndWheel.setLabel(context.getString(R.string._hour));
		hourEndWheel.setCurrentItem(hourEnd);

		// 分
		minuteEndWheel = (WheelView) rootView.findViewById(R.id.mins2);
		minuteEndWheel.setAdapter(halfHours);
		minuteEndWheel.setLabel(context.getString(R.string._mini));

		if (minuteEnd == 0) {
			minuteEndWheel.setCurrentItem(0);
		} else {
			minuteEndWheel.setCurrentItem(1);
		}

		// 小时变化事件
		final OnItemSelectedListener hourListener = new OnItemSelectedListener() {

			// All four listeners ignore newValue and rebuild the whole range text from the wheels'
			// current items.
			public void onItemSelected(int newValue) {

				if (null != displayView) {
					displayView.setText(formatDisplayText());
				}
			}
		};

		// 分钟变化事件
		final OnItemSelectedListener minuteListener = new OnItemSelectedListener() {

			public void onItemSelected(int newValue) {

				if (null != displayView) {
					displayView.setText(formatDisplayText());
				}
			}
		};
		final OnItemSelectedListener hourEndListener = new OnItemSelectedListener() {

			public void onItemSelected(int newValue) {

				if (null != displayView) {
					displayView.setText(formatDisplayText());
				}
			}
		};

		// 分钟变化事件
		final OnItemSelectedListener minuteEndListener = new OnItemSelectedListener() {


			public void onItemSelected(int newValue) {

				if (null != displayView) {
					displayView.setText(formatDisplayText());
				}
			}
		};

		hourStartWheel.setOnItemSelectedListener(hourListener);
		minuteStartWheel.setOnItemSelectedListener(minuteListener);
		hourEndWheel.setOnItemSelectedListener(hourEndListener);
		minuteEndWheel.setOnItemSelectedListener(minuteEndListener);

		// 设置字体
		int size = 16;
		hourStartWheel.setTextSize(size);
		minuteStartWheel.setTextSize(size);
		hourEndWheel.setTextSize(size);
		minuteEndWheel.setTextSize(size);

	}

	public void setRootView(View rootView) {
		this.rootView = rootView;
	}
}
