/*
 * Builds a month-mode CalendarViewAdapter on a real Activity with CustomDayView cells, seeded at 3
 * May 2024. The tests then read the current page as rows of day cells. The listener stores the
 * last picked date and the last other-month offset in fields that the assertions check. The first
 * test covers the grid layout, moving the selection, and taps on days outside the month. The
 * second stores booking marks keyed by the same text as CalendarDate.toString() and checks the
 * confirmed count on the marked cell.
 */
package com.jalvonex.supercarstore.newcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BookingSchedule;
import com.jalvonex.supercarstore.newcalendar.component.CalendarAttr;
import com.jalvonex.supercarstore.newcalendar.component.CalendarViewAdapter;
import com.jalvonex.supercarstore.newcalendar.interf.OnSelectDateListener;
import com.jalvonex.supercarstore.newcalendar.model.CalendarDate;
import com.jalvonex.supercarstore.newcalendar.view.Calendar;
import com.jalvonex.supercarstore.newcalendar.view.MonthPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The booking calendar's month page: its grid, picking a day and the day marks. */
@RunWith(RobolectricTestRunner.class)
public class MonthCalendarPagesTest {
    private CalendarViewAdapter adapter;
    /**
     * Set only when a day of the shown month is tapped. A tap on a day outside the month leaves it
     * unchanged.
     */
    private CalendarDate picked;
    /**
     * Negative for a tap on a day of an earlier month, as the first test shows with -1.
     */
    private int otherMonthOffset;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnSelectDateListener listener = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date, int rowIndex) {
                picked = date;
            }

            @Override
            public void onSelectOtherMonth(int offset, int rowIndex) {
                otherMonthOffset = offset;
            }
        };
        adapter = new CalendarViewAdapter(activity, listener, CalendarAttr.CalendayType.MONTH,
                new CustomDayView(activity, R.layout.custom_day, true));
        // May 2024 starts on a Wednesday
        adapter.notifyDataChanged(new CalendarDate(2024, 5, 3));
    }

    private View cell(int row, int column) {
        // The page list is indexed modulo 3, so this picks the page that shows the seed month.
        Calendar page = adapter.getPagers().get(MonthPager.CURRENT_DAY_INDEX % 3);
        // Each child of a page is a week row, and each child of a row is one day cell.
        return ((ViewGroup) page.getChildAt(row)).getChildAt(column);
    }

    private String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void pageStartsOnTheSundayBeforeTheFirstAndPicksDays() {
        assertEquals("2024-5-3", adapter.getPagers().get(MonthPager.CURRENT_DAY_INDEX % 3).getSeedDate().toString());
        // Weeks start on Sunday. May 1 is a Wednesday, so row 0 column 0 is Sunday 28 April and
        // the 1st sits at column 3.
        assertEquals("28", text(cell(0, 0), R.id.nim_tv_date));
        assertEquals("1", text(cell(0, 3), R.id.nim_tv_date));
        // Column 5 of row 0 is Friday 3 May, the seed date, so it starts out selected.
        assertEquals(View.VISIBLE, cell(0, 5).findViewById(R.id.nim_selected_background).getVisibility());

        // Row 1 starts on Sunday 5 May, so column 2 is Tuesday the 7th.
        cell(1, 2).performClick();
        assertEquals("2024-5-7", picked.toString());
        assertEquals(View.VISIBLE, cell(1, 2).findViewById(R.id.nim_selected_background).getVisibility());
        // Picking a new day clears the old day's highlight.
        assertEquals(View.GONE, cell(0, 5).findViewById(R.id.nim_selected_background).getVisibility());

        // Cleared so the next assertion proves that a tap on an April cell reports no date.
        picked = null;
        cell(0, 0).performClick();
        assertNull(picked);
        assertEquals(-1, otherMonthOffset);
    }

    @Test
    public void bookingCountsShowOnTheirDays() {
        BookingSchedule schedule = new BookingSchedule();
        schedule.confirmedNum = "2";
        HashMap<String, BookingSchedule> marks = new HashMap<>();
        marks.put("2024-5-9", schedule);
        adapter.setMarkData(marks);
        // The cells are refreshed after the marks are stored, before any cell is read.
        adapter.updateAllDateMarkData();
        // Row 1 column 4 is Thursday 9 May, the marked day.
        View day9 = cell(1, 4);
        assertEquals(View.VISIBLE, day9.findViewById(R.id.tv_confirm_number).getVisibility());
        assertEquals("2", text(day9, R.id.tv_confirm_number));
        // Friday the 10th has no mark. Its count view is INVISIBLE rather than GONE, so it keeps
        // its space in the cell.
        assertEquals(View.INVISIBLE, cell(1, 5).findViewById(R.id.tv_confirm_number).getVisibility());
    }
}
