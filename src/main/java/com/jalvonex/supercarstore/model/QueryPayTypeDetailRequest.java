/*
 * Filter for listing payment records: a time range, pay type and revenue type, an optional
 * consumption sub-type and custom pay-type id, a flag to include other revenue kinds, paged by
 * start and max.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryPayTypeDetailRequest implements Serializable {
	/**
	 * 起始时间
	 */
	public String startTime;
	/**
	 * 结束时间
	 */
	public String endTime;
	/**
	 * 付款类型
	 */
	public String payType;
	/**
	 * Paid-amount filter, kept as a string like the other money values in these models.
	 */
	public String paid;
	/**
	 * 营业类型
	 */
	public String revenueType;
	/**
	 * 起始
	 */
	public int start;
	/**
	 * 大小
	 */
	public int max;
	/**
	 * （当营业类型是消费时）子营业类型
	 */
	public RevenueSubType revenueSubType;
	/**
	 * 是否需要其他营业类型，如公司会员充值等
	 */
	public boolean needOtherRevenue;
    /**
     * 自定义结算方式ID
     */
    public String customPayTypeId;
}
