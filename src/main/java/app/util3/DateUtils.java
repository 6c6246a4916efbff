package app.util3;

import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.TimeSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date texts of the app. The server sends "yyyy-MM-dd HH:mm:ss"; screens show dot dates
 * ("yyyy.MM.dd"), pickers give "yyyy-MM-dd HH:mm", some filters keep "yyyy/MM/dd". Every method
 * that takes a date text reads any of these (dash, slash, dot or Chinese separators, with or
 * without a time); a text that holds no date is returned as it was by the formatters.
 */
public class DateUtils {

	private static final Pattern DATE = Pattern.compile(
			"(\\d{4})\\s*[-/.年]\\s*(\\d{1,2})\\s*[-/.月]\\s*(\\d{1,2})日?(?:[\\sT]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

	// ---- parsing ----

	/** The date and time of a text, or null when it holds no date. */
	private static Calendar toCalendar(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = DATE.matcher(text);
		if (!m.find()) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
				m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
				m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
				m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
		return c;
	}

	/** The day of a text at midnight, or null when it holds no date. */
	private static Calendar toDay(String text) {
		Calendar c = toCalendar(text);
		if (c != null) {
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
		}
		return c;
	}

	private static Calendar today() {
		return toDay(format(new Date(), "yyyy-MM-dd"));
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** The text's date in another pattern; "" for null, the text itself when it holds no date. */
	private static String reformat(String text, String pattern) {
		if (text == null) {
			return "";
		}
		Calendar c = toCalendar(text);
		return c == null ? text : format(c.getTime(), pattern);
	}

	/** Whole days from a to b (negative when b is earlier). */
	private static int dayDiff(Calendar a, Calendar b) {
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (double) DAY_MILLIS);
	}

	public static Date parseDateMinute(String text) {
		Calendar c = toCalendar(text);
		return c == null ? null : c.getTime();
	}

	public static Calendar parseCalendar(String text) {
		return toCalendar(text);
	}

	/** Milliseconds of the text's time, 0 when it holds no date. */
	public static long parseDate(String text) {
		Calendar c = toCalendar(text);
		return c == null ? 0 : c.getTimeInMillis();
	}

	// ---- now ----

	public static String todayDash() {
		return format(new Date(), "yyyy-MM-dd");
	}

	public static String todayDate() {
		return todayDash();
	}

	public static String todayDateString() {
		return todayDash();
	}

	public static String todayDot() {
		return format(new Date(), "yyyy.MM.dd");
	}

	public static String todaySlash() {
		return format(new Date(), "yyyy/MM/dd");
	}

	/** Today as the calendar screens name days: "yyyy-M-d", no zero padding. */
	public static String todayShort() {
		return format(new Date(), "yyyy-M-d");
	}

	public static String currentDateTime() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrentTime() {
		return currentDateTime();
	}

	public static String currentMinute() {
		return format(new Date(), "yyyy-MM-dd HH:mm");
	}

	public static String currentTimestamp() {
		return format(new Date(), "yyyyMMddHHmmss");
	}

	public static String currentTimestampMillis() {
		return String.valueOf(System.currentTimeMillis());
	}

	// ---- formatting Date and millis ----

	public static String formatDashDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	public static String formatSlashDate(Date date) {
		return format(date, "yyyy/MM/dd");
	}

	public static String formatDotDate(Date date) {
		return format(date, "yyyy.MM.dd");
	}

	public static String formatMonthDotDay(Date date) {
		return format(date, "MM.dd");
	}

	public static String formatTime(Date date) {
		return format(date, "HH:mm:ss");
	}

	public static String formatDate(long millis) {
		return format(new Date(millis), "yyyy-MM-dd");
	}

	public static String formatDateTimeSeconds(long millis) {
		return format(new Date(millis), "yyyy-MM-dd HH:mm:ss");
	}

	/** "M月d日 HH:mm", as in 3月5日 09:30. */
	public static String formatChineseMonthDayTime(long millis) {
		return format(new Date(millis), "M月d日 HH:mm");
	}

	// ---- formatting texts ----

	public static String formatDate(String text) {
		return reformat(text, "yyyy-MM-dd");
	}

	public static String formatDashDateOnly(String text) {
		return reformat(text, "yyyy-MM-dd");
	}

	public static String formatDashDateFromDotDate(String text) {
		return reformat(text, "yyyy-MM-dd");
	}

	public static String formatDashDateFromDotValue(String text) {
		return reformat(text, "yyyy-MM-dd");
	}

	public static String toDashDate(String text) {
		return reformat(text, "yyyy-MM-dd");
	}

	public static String dashFromSlash(String text) {
		return reformat(text, "yyyy-MM-dd");
	}

	/** The statistics board's form of a picked day: "yyyy-M-d", as todayShort. */
	public static String normalizeSlashDate(String text) {
		return reformat(text, "yyyy-M-d");
	}

	public static String formatSlashDateFromDate(String text) {
		return reformat(text, "yyyy/MM/dd");
	}

	public static String formatDotDateFromDateTime(String text) {
		return reformat(text, "yyyy.MM.dd");
	}

	public static String formatDotDateFromDateTimeValue(String text) {
		return reformat(text, "yyyy.MM.dd");
	}

	public static String formatDotDateFromDate(String text) {
		return reformat(text, "yyyy.MM.dd");
	}

	public static String formatDotFromDash(String text) {
		return reformat(text, "yyyy.MM.dd");
	}

	public static String formatDotDateOnly(String text) {
		return reformat(text, "yyyy.MM.dd");
	}

	public static String formatDotDateFromDashDate(String text) {
		return reformat(text, "yyyy.MM.dd");
	}

	public static String formatDotDateFromSlash(String text) {
		return reformat(text, "yyyy.MM.dd");
	}

	public static String formatDotDateFromSlashDate(String text) {
		return reformat(text, "yyyy.MM.dd");
	}

	public static String formatValidDate(String text) {
		return reformat(text, "yyyy.MM.dd");
	}

	public static String formatExpiredDate(String text) {
		return reformat(text, "yyyy.MM.dd");
	}

	public static String formatDotDateTimeMinute(String text) {
		return reformat(text, "yyyy.MM.dd HH:mm");
	}

	public static String formatDotDateTimeMinuteText(String text) {
		return reformat(text, "yyyy.MM.dd HH:mm");
	}

	public static String formatDotMinuteFromDateTime(String text) {
		return reformat(text, "yyyy.MM.dd HH:mm");
	}

	public static String formatDotMinuteFromDateTimeAlt(String text) {
		return reformat(text, "yyyy.MM.dd HH:mm");
	}

	public static String formatDotMinuteFromMinute(String text) {
		return reformat(text, "yyyy.MM.dd HH:mm");
	}

	public static String formatDotDateTimeWithSpace(String text) {
		return reformat(text, "yyyy.MM.dd HH:mm");
	}

	public static String formatDotDateTimeSeconds(String text) {
		return reformat(text, "yyyy.MM.dd HH:mm:ss");
	}

	public static String formatDateTime(String text) {
		return reformat(text, "yyyy-MM-dd HH:mm");
	}

	public static String formatDateTimeToMinute(String text) {
		return reformat(text, "yyyy-MM-dd HH:mm");
	}

	/** "MM.dd HH:mm". */
	public static String formatShortDateTime(String text) {
		return reformat(text, "MM.dd HH:mm");
	}

	public static String formatMonthDotDayFromDate(String text) {
		return reformat(text, "MM.dd");
	}

	public static String formatMonthDotDayFromDateTime(String text) {
		return reformat(text, "MM.dd");
	}

	public static String formatChineseYmd(String text) {
		return reformat(text, "yyyy年MM月dd日");
	}

	public static String formatChineseYearMonth(String text) {
		return reformat(text, "yyyy年MM月");
	}

	public static String formatMonthDayFromDate(String text) {
		return reformat(text, "MM月dd日");
	}

	/** "MM月dd日", followed by " 今天" when the text is today. */
	public static String formatMonthDayToday(String text) {
		String day = reformat(text, "MM月dd日");
		Calendar c = toDay(text);
		return c != null && c.equals(today()) ? day + " 今天" : day;
	}

	/** The calendar screens' key of a day: "yyyy-M-d". */
	public static String formatSingleDigitDate(String text) {
		return reformat(text, "yyyy-M-d");
	}

	/** "HH:mm" of a date-time or of a time of day ("HH:mm:ss"). */
	public static String formatHourMinute(String text) {
		if (text == null) {
			return "";
		}
		Matcher m = Pattern.compile("(\\d{1,2}):(\\d{1,2})").matcher(text);
		if (toCalendar(text) == null && m.find()) {
			return padTwoDigits(Integer.parseInt(m.group(1))) + ":" + padTwoDigits(Integer.parseInt(m.group(2)));
		}
		return reformat(text, "HH:mm");
	}

	public static String formatHourMinuteFromDateTime(String text) {
		return formatHourMinute(text);
	}

	public static String formatTimeOnly(String text) {
		return formatHourMinute(text);
	}

	public static String formatTimeOfDay(String text) {
		return formatHourMinute(text);
	}

	public static String padTwoDigits(int value) {
		return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
	}

	public static String padZero(int value) {
		return padTwoDigits(value);
	}

	/** "星期一" … "星期日". */
	public static String weekdayOf(String text) {
		Calendar c = toCalendar(text);
		return c == null ? "" : "星期" + WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** "日", "一" … "六". */
	public static String chineseWeekdayOf(String text) {
		Calendar c = toCalendar(text);
		return c == null ? "" : WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String dayOfMonthText(String text) {
		Calendar c = toCalendar(text);
		return c == null ? "" : String.valueOf(c.get(Calendar.DAY_OF_MONTH));
	}

	// ---- comparisons ----

	private static boolean after(Calendar a, Calendar b) {
		return a != null && b != null && a.after(b);
	}

	/** a's day is after b's day; times are ignored. */
	public static boolean isDateAfter(String a, String b) {
		return after(toDay(a), toDay(b));
	}

	public static boolean isDateAfterAlt(String a, String b) {
		return isDateAfter(a, b);
	}

	public static boolean isDateAfterSlash(String a, String b) {
		return isDateAfter(a, b);
	}

	/** a is later than b, times included. */
	public static boolean isDateAfterWithTime(String a, String b) {
		return after(toCalendar(a), toCalendar(b));
	}

	public static boolean isAfter(String a, String b) {
		return isDateAfterWithTime(a, b);
	}

	public static boolean isBeforeToday(String text) {
		return after(today(), toDay(text));
	}

	public static boolean isOnOrBeforeToday(String text) {
		Calendar c = toDay(text);
		return c != null && !c.after(today());
	}

	public static boolean isTodayOrBefore(String text) {
		return isOnOrBeforeToday(text);
	}

	public static boolean isTodayOrFuture(String text) {
		Calendar c = toDay(text);
		return c != null && !c.before(today());
	}

	public static boolean isTodayFromSlash(String text) {
		Calendar c = toDay(text);
		return c != null && c.equals(today());
	}

	public static boolean isSameDayOfMonthAsToday(String text) {
		return isTodayFromSlash(text);
	}

	/** The date-time is earlier than now. */
	public static boolean isPastDateTime(String text) {
		Calendar c = toCalendar(text);
		return c != null && c.getTimeInMillis() < System.currentTimeMillis();
	}

	/** The date-time is now or later. */
	public static boolean isNotPast(String text) {
		Calendar c = toCalendar(text);
		return c != null && c.getTimeInMillis() >= System.currentTimeMillis();
	}

	public static boolean isDifferentDay(long millis, Long otherMillis) {
		return !format(new Date(millis), "yyyy-MM-dd").equals(format(new Date(otherMillis), "yyyy-MM-dd"));
	}

	// ---- spans ----

	/** Days from the first date to the second; 0 when either holds no date. */
	public static int daysBetween(String from, String to) {
		Calendar a = toDay(from);
		Calendar b = toDay(to);
		return a == null || b == null ? 0 : dayDiff(a, b);
	}

	/** Days from today to the date: negative once it has passed. */
	public static int daysUntil(String text) {
		Calendar c = toDay(text);
		return c == null ? 0 : dayDiff(today(), c);
	}

	public static int daysUntilSlash(String text) {
		return daysUntil(text);
	}

	/** Days from the date to today: 0 for today, negative for a future date. */
	public static int daysSince(String text) {
		return -daysUntil(text);
	}

	public static long millisBetween(String a, String b) {
		return Math.abs(parseDate(b) - parseDate(a));
	}

	/** The time from the second date-time to the first, as "2天3小时", "3小时5分钟" or "5分钟". */
	public static String dateDifferenceText(String later, String earlier) {
		long minutes = Math.max(0, parseDate(later) - parseDate(earlier)) / 60000;
		long days = minutes / (24 * 60);
		long hours = minutes / 60 % 24;
		if (days > 0) {
			return days + "天" + hours + "小时";
		}
		if (hours > 0) {
			return hours + "小时" + minutes % 60 + "分钟";
		}
		return minutes + "分钟";
	}

	// ---- months and periods ----

	private static String monthDay(String text, boolean last) {
		Calendar c = toDay(text);
		if (c == null) {
			return "";
		}
		c.set(Calendar.DAY_OF_MONTH, last ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : 1);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	public static String getFirstDayOfMonth(String text) {
		return monthDay(text, false);
	}

	public static String startOfMonth(String text) {
		return monthDay(text, false);
	}

	public static String getLastDayOfMonth(String text) {
		return monthDay(text, true);
	}

	public static String monthEndDate(String text) {
		return monthDay(text, true);
	}

	public static String firstDayOfMonth() {
		return monthDay(todayDash(), false);
	}

	public static String lastDayOfMonth() {
		return monthDay(todayDash(), true);
	}

	/** The first and last day ("yyyy-MM-dd") of a month (1-12), and the month as "yyyy-MM". */
	public static String[] monthRange(int year, int month) {
		String day = year + "-" + padTwoDigits(month) + "-01";
		return new String[]{monthDay(day, false), monthDay(day, true), day.substring(0, 7)};
	}

	/**
	 * The last day of the trend period that starts at the date: its month for type 0 (the month
	 * view), its year otherwise.
	 */
	public static String yearEndDate(String text, int type) {
		Calendar c = toDay(text);
		if (c == null) {
			return "";
		}
		if (type != 0) {
			c.set(Calendar.MONTH, Calendar.DECEMBER);
		}
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/** One label a point of the trend: each day of the month ("M.d") for type 0, each month ("M月") otherwise. */
	public static String[] buildDateAxisLabels(String start, int type) {
		String[] numbers = buildNumberLabels(start, type);
		Calendar c = toDay(start);
		String[] labels = new String[numbers.length];
		for (int i = 0; i < numbers.length; i++) {
			labels[i] = type == 0 ? (c.get(Calendar.MONTH) + 1) + "." + numbers[i] : numbers[i] + "月";
		}
		return labels;
	}

	/** The numbers of the trend's points: the days of the month for type 0, the months 1-12 otherwise. */
	public static String[] buildNumberLabels(String start, int type) {
		Calendar c = toDay(start);
		if (c == null) {
			return new String[0];
		}
		int count = type == 0 ? c.getActualMaximum(Calendar.DAY_OF_MONTH) : 12;
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = String.valueOf(i + 1);
		}
		return labels;
	}

	/**
	 * Where the date's day (type 0) or month stands among the number labels: a day counted from 1
	 * (the trend screens step back one to its point), a month by its index; 0 when absent.
	 */
	public static int indexOfDateSegment(String text, int type, String[] labels) {
		Calendar c = toDay(text);
		if (c == null || labels == null) {
			return 0;
		}
		String number = String.valueOf(type == 0 ? c.get(Calendar.DAY_OF_MONTH) : c.get(Calendar.MONTH) + 1);
		for (int i = 0; i < labels.length; i++) {
			if (number.equals(labels[i])) {
				return type == 0 ? i + 1 : i;
			}
		}
		return 0;
	}

	/** Now moved by count units: dateFlag 2 is months, 3 is years, anything else days. */
	private static Calendar shifted(String count, int dateFlag) {
		Calendar c = Calendar.getInstance();
		int n = Integer.parseInt(count.trim());
		c.add(dateFlag == 3 ? Calendar.YEAR : dateFlag == 2 ? Calendar.MONTH : Calendar.DATE, n);
		return c;
	}

	public static String shiftDateDot(String count, int dateFlag) {
		return format(shifted(count, dateFlag).getTime(), "yyyy.MM.dd");
	}

	public static String shiftDateTime(String count, int dateFlag) {
		return format(shifted(count, dateFlag).getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	private static final int[] UNIT_FIELDS = {Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
	private static final String[] UNIT_NAMES = {"天", "周", "个月", "年", "小时", "分钟"};

	/** "有效期至yyyy.MM.dd": today plus the value in the TimeSpan unit (0 day, 1 week, 2 month, 3 year, as the package screens read it). */
	public static String formatValidUntil(String value, Integer timeUnit) {
		Calendar c = Calendar.getInstance();
		if (timeUnit != null && timeUnit >= 0 && timeUnit < UNIT_FIELDS.length && value != null && value.trim().matches("\\d+")) {
			c.add(UNIT_FIELDS[timeUnit], Integer.parseInt(value.trim()));
		}
		return "有效期至" + format(c.getTime(), "yyyy.MM.dd");
	}

	/** A booking's arrival reminder as its picker names it: the value with its unit (0 day, 4 hour, 5 minute), as "1小时前", or -1 "不提醒". */
	public static String reminderText(Integer value, Integer timeUnit) {
		if (value != null && value < 0) {
			return "不提醒";
		}
		String unit = timeUnit != null && timeUnit >= 0 && timeUnit < UNIT_NAMES.length ? UNIT_NAMES[timeUnit] : "";
		return (value == null ? "" : String.valueOf(value)) + unit + (value == null ? "" : "前");
	}

	public static TimeSpan foreverTimeSpan() {
		TimeSpan span = new TimeSpan();
		span.isValidForever = true;
		return span;
	}

	/** Valid for one year. */
	public static TimeSpan nonForeverTimeSpan() {
		TimeSpan span = new TimeSpan();
		span.isValidForever = false;
		span.timeUnit = 3;
		span.validTimeValue = "1";
		return span;
	}

	public static TimeSpan getTimeSpan() {
		return foreverTimeSpan();
	}

	// ---- plan finish time ----

	private static final String[] PLAN_TIME_TEXTS = {"半小时后", "1小时后", "2小时后", "3小时后", "明天"};
	private static final int[] PLAN_TIME_MINUTES = {30, 60, 120, 180, 24 * 60};

	/** The plan finish time of option 0-4 of getPlanTimeStates: {"yyyy-MM-dd", "HH:mm"}. */
	public static String[] timeSlotAfter(int option) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, PLAN_TIME_MINUTES[option]);
		return new String[]{format(c.getTime(), "yyyy-MM-dd"), format(c.getTime(), "HH:mm")};
	}

	public static String[] getPlanTime(int option) {
		return timeSlotAfter(option);
	}

	public static ArrayList<State> getPlanTimeStates() {
		ArrayList<State> states = new ArrayList<State>();
		for (int i = 0; i < PLAN_TIME_TEXTS.length; i++) {
			states.add(new State(String.valueOf(i), PLAN_TIME_TEXTS[i]));
		}
		return states;
	}

	public static ArrayList<State> reminderOptions() {
		return getPlanTimeStates();
	}

	/** The next-service mileages that CarDetectionFragment.fillMileage reads by value 0-5. */
	public static ArrayList<State> mileageOptions() {
		String[] miles = {"5000", "7000", "7500", "8000", "10000", "15000"};
		ArrayList<State> states = new ArrayList<State>();
		for (int i = 0; i < miles.length; i++) {
			states.add(new State(String.valueOf(i), miles[i] + "公里"));
		}
		return states;
	}
}
