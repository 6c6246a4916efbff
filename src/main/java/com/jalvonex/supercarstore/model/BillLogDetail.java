/*
 * One bill log entry: operator, operation type, finish time, description and log id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 获取 开单记录 数据
 * 
 */
public class BillLogDetail implements Serializable {
	public Creator operator;
	public State operationTypeOption;
	public String finishTime;
	public String description;
	public String billLogId;

}
