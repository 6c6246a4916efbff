/*
 * Pairs a dateCreated string with a reminder count, both held as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingSchedule implements Serializable {
	public String dateCreated;
	public String remindingNum;
}
