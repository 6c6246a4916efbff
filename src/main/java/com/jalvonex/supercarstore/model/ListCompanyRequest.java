/*
 * Serializable company search by keyword, with a start row and row count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ListCompanyRequest implements Serializable {
	public String key;//关键字
	public int start;//起始行
	public int max;//查询多少条
}
