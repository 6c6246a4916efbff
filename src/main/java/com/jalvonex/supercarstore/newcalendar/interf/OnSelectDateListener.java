package com.jalvonex.supercarstore.newcalendar.interf;

import com.jalvonex.supercarstore.newcalendar.model.CalendarDate;

/**
 * Told when a day of the shown month is picked, or when a greyed day of the month before (-1)
 * or after (1) is tapped.
 */
public interface OnSelectDateListener {
    void onSelectDate(CalendarDate date, int rowIndex);

    void onSelectOtherMonth(int offset, int rowIndex);
}
