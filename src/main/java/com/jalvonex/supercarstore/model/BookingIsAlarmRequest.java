/*
 * Dates to check for booking reminders.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 检索日期是否有预约提醒
 * 
 */
public class BookingIsAlarmRequest implements Serializable {
	public List<String> dates;
}
