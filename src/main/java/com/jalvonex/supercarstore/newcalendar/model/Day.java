package com.jalvonex.supercarstore.newcalendar.model;

import com.jalvonex.supercarstore.newcalendar.component.State;

/**
 * One cell of a month page: its date, its state on that page and its row.
 */
public class Day {
    private final State state;
    private final CalendarDate date;
    private final int posRow;

    public Day(State state, CalendarDate date, int posRow) {
        this.state = state;
        this.date = date;
        this.posRow = posRow;
    }

    public State getState() {
        return state;
    }

    public CalendarDate getDate() {
        return date;
    }

    public int getPosRow() {
        return posRow;
    }
}
