/*
 * Bundles what one payment step needs: the amount, the order submission request, the
 * pending-receipt detail, the bill type code and an optional car number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ShouQianBaPayInfo implements Serializable {

	public String totalAmount;
	public SaveAndCheckRequest saveAndCheckRequest; //提交订单的参数
	public ShouQianBaReceivedCheckDetail shouQianBaReceivedCheckDetail;//查询待收款信息返回的参数
	public String billType;//(1: 维修快单,2:维修正式开单,3:采购单,4:入库单,5:出库单,6:零售单)
	public String carNumber;//车牌号，零售单没用车牌号(可选)
}
