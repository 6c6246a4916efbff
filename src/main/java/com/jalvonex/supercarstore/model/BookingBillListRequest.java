/*
 * Booking list filters by service type, state, plate and time range, with start/max paging.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 预约日志列表
 * 
 */
public class BookingBillListRequest implements Serializable {
	public String bookingServiceType;
	public String bookingBillState;
	public String carNumber;
	public String startTime;
	public String endTime;
	public int start;
	public int max;
}
