/*
 * Builds a month as 42 consecutive dates, starting from the Sunday on or before the first of the
 * month. Each date is kept as a [year, month, day] triple in cells, and DayAdapter draws one cell
 * per triple. showYearMonth rebuilds cells and drops any pending tap. A tap stores its position
 * and reports the "yyyy/M/d" date with the length of the month shown; refreshSelection later turns
 * that position into selectedDate. turnMonth steps through a single running month index and calls
 * the month listener only after the grid is rebuilt.
 */
package com.jalvonex.supercarstore.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month of days in a seven-column grid (six weeks, Sunday first) with the days of the months
 * before and after greyed. Dates are handed out as "yyyy/M/d"; marked dates ("yyyy-MM-dd") are
 * shown in colour. A tapped date becomes the picked one once refreshSelection is called.
 */
public class CalendarView extends GridView {

    public interface OnDateClickListener {
        void onDateClick(int position, int totalDay, String date);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    /**
     * The month shown; month runs 1-12, unlike Calendar.MONTH.
     */
    private int year;
    private int month;
    /**
     * Holds 42 entries once showYearMonth has run, and grid positions index it directly.
     */
    private final List<int[]> cells = new ArrayList<>();
    private List<String> markedDates = new ArrayList<>();
    /**
     * The picked date in dateAt's "yyyy/M/d" form. It is kept across month changes, so the date is
     * highlighted again whenever it shows in a grid.
     */
    private String selectedDate;
    /**
     * Position of the last tap, or -1 when none has come since the month was last shown.
     */
    private int clickedPosition = -1;
    private OnDateClickListener dateClickListener;
    private OnMonthChangeListener monthChangeListener;
    private final DayAdapter adapter = new DayAdapter();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
        setAdapter(adapter);
        Calendar today = Calendar.getInstance();
        // Calendar months are 0-based, so one is added to get the 1-12 month that showYearMonth
        // expects.
        showYearMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedPosition = position;
                if (dateClickListener != null) {
                    // totalDay is the length of the month shown, not the 42 cells of the grid.
                    dateClickListener.onDateClick(position, daysOf(year, month), dateAt(position));
                }
            }
        });
    }

    /**
     * MeasureSpec keeps its mode in the top two bits, so the size must fit in 30 bits;
     * Integer.MAX_VALUE >> 2 is the largest value that does, and AT_MOST with it lets the grid
     * take the full height of its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // all six weeks are shown, without scrolling
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    /** Shows the given month (1-12). */
    public void showYearMonth(int year, int month) {
        this.year = year;
        this.month = month;
        clickedPosition = -1;
        cells.clear();
        Calendar c = Calendar.getInstance();
        // clear() drops the time fields, so set() lands on midnight of the first with nothing left
        // over from now.
        c.clear();
        c.set(year, month - 1, 1);
        // Moves back to the Sunday that starts that week. A first on Wednesday (DAY_OF_WEEK 4)
        // moves back 3 days; a first on a Sunday moves 0.
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        // Six weeks always cover the month: at most 6 leading days plus at most 31 days is 37,
        // which is not more than 42.
        for (int i = 0; i < 42; i++) {
            cells.add(new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)});
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        adapter.notifyDataSetChanged();
    }

    public void showPreviousMonth() {
        turnMonth(-1);
    }

    public void showNextMonth() {
        turnMonth(1);
    }

    private void turnMonth(int offset) {
        // Counting months from year 0 makes crossing a year plain. December of year Y plus one
        // gives Y*12 + 11 + 1 = (Y+1)*12, which is year Y+1, month 1.
        int index = year * 12 + (month - 1) + offset;
        showYearMonth(index / 12, index % 12 + 1);
        if (monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    /** Marks the given dates ("yyyy-MM-dd"); the style argument is not used. */
    public void setMarkedDates(List<String> dates, int style) {
        // A null list is stored as an empty one, so getView can call contains with no check. The
        // caller's list itself is kept.
        markedDates = dates == null ? new ArrayList<String>() : dates;
        adapter.notifyDataSetChanged();
    }

    /** Makes the last tapped date the picked one. */
    public void refreshSelection() {
        // With no tap since the month was shown, the earlier pick stays as it is.
        if (clickedPosition >= 0) {
            selectedDate = dateAt(clickedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.dateClickListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    private String dateAt(int position) {
        int[] d = cells.get(position);
        return d[0] + "/" + d[1] + "/" + d[2];
    }

    private static int daysOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // getActualMaximum gives the month's real length, e.g. 29 for a leap-year February.
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            return dateAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView when the grid offers one. Text, gravity, height,
            // background and text colour are all set below, so nothing from another cell carries
            // over.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int[] d = cells.get(position);
            view.setGravity(Gravity.CENTER);
            view.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
            view.setText(String.valueOf(d[2]));
            // Marked dates are matched in zero-padded form, while the selection uses dateAt's
            // unpadded form.
            String dashed = String.format("%04d-%02d-%02d", d[0], d[1], d[2]);
            // A grid spans at most three consecutive months, so the month number alone tells
            // leading and trailing cells from the month shown.
            boolean inMonth = d[1] == month;
            // The picked date's colours win over grey and marked colours, even in a cell of a
            // neighbouring month.
            if (dateAt(position).equals(selectedDate)) {
                view.setBackgroundColor(Color.parseColor("#1E88E5"));
                view.setTextColor(Color.WHITE);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setTextColor(!inMonth ? Color.parseColor("#BDBDBD")
                        : markedDates.contains(dashed) ? Color.parseColor("#E53935") : Color.parseColor("#333333"));
            }
            return view;
        }
    }
}
