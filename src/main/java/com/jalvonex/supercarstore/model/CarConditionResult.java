/*
 * Combines a bill with its car check: items, time, operator, and the result both as a code and as
 * text, plus a filtered item list.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车函数据
 */
public class CarConditionResult implements Serializable{
	public BillDetailResult bill;// 消费单
	public String detectionId;// 车检单id
	public List<CarCheckItem> detectionItems;// 车检单信息
	public String detectTime;// 检测时间
	public String operatorName;// 检测师傅
	public String result;// 检测结果(1-通过，0-不通过)
	public String conditionResult;//检测结果（通过，不通过）
	public String dateCreated;
	public List<CarCheckItem> detectionItemsResult;// 车检单信息过滤了不通过的
}
