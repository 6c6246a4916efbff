/*
 * Time range for the booking schedule.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 预约日程
 * 
 */
public class BookingScheduleRequest implements Serializable {
	public String startTime;
	public String endTime;
}
