/*
 * Serializable supplier search by keyword and state, paged by start row and row count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListDistributorRequest implements Serializable {
	public String key;//供货商信息
	public String state;//是内部供应商（和股东共用一个接口）（Y是内部供应商）
	public int start;//起始行
	public int max;//查询多少条
}
