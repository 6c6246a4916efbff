/*
 * Booking counts by state, each held as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 预约数量信息
 * 
 */
public class BookingListTotalNumResult implements Serializable {
	public String confirmedNum;
	public String finishedNum;
	public String canceledNum;
	public String toBeConfirmedNum;
}
