/*
 * Serializable client search with paging start and max, level, a time range, a key, a company, a
 * consumption sort, and optional VIP and WeChat-binding filters that apply only when not null.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ClientQueryRequest implements Serializable
{
	public int max, start;

	public String clientLevel;

	public String endTime;

	public String key;

	public String startTime;

	public Company company;

	public String orderByConsumePrice;//按客户消费排序

	public ClientLevelOption clientLevelOption;

	public Boolean isVip;//不为null表示‘是否vip’条件有用，否则没用

	public Boolean isBindWechatOpenId;// 不为null表示‘是否绑定微信openId’条件有用，否则没用
}
