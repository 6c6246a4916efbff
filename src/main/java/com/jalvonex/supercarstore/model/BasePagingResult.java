package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a list: its rows and the count of all rows, as text.
 */
public class BasePagingResult<T> implements Serializable {
	private List<T> rows;
	private String total;

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
