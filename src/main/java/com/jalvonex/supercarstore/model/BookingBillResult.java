/*
 * Page of booking bills, with the total count as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 预约
 * 
 */
public class BookingBillResult implements Serializable {
	public String total;
	public List<BookingBill> rows;
}
