/*
 * One reminder setting; each period is an int paired with a separate int unit field, and type and
 * state exist both as raw ints and as State options.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingSetting implements Serializable {
	public String settingId;
	public int type;
	public State typeOption;
	public String title;
	public State stateOption;
	public String childTitle;
	public int state;
	public int remindPeriod;
	public int remindPeriodUnit;
	public int endPeriod;
	public int endPeriodUnit;
	public int wxPeriod;
	public int wxPeriodUnit;
}
