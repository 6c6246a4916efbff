/*
 * Filter fields for a reminder schedule query, all strings and without the start and max paging
 * fields that the list requests carry.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingScheduleRequest implements Serializable {
	public String remindingType;
	public String state;
	public String startTime;
	public String endTime;
	public String clientLevel;
}
