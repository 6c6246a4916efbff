/*
 * Booking dashboard: a count of bookings awaiting confirmation, a flag for whether any exist, and
 * the confirmed and finished lists.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 预约主面板信息结果
 * 
 */
public class BookingMainBoardResult implements Serializable {
	//待确认预约单数量
	public String toBeConfirmedCount;
	public boolean hasToBeConfirmed;
	public List<BookingBill> confirmed;
	public List<BookingBill> finished;
}
