/*
 * Booking service type given as a code and as a State option, with its alarm count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 预约服务类型
 * 
 */
public class BookingService implements Serializable {
	public State bookingServiceTypeOption;
	public String bookingServiceType;
	public String alarmNum;
}
