/*
 * Time range for the booking dashboard.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 预约主面板信息请求
 * 
 */
public class BookingMainBoardRequest implements Serializable {
	public String startTime;
	public String endTime;
}
