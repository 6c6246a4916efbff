/*
 * Filters sales detail by pay type, service item and start and end strings, with isIncomeDetail
 * defaulting to false.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class SalesDetailByPayTypeRequest implements Serializable {
	private static final long serialVersionUID = 2472909231280908385L;
	public String payType;
	public String serviceItemId;
	public String start;
	public String end;
	public boolean isIncomeDetail;
}
