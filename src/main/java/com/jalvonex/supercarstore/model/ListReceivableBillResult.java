/*
 * Serializable page of receivable bill rows with a string total count.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ListReceivableBillResult implements Serializable {
	public String total;//总数
	public List<ListReceivableBillsRow> rows;//行数
}
