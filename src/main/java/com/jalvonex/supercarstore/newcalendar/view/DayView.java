/*
 * Base for day cells: it inflates the given layout as its own content and keeps the Day it is
 * handed. On refresh it only asks to be redrawn, so subclasses show the day from the day field
 * when they draw.
 */
package com.jalvonex.supercarstore.newcalendar.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jalvonex.supercarstore.newcalendar.interf.IDayRenderer;
import com.jalvonex.supercarstore.newcalendar.model.Day;

/**
 * Base of a day cell: the cell layout inflated into this view, and the day it shows.
 */
public abstract class DayView extends FrameLayout implements IDayRenderer {
    protected Day day;
    protected Context context;
    protected int layoutResource;

    public DayView(Context context, int layoutResource, boolean isBookingOrReminding) {
        super(context);
        this.context = context;
        this.layoutResource = layoutResource;
        // Passing this as the root attaches the inflated layout's views directly to this cell.
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    @Override
    public void setDay(Day day) {
        this.day = day;
    }

    @Override
    public void refreshContent() {
        invalidate();
    }
}
