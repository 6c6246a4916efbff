/*
 * Full record of a stock transfer bill between two companies: code, date, type, amounts, state,
 * direction flag and remark. It also holds who sent, received, operated, voided or returned the
 * bill, with dates and reasons, plus the repayment state and the goods lines.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AllocateDetail implements Serializable {
	public String inventoryAllocateBillId;
	public String inventoryAllocateBillCode;
	public String inventoryAllocateBillDate;
	public String inventoryInAndOutType;
	public String num;
	public String total;
	public String totalTypeNum;
	public State allocateStateOption;//调拨单状态
	/**
	 * This is a boolean that defaults to false, so an unset direction reads as outgoing.
	 */
	public boolean allocateType;//调拨类型true 调入  false调出
	public String remark;
	//调出仓库信息
	public Company fromCompany;
	//调入仓库信息
	public Company toCompany;
	public Employee sender;//发货信息
	public String sendDate;
	public Employee receiver;//签收信息
	public String receiveDate;
	public Employee operator;
	public Employee detractor;//作废信息
	public String deprecateReason;
	public String deprecateDate;
	public Employee returnUser;//退货信息
	public String returnDate;
	public String returnReason;
	public String applyTotalNum;
	public String repaymentState;// 回款状态
	public State repaymentStateOption;// 回款状态
	public List<AllocateBillGoods> allocateBillGoods;
}
