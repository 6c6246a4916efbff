/*
 * Drives five wheel views (year, month, day, hour, minute) as one date-time picker. setupWheels
 * must run first: it binds the wheels from the root view, gives each a NumericWheelAdapter,
 * selects the starting values and installs listeners. Wheel indexes are offsets: the year is index
 * plus minYear, month and day are index plus one, and hour and minute equal their index. Year and
 * month changes rebuild the day wheel for the new month length and clamp the day. Any wheel change
 * rewrites displayView through formatDisplayText when it is non-null, while getSelectedDateTime
 * reads all five wheels on demand.
 */
package app.datepicker;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.dialog.dateDialog.view.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import app.util3.DateUtils;
import app.util3.DecimalUtils;

/**
 * 日历选择器，管理年、月、日、时、分滚动轮。
 * 
 */
public class DatePicker {

	/** 视觉树根节点 */
	private View rootView;

	/** 日历选择器模式 */
	private DatePickerMode mode;

	/** 显示所有日历被选日期的文本视图 */
	private TextView displayView;

	/** 结果文本视图 */
	private TextView resultView;

	/**
	 * 	@param mode 日历选择器模式
	 * 	@param displayView 显示所有日历被选日期的文本视图
	 * 	@param resultView 结果文本视图*/
	public DatePicker(View rootView, DatePickerMode mode, TextView displayView, TextView resultView) {

		// Only references are stored here; the wheel fields stay null until setupWheels runs, so
		// the other public methods need that call first.
		this.rootView = rootView;
		this.mode = mode;
		this.displayView = displayView;
		this.resultView = resultView;
		setRootView(rootView);
	}

	// 日期滚轮
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	/**
	 * Inclusive bounds of the year wheel; index 0 maps to minYear, so the year 2024 sits at index
	 * 108.
	 */
	private int minYear = 1916;
	private int maxYear = 2100;

	/** 格式化日期完整表示文本 */
	private String formatDisplayText() {
		// The text depends on mode: ALL gives the date plus the time, YEAR_MONTH_DAY gives the
		// date plus a weekday, HOURS_MINS gives only the time, and every other mode yields an
		// empty string.
		StringBuffer sb = new StringBuffer();
		// 完整的年月日时分
		if (DatePickerMode.ALL == mode) {

			// Month and day indexes are zero-based, hence the +1, while hour and minute indexes
			// are used as they are.
			sb.append(yearWheel.getCurrentItem() + minYear);
			sb.append("年");
			sb.append(DecimalUtils.padTwoDigits(monthWheel.getCurrentItem() + 1));
			sb.append("月");
			sb.append(DecimalUtils.padTwoDigits(dayWheel.getCurrentItem() + 1));
			sb.append("日");
			sb.append("   ");
			sb.append(DecimalUtils.padTwoDigits(hourWheel.getCurrentItem()));
			sb.append(":");
			sb.append(DecimalUtils.padTwoDigits(minuteWheel.getCurrentItem()));
		} else if (DatePickerMode.YEAR_MONTH_DAY == mode) {
			// The weekday lookup gets a dash-separated year-month-day string built from the same
			// wheel values appended below.
			String weekDay = DateUtils.weekdayOf((yearWheel.getCurrentItem() + minYear) + "-" + DecimalUtils.padTwoDigits(monthWheel.getCurrentItem() + 1) + "-" + DecimalUtils.padTwoDigits(dayWheel.getCurrentItem() + 1));

			sb.append(yearWheel.getCurrentItem() + minYear);
			sb.append("年");
			sb.append(DecimalUtils.padTwoDigits(monthWheel.getCurrentItem() + 1));
			sb.append("月");
			sb.append(DecimalUtils.padTwoDigits(dayWheel.getCurrentItem() + 1));
			sb.append("日");
			sb.append("，" + weekDay);
		} else if (DatePickerMode.HOURS_MINS == mode) {
			sb.append(DecimalUtils.padTwoDigits(hourWheel.getCurrentItem()));
			sb.append(":");
			sb.append(DecimalUtils.padTwoDigits(minuteWheel.getCurrentItem()));
		}

		return sb.toString();
	}

	/** 返回选择的日期，格式为yyyy-MM-dd HH:mm  */
	public String getSelectedDateTime() {

		// All five wheels are read whatever the mode, so wheels hidden by setupWheels still
		// contribute their initial values; in HOURS_MINS mode the result carries the starting date
		// with the chosen time.
		StringBuffer sb = new StringBuffer();

		sb.append(yearWheel.getCurrentItem() + minYear);
		sb.append("-");
		sb.append(DecimalUtils.padTwoDigits(monthWheel.getCurrentItem() + 1));
		sb.append("-");
		sb.append(DecimalUtils.padTwoDigits(dayWheel.getCurrentItem() + 1));
		sb.append(" ");
		sb.append(DecimalUtils.padTwoDigits(hourWheel.getCurrentItem()));
		sb.append(":");
		sb.append(DecimalUtils.padTwoDigits(minuteWheel.getCurrentItem()));

		return sb.toString();
	}

	public static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public void setEnabled(boolean enable) {
		// The flag only switches cyclic wrap-around on each wheel; nothing here blocks selection.
		yearWheel.setCyclic(enable);
		monthWheel.setCyclic(enable);
		dayWheel.setCyclic(enable);
		hourWheel.setCyclic(enable);
		minuteWheel.setCyclic(enable);
	}

