/*
 * Filter and paging fields for a reminder list query; start and max are primitive ints that
 * default to 0 when unset.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingListRequest implements Serializable {
	public String clientId;
	public String remindingType;
	public String state;
	public String startTime;
	public String endTime;
	public String clientLevel;
	public int start;
	public int max;
}
