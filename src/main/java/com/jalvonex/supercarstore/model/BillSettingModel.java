/*
 * Bill workflow settings: switches for multiple bills, cloud goods and cloud services, reverse
 * settlement with its deadline type, and default goods and service categories; the booleans start
 * false.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 开单 多单和流程设置 model
 * 
 */
public class BillSettingModel implements Serializable {
	public boolean multiBill;
	public boolean usingCloudGoods;
	public boolean usingCloudService;
	public boolean openReverseSettlement;//是否开启反向结算
	public String reverseSettlementDeadlineType;//反向结算时间期限字典值，字典值：日期/自然月/自然季度/自然年
	public BillCategory goodsCategory;
	public BillCategory serviceCategory;
}
