package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class LakalaPayResult implements Serializable{
	public String authcode;//授权号
	public String refernumber;//参考号
	public String orderid_scan;//原始订单号
	public String merid;//商户号
	public String termid;//终端号
	public String batchno;//批次号
	public String systraceno;//流水号
	/**
	 * Fourteen digits: four for the year, then two each for month, day, hour, minute and second.
	 */
	public String time_stamp;//yyyyMMddHHmmss
}
