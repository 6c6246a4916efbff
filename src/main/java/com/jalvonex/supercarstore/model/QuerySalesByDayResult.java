/*
 * Daily sales summary: total sales amount and counts of cars, guests and member visits as strings,
 * plus four DepositPay breakdowns covering business income, other income, consumption spending and
 * other spending.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QuerySalesByDayResult implements Serializable {
	private static final long serialVersionUID = 6981466648133439626L;
	/*实时总销售额*/
	public String totalSaleAmount;
	/*消费车辆次数*/
	public String totalCar;
	/*消费用户人次*/
	public String totalGuest;
	/*会员消费人次*/
	public String totalMember;
	/*经营收入*/
	public DepositPay businessDetail;
	/*其他收入*/
	public DepositPay incomeDetail;
	/*消费支出*/
	public DepositPay paymentDetail;
	/*其他支出*/
	public DepositPay otherDetail;
}
