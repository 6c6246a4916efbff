package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * Asks for one page: the first row (start) and the page size (max).
 */
public class BasePagingRequest implements Serializable {
	private int start;
	private int max;

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
