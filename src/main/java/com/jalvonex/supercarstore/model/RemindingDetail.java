/*
 * Describes one reminder as shown in a list, with isMulti and multiNum kept as separate fields.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingDetail implements Serializable {
	public String remindingId;
	public String title;
	public String remindTime;
	public String viewType;
	public String isShowViewType;
	public String date;
	public String bookingTime;
	public String endTime;
	public boolean isMulti;
	/**
	 * multiNum is a String here, whereas RemindingItemResult keeps the same count as an int.
	 */
	public String multiNum;
	public State typeOption;
	public State stateOption;
	public String closeTime;
	public String closeReason;
	public CarInfo car;
	public boolean isRead;
}
