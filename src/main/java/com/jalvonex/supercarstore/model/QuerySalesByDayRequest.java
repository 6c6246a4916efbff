/*
 * Request for daily sales figures between a start time and an end time, both given as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QuerySalesByDayRequest implements Serializable {
	private static final long serialVersionUID = 8429829437289046962L;
	/**
	 *开始时间
	 */
	public String start;
	/**
	 *结束时间
	 */
	public String end;
}
