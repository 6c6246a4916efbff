/*
 * Car search request by keyword or VIN code, paged with a start offset and a maximum count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryCarRequest implements Serializable {

	/**
	 * 关键字
	 */
	public String key;

	/**
	 * 开始
	 */
	public int start;

	/**
	 * 最大条数
	 */
	public int max;

	/**
	 * 车架号
	 */
	public String vinCode;
}
