/*
 * Serializable page of BillResult rows, with the overall total count carried as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class ListBillResult implements Serializable {
	private static final long serialVersionUID = 6431862032196372547L;
	public String total;//总数
	public List<BillResult> rows;//行数
}
