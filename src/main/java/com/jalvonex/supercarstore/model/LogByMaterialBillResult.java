/*
 * Serializable picking log entry with creation date, operator name, state and per-goods log
 * details.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

//领料单领料记录返回model
public class LogByMaterialBillResult implements Serializable {
	public String dateCreated;
	public String operatorName;
	public String state;
	public List<MaterialBillLogDetail> materialBillLogDetail;
}
