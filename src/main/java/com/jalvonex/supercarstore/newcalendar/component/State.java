package com.jalvonex.supercarstore.newcalendar.component;

/**
 * How a day cell stands on its month page: a day of the shown month, the picked day, or a
 * greyed day of the month before or after.
 */
public enum State {
    CURRENT_MONTH, SELECT, PAST_MONTH, NEXT_MONTH
}
