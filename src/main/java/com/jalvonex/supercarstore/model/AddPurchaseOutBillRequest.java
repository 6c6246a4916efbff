/*
 * Request for a purchase-out bill: supplier, total and paid amounts, discount, user, time, goods
 * count, remark and goods lines.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AddPurchaseOutBillRequest implements Serializable {
	public String purchaseOutBillId;
	public String total;
	public String paid;
	public float discount;
	public String supplierId;
	public String remark;
	public String purchaseOutUserId;
	public String goodsTotalNum;
	public String purchaseOutTime;
	public List<PurchaseOutBillGoods> purchaseOutBillGoods;
}
