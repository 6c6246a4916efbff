/*
 * Serializable filter for purchase-return bills by return code, goods, time range, supplier and
 * returning user (each as object and id), two states, and key.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FilterSelectPurchaseOutListInfo implements Serializable {
	// 退货单号
	public String purchaseOutBillCode;
	public String goodsCode;
	public String goodsName;
	public String startTime;
	public String endTime;
	// 供货商
	public SupplierDetail supplierDetail;
	public String supplierId;
	// 采购人员
	public Employee purchaseOutUser;
	public String purchaseOutUserId;
	// 到货状态
	public State purchaseOutBillState;
	// 是否付款
	public State billRepaymentState;
	public String key;
}
