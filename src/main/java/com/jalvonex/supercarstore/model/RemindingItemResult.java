/*
 * One reminder list entry; multiNum is a primitive int, so it reads 0 when unset, unlike the
 * string fields, which stay null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingItemResult implements Serializable {
	public String remindingId;
	public String title;
	public String remindTime;
	public String endTime;
	public boolean isMulti;
	public int multiNum;
	public State typeOption;
	public State stateOption;
	public CarInfo car;
	public boolean isRead;
}
