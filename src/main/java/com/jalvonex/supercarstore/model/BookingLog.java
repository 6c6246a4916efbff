/*
 * One booking log line: creation time and text.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 预约日志信息
 * 
 */
public class BookingLog implements Serializable {
	public String dateCreated;
	public String content;
}
