/*
 * Titled group of reminders with an int total and the list of reminder rows.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ReminderGroupItem implements Serializable {
    public String title;
    public int total;
    public List<Reminding> rows;
}
