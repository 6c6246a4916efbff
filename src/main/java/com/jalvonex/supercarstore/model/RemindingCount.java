/*
 * Carries three reminder counts, each held as a String rather than a number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingCount implements Serializable{
	public String remindNum;
	public String todayRemindNum;
	public String moreNum;
}
