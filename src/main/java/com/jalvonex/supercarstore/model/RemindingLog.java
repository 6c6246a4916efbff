/*
 * One entry in a reminder's history, as listed in Reminding.logs; it carries both its own
 * typeOption and a separate remindingStateOption.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class RemindingLog implements Serializable{
	public String logId;
	public String type;
	public State typeOption;
	public String detail;
	public ModelDetail modelDetail;
	public String operatorName;
	public String processTime;
	public Creator createOwner;
	public String carNumber;
	public State remindingStateOption;
}
