/*
 * Serializable group of revenue entries that share one date string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class FindRevenueDetailItem implements Serializable {
	public String date;
    public List<FindRevenueDetail> findRevenueDetailList;
}
