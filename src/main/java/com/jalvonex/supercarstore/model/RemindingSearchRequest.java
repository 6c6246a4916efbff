/*
 * Keyword and state filter with start and max paging ints, which default to 0.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingSearchRequest implements Serializable {
	public String keyword;
	public String state;
	public int start;
	public int max;
}
