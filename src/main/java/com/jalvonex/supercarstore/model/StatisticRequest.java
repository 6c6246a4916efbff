package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class StatisticRequest implements Serializable {
	public String companyId;
	public String startTime;
	public String endTime;
	/**
	 * start and max are primitives and read 0 when unset, unlike the optional String filters,
	 * which can be left null to query all.
	 */
	public int start;
	public int max;
	/**
	 * 支付方式id(可选, 不传递该参数时查询所有的支付方式情况)
	 */
	public String customPayTypeId;
	/**
	 * 收支类别id(可选, 不传递该参数时查询所有的收支类别情况)
	 */
	public String revenueSubtypeId;
	/**
	 *(选填, 若不传则查询所有类型的单据)单据类型（
		维修开单:1， 采购入库单:6， 其他收支单:7，出入库分配单:13）
	 */
	public String sourceType;
	/**
	 * 是否是收入
	 */
	public String payType;
	/**
	 * 开始时间
	 */
	public String itemStartTime;
	/**
	 * 结束时间
	 */
	public String itemEndTime;
	/**
	 * 分析周期(1:按天,2:按周,3:按月,4:按年
	 */
	public int timeUnit;
	/**
	 * 趋势分析开始时间
	 */
	public String trendStartTime;
	/**
	 * 趋势分析结束时间
	 */
	public String trendEndTime;
}
