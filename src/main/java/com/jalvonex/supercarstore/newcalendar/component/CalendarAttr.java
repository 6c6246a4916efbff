package com.jalvonex.supercarstore.newcalendar.component;

/**
 * Calendar settings: a page shows a whole month.
 */
public class CalendarAttr {
    public enum CalendayType {
        MONTH
    }
}
