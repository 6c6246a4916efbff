/*
 * One trend point: a date, its total, the lastTotal figure and a per-subtype breakdown.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class TrendAnalysisDetail implements Serializable {
	public String dateCreated;
	public String total;
	public String lastTotal;
	public List<RevenueSubTypeDetail> revenueSubTypeDetail;
}
