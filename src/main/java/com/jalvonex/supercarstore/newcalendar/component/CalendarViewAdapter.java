/*
 * Feeds a MonthPager with month pages drawn by three reused Calendar views. It keeps a seed date
 * anchored at basePosition, the picked date and the current position. Both instantiateItem and
 * notifyDataChanged show seedDate moved by position minus basePosition months. notifyDataChanged
 * re-anchors basePosition on the current page, so a new date appears where the user already is.
 * Mark maps live in static Utils fields, so setMarkData or setMarkData2 must be followed by
 * updateAllDateMarkData before the pages show the new marks.
 */
package com.jalvonex.supercarstore.newcalendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalvonex.supercarstore.model.BookingSchedule;
import com.jalvonex.supercarstore.model.RemindingSchedule;
import com.jalvonex.supercarstore.newcalendar.Utils;
import com.jalvonex.supercarstore.newcalendar.interf.IDayRenderer;
import com.jalvonex.supercarstore.newcalendar.interf.OnSelectDateListener;
import com.jalvonex.supercarstore.newcalendar.model.CalendarDate;
import com.jalvonex.supercarstore.newcalendar.view.Calendar;
import com.jalvonex.supercarstore.newcalendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Month pages for a MonthPager. Three Calendar pages are reused (page position % 3); the page at
 * the base position shows the seed date's month, each page further on one month later. The
 * picked day is kept here so every page draws it.
 */
public class CalendarViewAdapter extends PagerAdapter {
    /**
     * Positions run from 0 to twice CURRENT_DAY_INDEX minus one. The start page therefore has
     * CURRENT_DAY_INDEX earlier months and one fewer later months.
     */
    private static final int PAGE_COUNT = MonthPager.CURRENT_DAY_INDEX * 2;

    private final ArrayList<Calendar> calendars = new ArrayList<>();
    private CalendarDate seedDate = new CalendarDate();
    /**
     * Starts as the same object as seedDate; both fields are replaced, never modified, here.
     */
    private CalendarDate selectedDate = seedDate;
    private int basePosition = MonthPager.CURRENT_DAY_INDEX;
    private int currentPosition = MonthPager.CURRENT_DAY_INDEX;

    public CalendarViewAdapter(Context context, OnSelectDateListener listener,
                               CalendarAttr.CalendayType calendarType, IDayRenderer dayRenderer) {
        // Three views are enough for the current page and its two neighbours, since positions p-1,
        // p and p+1 fall in different slots modulo 3.
        for (int i = 0; i < 3; i++) {
            calendars.add(new Calendar(context, listener, this, dayRenderer));
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: position 500 uses view 500 % 3 = 2; if that view is still attached for position
        // 497, it is detached first.
        Calendar calendar = calendars.get(position % calendars.size());
        if (calendar.getParent() != null) {
            ((ViewGroup) calendar.getParent()).removeView(calendar);
        }
        // Records which position the view now shows; destroyItem compares against it before
        // removing.
        calendar.setTag(position);
        container.addView(calendar);
        // Example: with basePosition 500, position 502 shows the month two after seedDate's.
        calendar.showDate(seedDate.modifyMonth(position - basePosition));
        return calendar;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // the page may already be showing another position
        if (Integer.valueOf(position).equals(view.getTag())) {
            container.removeView(view);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Remembered so notifyDataChanged knows which page to re-anchor on.
        currentPosition = position;
    }

    public ArrayList<Calendar> getPagers() {
        return calendars;
    }

    public CalendarDate getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(CalendarDate date) {
        selectedDate = date;
        // Every page redraws, so the old pick is cleared and the new one is drawn.
        updateAllDateMarkData();
    }

    /** Shows the given date's month on the current page (its neighbours around it) and picks it. */
    public void notifyDataChanged(CalendarDate date) {
        seedDate = date;
        selectedDate = date;
        basePosition = currentPosition;
        // Only the current page and its two neighbours are refreshed; other positions take their
        // month from the new seed when they are instantiated.
        for (int position = currentPosition - 1; position <= currentPosition + 1; position++) {
            calendars.get(position % calendars.size()).showDate(seedDate.modifyMonth(position - basePosition));
        }
    }

    public void setMarkData(HashMap<String, BookingSchedule> data) {
        // Replaces the static map that all pages read; nothing is redrawn until
        // updateAllDateMarkData runs.
        Utils.setMarkData(data);
    }

    public void setMarkData2(HashMap<String, RemindingSchedule> data) {
        Utils.setMarkData2(data);
    }

    /** Redraws every page, with the marks set last. */
    public void updateAllDateMarkData() {
        for (Calendar calendar : calendars) {
            calendar.update();
        }
    }
}
