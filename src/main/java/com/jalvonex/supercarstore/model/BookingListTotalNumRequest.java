/*
 * Filters for booking counts: service type and time range.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 预约数量筛选条件
 * 
 */
public class BookingListTotalNumRequest implements Serializable {
	public String bookingServiceType;
	public String startTime;
	public String endTime;
}
