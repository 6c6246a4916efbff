/*
 * Pins down the date helpers the screens use: reformatting server, picker, slash and dot texts;
 * parsing to the minute; weekday names; comparisons and day spans; month ends and chart labels;
 * plan-time slots and validity spans. Cases tied to the current day build their inputs from the
 * device clock through day and inAnHour, so they hold on any run date.
 */
package app.util3;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvonex.supercarstore.model.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsFormatsAndSpansTest {

    /**
     * Today shifted by offset days in the default time zone, as yyyy-MM-dd; day(-1) is yesterday,
     * day(3) three days ahead.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    @Test
    public void serverPickerSlashAndDotTextsAllReformat() {
        assertEquals("2024.03.05", DateUtils.formatDotDateFromDateTime("2024-03-05 09:07:30"));
        assertEquals("2024.03.05 09:07", DateUtils.formatDotDateTimeMinute("2024-03-05 09:07:30"));
        assertEquals("2024-03-05", DateUtils.dashFromSlash("2024/3/5"));
        assertEquals("2024-03-05", DateUtils.toDashDate("2024.03.05"));
        assertEquals("2024/03/05", DateUtils.formatSlashDateFromDate("2024-03-05"));
        assertEquals("2024年03月05日", DateUtils.formatChineseYmd("2024-03-05 00:00:00"));
        assertEquals("2024年03月", DateUtils.formatChineseYearMonth("2024-03-31"));
        // Month and day lose their leading zeros, 03 and 05 becoming 3 and 5, and the time part is
        // dropped.
        assertEquals("2024-3-5", DateUtils.formatSingleDigitDate("2024-03-05 10:00:00"));
        assertEquals("09:07", DateUtils.formatTimeOnly("09:07:00"));
        assertEquals("09:07", DateUtils.formatHourMinute("2024-03-05 09:07:00"));
        // the split on " " that the log rows do needs a date part and a time part
        assertEquals(2, DateUtils.formatDotMinuteFromMinute("2024-03-05 09:07").split(" ").length);
        // a text with no date is shown as it came, null as nothing
        assertEquals("永久", DateUtils.formatDotDateFromDateTime("永久"));
        // A null input gives an empty text.
        assertEquals("", DateUtils.formatDotDateFromDateTime(null));
    }

    @Test
    public void pickerTextParsesToTheMinute() {
        Date date = DateUtils.parseDateMinute("2024-03-05 09:07");
        assertEquals("2024-03-05", DateUtils.formatDashDate(date));
        assertEquals("2024/03/05", DateUtils.formatSlashDate(date));
        assertEquals("03.05", DateUtils.formatMonthDotDay(date));
        assertEquals("09:07:00", DateUtils.formatTime(date));
    }

    @Test
    public void weekdaysAndPadding() {
        assertEquals("星期二", DateUtils.weekdayOf("2024-03-05"));
        assertEquals("二", DateUtils.chineseWeekdayOf("2024/03/05"));
        assertEquals("5", DateUtils.dayOfMonthText("2024/03/05"));
        assertEquals("05", DateUtils.padTwoDigits(5));
        assertEquals("12", DateUtils.padZero(12));
    }

    @Test
    public void dateComparisonsIgnoreTheTimeUnlessNamed() {
        // Both texts fall on 2024-03-05, so the date-only check says not after, while the WithTime
        // variant sees 23:00 after 01:00.
        assertFalse(DateUtils.isDateAfter("2024-03-05 23:00:00", "2024-03-05 01:00:00"));
        assertTrue(DateUtils.isDateAfterWithTime("2024-03-05 23:00:00", "2024-03-05 01:00:00"));
        // Mixed forms: a slash date is compared against a dash date.
        assertTrue(DateUtils.isDateAfterSlash("2024/03/06", "2024-03-05"));
        assertTrue(DateUtils.isOnOrBeforeToday(day(0)));
        assertFalse(DateUtils.isOnOrBeforeToday(day(1)));
        assertTrue(DateUtils.isBeforeToday(day(-1)));
        assertFalse(DateUtils.isBeforeToday(day(0)));
        assertTrue(DateUtils.isTodayOrFuture(day(0)));
        assertTrue(DateUtils.isPastDateTime(day(-1) + " 12:00:00"));
        assertTrue(DateUtils.isNotPast(day(1) + " 00:00:00"));
        // An unparseable text counts as past, not as still ahead.
        assertFalse(DateUtils.isNotPast("invalid"));
    }

    @Test
    public void daySpansCountFromTheFirstDateToTheSecond() {
        // 2024 is a leap year: Feb 27 to Feb 28, Feb 29, Mar 1, Mar 2 and Mar 3 is 5 steps, and
        // swapping the arguments gives -5.
        assertEquals(5, DateUtils.daysBetween("2024-02-27", "2024-03-03"));
        assertEquals(-5, DateUtils.daysBetween("2024-03-03", "2024-02-27"));
        // The 08:00 time part does not change the whole-day count of 3.
        assertEquals(3, DateUtils.daysUntil(day(3) + " 08:00:00"));
        assertEquals(-1, DateUtils.daysUntil(day(-1)));
        assertEquals(2, DateUtils.daysSince(day(-2)));
        assertEquals(0, DateUtils.daysSince(day(0)));
        // One minute and one second apart: 61 × 1000 ms.
        assertEquals(61000, DateUtils.millisBetween("2024-03-05 09:00:00", "2024-03-05 09:01:01"));
        // 26.5 hours apart is shown as one day and two hours, the 30 minutes left out; under a
        // day, as in the next line, the minutes are shown.
        assertEquals("1天2小时", DateUtils.dateDifferenceText("2024-03-06 11:30:00", "2024-03-05 09:00:00"));
        assertEquals("2小时30分钟", DateUtils.dateDifferenceText("2024-03-05 11:30:00", "2024-03-05 09:00:00"));
        assertTrue(DateUtils.isDifferentDay(DateUtils.parseDate("2024-03-05 23:59:00"), DateUtils.parseDate("2024-03-06 00:01:00")));
        assertFalse(DateUtils.isDifferentDay(DateUtils.parseDate("2024-03-05 00:01:00"), DateUtils.parseDate("2024-03-05 23:59:00")));
    }

    @Test
    public void monthsAndTrendPeriods() {
        assertEquals("2024-02-01", DateUtils.getFirstDayOfMonth("2024-02-15"));
        // February 2024 ends on the 29th, while 2023's in the next line ends on the 28th.
        assertEquals("2024-02-29", DateUtils.getLastDayOfMonth("2024-02-15"));
        assertEquals("2023-02-28", DateUtils.monthEndDate("2023-02-15"));
        assertEquals("2024-02-01", DateUtils.monthRange(2024, 2)[0]);
        assertEquals("2024-02-29", DateUtils.monthRange(2024, 2)[1]);
        // the month view's trend ends with its month, the year view's with its year
        assertEquals("2024-03-31", DateUtils.yearEndDate("2024-03-05", 0));
        assertEquals("2024-12-31", DateUtils.yearEndDate("2024-03-05", 1));
        // Type 0 builds one label per day of the month, 29 for February 2024.
        String[] days = DateUtils.buildNumberLabels("2024-02-01", 0);
        assertEquals(29, days.length);
        assertEquals("the 5th counted from 1", 5, DateUtils.indexOfDateSegment("2024-02-05", 0, days));
        // Axis labels are month.day without padding; index 4 is the fifth day.
        assertEquals("2.5", DateUtils.buildDateAxisLabels("2024-02-01", 0)[4]);
        // In the year view (type 1) the labels run from January and March gives 2, while the month
        // view gave the 5th the number 5.
        assertEquals(2, DateUtils.indexOfDateSegment("2024-03-05", 1, DateUtils.buildNumberLabels("2024-01-01", 1)));
    }

    /**
     * The current time plus 60 minutes, to the minute, in the same form the two parts of a slot
     * join to.
     */
    private static String inAnHour() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 60);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(c.getTime());
    }

    @Test
    public void planTimeOptionsGiveADateAndATimeAhead() {
        ArrayList<State> options = DateUtils.getPlanTimeStates();
        // The plan-time picker offers five options.
        assertEquals(5, options.size());
        // Sampled before the call and again after it, so the check holds if the minute turns over
        // in between.
        String before = inAnHour();
        // Option 1's value is parsed as an int; the assertion below requires the slot it yields to
        // be one hour ahead, with slot[0] the date and slot[1] the time.
        String[] slot = DateUtils.timeSlotAfter(Integer.parseInt(options.get(1).getValue()));
        String joined = slot[0] + " " + slot[1];
        assertTrue(joined, joined.equals(before) || joined.equals(inAnHour()));
        // what the bill screens send: the slot plus ":00" is a date-time still ahead
        assertFalse(DateUtils.isPastDateTime(slot[0] + " " + slot[1] + ":00"));
    }

    @Test
    public void validitySpansCountFromToday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 3);
        String in3Months = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(c.getTime());
        // Amount "3" with unit 2 reaches three months from today, printed with dots after the 有效期至
        // prefix.
        assertEquals("有效期至" + in3Months, DateUtils.formatValidUntil("3", 2));
        assertEquals(in3Months, DateUtils.shiftDateDot("3", 2));
        // Unit 3 with amount "1" lands in next year, checked only by the year prefix.
        assertTrue(DateUtils.shiftDateTime("1", 3).startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1)));
        assertTrue(DateUtils.foreverTimeSpan().isValidForever);
        assertFalse(DateUtils.nonForeverTimeSpan().isValidForever);
        // A non-forever span carries unit 3.
        assertEquals(Integer.valueOf(3), DateUtils.nonForeverTimeSpan().timeUnit);
    }
}
