/*
 * Source-type list query: a name filter, an active flag and start/max paging.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 开单类型列表接口
 * 
 */
public class BillListSourceTypeRequest implements Serializable {
	public String name;
	public boolean isActive;
	public int start;
	public int max;
}
