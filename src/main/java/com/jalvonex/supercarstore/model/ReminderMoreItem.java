/*
 * Reminder list entry that holds only the car it concerns.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ReminderMoreItem implements Serializable {
    public CarInfo car;
}
