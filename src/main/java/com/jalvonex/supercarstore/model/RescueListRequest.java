/*
 * Paging fields plus a listHistory flag, which defaults to false when unset.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RescueListRequest implements Serializable {
	public int start;
	public int max;
	public boolean listHistory;
}