	/** 初始化滚动轮
	 * 	@param month 从0开始的月份索引 */
	public void setupWheels(int year, int month, int day, int hour, int min) {

		// Calendar month numbers as strings: months in arr have 31 days, months in arr2 have 30,
		// and the one remaining month, February, gets 28 or 29 from the Gregorian leap rule.
		final String arr[] = new String[] { "1", "3", "5", "7", "8", "10", "12" };
		final String arr2[] = new String[] { "4", "6", "9", "11" };
		final List<String> list1 = Arrays.asList(arr);
		final List<String> list2 = Arrays.asList(arr2);

		Context context = rootView.getContext();

		// 年
		yearWheel = (WheelView) rootView.findViewById(R.id.year);
		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
		yearWheel.setLabel(context.getString(R.string._year));
		// The year becomes an offset into the minYear..maxYear adapter, for example 2024 becomes
		// 108.
		yearWheel.setCurrentItem(year - minYear);
		// 月
		monthWheel = (WheelView) rootView.findViewById(R.id.month);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel(context.getString(R.string._month));

		// month is already a zero-based index, so it is used directly; hour and minute below are
		// likewise their own index.
		monthWheel.setCurrentItem(month);

		// 日
		dayWheel = (WheelView) rootView.findViewById(R.id.day);
		// month + 1 turns the index into the number the lists hold; index 1 becomes 2, which falls
		// through to the leap check, where 2000 gets 29 days and 1900 gets 28.
		if (list1.contains(String.valueOf(month + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (list2.contains(String.valueOf(month + 1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else {
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
			} else {
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
		dayWheel.setLabel(context.getString(R.string._day));
		// The day arrives 1-based and is stored as an index, so the 5th is item 4.
		dayWheel.setCurrentItem(day - 1);

		// 时
		hourWheel = (WheelView) rootView.findViewById(R.id.hour);
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel(context.getString(R.string._hour));

		hourWheel.setCurrentItem(hour);

		// 分
		minuteWheel = (WheelView) rootView.findViewById(R.id.mins);
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheel.setLabel(context.getString(R.string._mini));

		minuteWheel.setCurrentItem(min);

		// 年份变化事件
		final OnItemSelectedListener yearListener = new OnItemSelectedListener() {

			public void onItemSelected(int newValue) {

				// Only February depends on the year, but the day adapter is rebuilt on every year
				// change using the current month.
				int year = newValue + minYear;
				int changeDay = 28;
				if (list1.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
					changeDay = 31;
				} else if (list2.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
					changeDay = 30;
				} else {
					if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
						changeDay = 29;
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
						changeDay = 28;
					}
				}
				// If the chosen day no longer exists it snaps to the last day: 29 February 2024
				// changed to 2023 gives 29 > 28, so the day moves to index 27.
				if ((dayWheel.getCurrentItem() + 1) > changeDay) {
					dayWheel.setCurrentItem(changeDay - 1);
				}

				// displayView is optional; when it is null the wheels still work and only the live
				// text is skipped.
				if (null != displayView) {
					displayView.setText(formatDisplayText());
				}
			}
		};

		// 月份变化事件
		final OnItemSelectedListener monthListener = new OnItemSelectedListener() {
			public void onItemSelected(int newValue) {
				// newValue is the zero-based month index; February's length comes from the year
				// wheel's current value.
				int month = newValue + 1;
				int changeDay = 28;

				if (list1.contains(String.valueOf(month))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
					changeDay = 31;
				} else if (list2.contains(String.valueOf(month))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
					changeDay = 30;
				} else {
					if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem() + minYear) % 100 != 0) || (yearWheel.getCurrentItem() + minYear) % 400 == 0) {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
						changeDay = 29;
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
						changeDay = 28;
					}
				}
				// Example: 31 January with the month moved to April gives 31 > 30, so the day
				// becomes index 29, the 30th.
				if ((dayWheel.getCurrentItem() + 1) > changeDay) {
					dayWheel.setCurrentItem(changeDay - 1);
				}

				if (null != displayView) {
					displayView.setText(formatDisplayText());
				}
			}
		};

		// 日期变化事件
		final OnItemSelectedListener dayListener = new OnItemSelectedListener() {

			public void onItemSelected(int newValue) {

				// Day, hour and minute changes alter no other wheel's range, so these listeners
				// only refresh the text.
				if (null != displayView) {
					displayView.setText(formatDisplayText());
				}
			}
		};

		// 小时变化事件
		final OnItemSelectedListener hourListener = new OnItemSelectedListener() {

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

		yearWheel.setOnItemSelectedListener(yearListener);
		monthWheel.setOnItemSelectedListener(monthListener);
		dayWheel.setOnItemSelectedListener(dayListener);
		hourWheel.setOnItemSelectedListener(hourListener);
		minuteWheel.setOnItemSelectedListener(minuteListener);

		// 设置字体
		int size = 8;
		// Modes without a case here (YEAR_MONTH, MONTH_DAY, MONTH, MONTH_DAY_HOUR_MIN) keep all
		// five wheels visible and keep text size 8.
		switch (mode) {
		case ALL: {
			size = 16;
			break;
		}
		case YEAR_MONTH_DAY: {
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
			size = 16;
			break;
		}
		case HOURS_MINS: {
			yearWheel.setVisibility(View.GONE);
			monthWheel.setVisibility(View.GONE);
			dayWheel.setVisibility(View.GONE);
			size = 16;
			break;
		}
		case YEAR_MONTH:
		case MONTH_DAY:
		case MONTH:
		case MONTH_DAY_HOUR_MIN:
		}
		dayWheel.setTextSize(size);
		monthWheel.setTextSize(size);
		yearWheel.setTextSize(size);
		hourWheel.setTextSize(size);
		minuteWheel.setTextSize(size);
	}

	public void setRootView(View rootView) {
		// Changes only the view the next setupWheels call searches; wheels already bound stay as
		// they are.
		this.rootView = rootView;
	}
}
