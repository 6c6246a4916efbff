/*
 * A revenue subtype with its total and lastTotal as strings and a statistic type option.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RevenueSubTypeDetail implements Serializable{
	public String revenueSubtypeId;
	public String revenueSubtypeName;
	public String total;
	public String lastTotal;
	public State statisticTypeOption;
}
