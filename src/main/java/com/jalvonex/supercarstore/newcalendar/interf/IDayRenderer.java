package com.jalvonex.supercarstore.newcalendar.interf;

import com.jalvonex.supercarstore.newcalendar.model.Day;

/**
 * A day cell: it is given its day, shows it, and makes fresh cells like itself for the other
 * days of a page.
 */
public interface IDayRenderer {
    void setDay(Day day);

    void refreshContent();

    IDayRenderer copy();
}
