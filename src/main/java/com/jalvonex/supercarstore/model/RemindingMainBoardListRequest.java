/*
 * Carries the same eight filter and paging fields as RemindingListRequest under a separate type;
 * start and max default to 0.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingMainBoardListRequest implements Serializable {
	public String clientId;
	public String remindingType;
	public String state;
	public String startTime;
	public String endTime;
	public String clientLevel;
	public int start;
	public int max;
}
