/*
 * Request carrying a list of phone entries used to look up connected cars.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryCarsConnectRequest implements Serializable {
	private static final long serialVersionUID = -2957047185733521189L;

	/**
	 * 电话列表
	 */
	public List<Phone> phoneList;

	/**
	 * Starts with an empty ArrayList so callers can add phones without creating the list first.
	 */
	public QueryCarsConnectRequest() {
		phoneList = new ArrayList<Phone>();
	}
}
