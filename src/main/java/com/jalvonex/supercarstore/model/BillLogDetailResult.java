/*
 * Snapshot of a bill at one log entry: discount, total, paid, creation date and the goods, service
 * and member-card lines.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 获取 开单记录 开单快照
 * 
 */
public class BillLogDetailResult implements Serializable {
	public float discount;
	public String total;
	public String dateCreate;
	public String paid;
	public List<GoodsBillDetail> billGoods;
	public List<ServiceBillDetail> billServices;
	public List<MemberItem> billMemberCards;

}
