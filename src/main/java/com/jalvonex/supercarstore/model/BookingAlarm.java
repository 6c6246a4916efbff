/*
 * Whether a date has a booking reminder.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 有预约提醒
 * 
 */
public class BookingAlarm implements Serializable {
	public boolean isAlarm;
	public String date;
}
