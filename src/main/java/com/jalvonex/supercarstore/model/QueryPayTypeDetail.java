/*
 * One payment record in a pay-type listing: bill id, revenue type, car number, the amount and time
 * paid, and a remark, plus State options for revenue type and pay method and the operator. Money
 * and time values are strings. A list of revenue sub-type details and a member recharge
 * ModelDetail follow, and the trailing id fields link the record to a supplier debt, a revenue
 * entry, an inventory bill or a member card bill.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class QueryPayTypeDetail implements Serializable {
	/**
	 * 账单id
	 */
	public String billId;
	/**
	 * 营业类型
	 */
	public String type;
	/**
	 * 车牌号
	 */
	public String carNumber;
	/**
	 * 已付款
	 */
	public String paid;
	/**
	 * 付款日期
	 */
	public String paidTime;
	/**
	 * 备注
	 */
	public String remark;
	/**
	 * 营业类型option
	 */
	public State revenueTypeOption;
	/**
	 * 操作员option
	 */
	public Operator operator;
	/**
	 * 付款方式option
	 */
	public State payTypeOption;
	/**
	 * 消费类型的list
	 */
	public List<RevenueSubTypeDetail> revenueSubTypeDetail;
	/**
	 *会员充值
	 */
	public ModelDetail modelDetail;
	/*加盟商家付款id*/
	public String companySupplierDebtId;
	/*员工冲账流水*/
	public String revenueId;
	/*服务项目类型*/
	public String serviceCategoryNames;
	/*进货*/
	public String inventoryInAndOutBillId;
    /*会员充值*/
    public String memberCardBillId;
}
