/*
 * Trend query over a time range with a revenue type; timeUnit here is a String, unlike the int in
 * StatisticRequest.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class TrendAnalysisRequest implements Serializable {
	public String startTime;
	public String endTime;
	public String revenueType;
	/**
	 * 是否需要详情
	 */
	public boolean needDetail;
	/**
	 * 分析周期：1-天!2-周!3-月!4-年
	 */
	public String timeUnit;
}
