/*
 * One day of the booking schedule: date, confirmed count and whether any bookings were finished.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 预约日程
 * 
 */
public class BookingSchedule implements Serializable {
	public boolean hasFinishedNum;
	public String dateCreated;
	public String confirmedNum;
}
