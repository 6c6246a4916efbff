/*
 * Lays out a month page as six rows of seven cells, each cell a copy of the given renderer, and
 * refills the grid whenever showDate or update runs. update works out which date every cell holds
 * from the seed date and the adapter's picked date, and stores each Day in days. The click
 * listeners read days at tap time and turn a tap into a page turn or a pick. Taps do nothing until
 * showDate has run, because cells without a Day ignore clicks.
 */
package com.jalvonex.supercarstore.newcalendar.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.newcalendar.component.CalendarViewAdapter;
import com.jalvonex.supercarstore.newcalendar.component.State;
import com.jalvonex.supercarstore.newcalendar.interf.IDayRenderer;
import com.jalvonex.supercarstore.newcalendar.interf.OnSelectDateListener;
import com.jalvonex.supercarstore.newcalendar.model.CalendarDate;
import com.jalvonex.supercarstore.newcalendar.model.Day;

/**
 * One month page: six weeks of seven day cells, Sunday first. Days of the month before and after
 * fill the first and last weeks greyed; tapping one turns the page, tapping a day of the month
 * picks it.
 */
public class Calendar extends LinearLayout {
    private static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final OnSelectDateListener listener;
    private final CalendarViewAdapter adapter;
    /**
     * cells and days are indexed [row][column] in step: update writes both for the same cell, and
     * a tap on cells[r][c] reads days[r][c].
     */
    private final IDayRenderer[][] cells = new IDayRenderer[ROWS][COLUMNS];
    private final Day[][] days = new Day[ROWS][COLUMNS];
    private CalendarDate seedDate;

    public Calendar(Context context, OnSelectDateListener listener, CalendarViewAdapter adapter,
                    IDayRenderer renderer) {
        super(context);
        this.listener = listener;
        this.adapter = adapter;
        setOrientation(VERTICAL);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            // Height 0 with weight 1 splits the page into six equal rows, and the cells below get
            // width 0 with weight 1, which gives seven equal columns.
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int column = 0; column < COLUMNS; column++) {
                final int r = row;
                final int c = column;
                // Each cell is its own copy and is added as a View, so the renderer must also be a
                // View.
                IDayRenderer cell = renderer.copy();
                cells[row][column] = cell;
                View cellView = (View) cell;
                rowLayout.addView(cellView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                cellView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // days is read on each tap rather than captured, so the tap sees the Day
                        // from the latest update.
                        onDayClick(days[r][c]);
                    }
                });
            }
        }
    }

    public CalendarDate getSeedDate() {
        return seedDate;
    }

    /** Shows the month of the given date. */
    public void showDate(CalendarDate seedDate) {
        this.seedDate = seedDate;
        update();
    }

    /** Redraws every cell: its date, its state against the picked day, and its marks. */
    public void update() {
        if (seedDate == null) {
            return;
        }
        CalendarDate first = new CalendarDate(seedDate.year, seedDate.month, 1);
        int firstColumn = first.getFirstDayColumn();
        int monthDays = first.getMonthDays();
        CalendarDate previous = first.modifyMonth(-1);
        CalendarDate next = first.modifyMonth(1);
        int previousDays = previous.getMonthDays();
        CalendarDate selected = adapter.getSelectedDate();
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                // index is the cell's zero-based day in the shown month. When the 1st falls on a
                // Wednesday (firstColumn 3), row 0 column 0 gives -3 and row 1 column 0 gives 4,
                // which is the 5th.
                int index = row * COLUMNS + column - firstColumn;
                Day day;
                // A negative index counts back from the previous month's end: with a 30-day
                // previous month, index -3 gives 30 - 3 + 1 = 28, so the first three cells show
                // 28, 29 and 30.
                if (index < 0) {
                    day = new Day(State.PAST_MONTH,
                            new CalendarDate(previous.year, previous.month, previousDays + index + 1), row);
                } else if (index >= monthDays) {
                    // Past the month's end, cells count on from the 1st of the next month: in a
                    // 31-day month, index 31 gives day 1.
                    day = new Day(State.NEXT_MONTH,
                            new CalendarDate(next.year, next.month, index - monthDays + 1), row);
                } else {
                    CalendarDate date = new CalendarDate(seedDate.year, seedDate.month, index + 1);
                    // Only a day of the shown month can be SELECT; the picked date, when it
                    // appears in a greyed cell, stays PAST_MONTH or NEXT_MONTH.
                    day = new Day(date.equals(selected) ? State.SELECT : State.CURRENT_MONTH, date, row);
                }
                days[row][column] = day;
                cells[row][column].setDay(day);
                cells[row][column].refreshContent();
            }
        }
    }

    private void onDayClick(Day day) {
        // Before the first update no Day is stored, so the tap is ignored.
        if (day == null) {
            return;
        }
        if (day.getState() == State.PAST_MONTH) {
            listener.onSelectOtherMonth(-1, day.getPosRow());
        } else if (day.getState() == State.NEXT_MONTH) {
            listener.onSelectOtherMonth(1, day.getPosRow());
        } else {
            // The adapter's picked date changes before the listener is told; the cells on this
            // page keep their states until update runs again.
            adapter.setSelectedDate(day.getDate());
            listener.onSelectDate(day.getDate(), day.getPosRow());
        }
    }
}
