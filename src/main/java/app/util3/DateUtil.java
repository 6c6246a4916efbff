/*
 * Converts between epoch milliseconds and display strings: numeric yyyy-MM-dd patterns through
 * SimpleDateFormat, and Chinese month, day and weekday text through a Calendar in the device time
 * zone, with getWeekDay supplying the weekday character. Parsing returns 0 when the input cannot
 * be read.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	public static int[] currentDateTimeFields() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// MONTH is zero-based, so January is 0; HOUR_OF_DAY runs 0 to 23.
		return new int[] { cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND) };
	}

	public static String formatChineseDate(Long time) {
		Calendar cal = Calendar.getInstance(Locale.CHINESE);
		// A null time throws here when the Long is unboxed.
		cal.setTimeInMillis(time);
		String month = (cal.get(Calendar.MONTH) + 1) + "";
		if (month.length() < 2) {
			month = "0" + month;
		}
		String date = cal.get(Calendar.DATE) + "";
		if (date.length() < 2) {
			date = "0" + date;
		}
		// Month and day are padded to two digits, e.g. March 5 on a Thursday gives 03.05 周四.
		String result = month + "." + date + " 周" + getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
		return result;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatMinute(Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(time);
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatSecond(Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(time);
		return date;
	}

	@SuppressLint("SimpleDateFormat")
	public static long parseDateTime(String dateStr) {
		long result = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = formatter.parse(dateStr);
			// Any failure, including a null or malformed string, is printed and leaves the result
			// at 0.
			result = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String formatChineseDateTime(long time) {
		Calendar cal = Calendar.getInstance(Locale.CHINESE);
		cal.setTimeInMillis(time);
		String month = (cal.get(Calendar.MONTH) + 1) + "";
		String date = cal.get(Calendar.DATE) + "";
		// Unlike formatChineseDate, month and day are not zero-padded, so March 5 gives 3月5日.
		String result = cal.get(Calendar.YEAR) + "年" + month + "月" + date + "日 周"
				+ getWeekDay(cal.get(Calendar.DAY_OF_WEEK));
		return result;
	}

	private static String getWeekDay(int dayOfWeek) {
		// Values outside Calendar's SUNDAY to SATURDAY range match no case and return an empty
		// string.
		String week = "";
		switch (dayOfWeek) {
		case Calendar.MONDAY:
			week = "一";
			break;
		case Calendar.TUESDAY:
			week = "二";
			break;
		case Calendar.WEDNESDAY:
			week = "三";
			break;
		case Calendar.THURSDAY:
			week = "四";
			break;
		case Calendar.FRIDAY:
			week = "五";
			break;
		case Calendar.SATURDAY:
			week = "六";
			break;
		case Calendar.SUNDAY:
			week = "日";
			break;
		}
		return week;
	}

	public static void init(Context context){

	}

	public static String formatDuration(String duration){
		String seconds = "1\"";
		// Drops the last three characters, e.g. 12000 gives 12"; null or shorter input gives 1",
		// and a three-character input leaves only the quote mark.
		if(duration != null && duration.length() >= 3){
			duration = duration.substring(0, duration.length() - 3);
			seconds = duration+"\"";
		}
		return seconds;
	}

}
