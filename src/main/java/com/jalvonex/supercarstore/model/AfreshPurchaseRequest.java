/*
 * Purchase bill data keyed by purchaseBillId: amounts, discount, supplier, user, shipping, time,
 * type and goods lines; discount is a String here.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AfreshPurchaseRequest implements Serializable {
	public String purchaseBillId;
	public String total;
	public String paid;
	public String discount;
	public String supplierId;
	public String remark;
	public String purchaseUserId;
	public String shipping;
	public String purchaseTime;
	public String purchaseType;
	public List<PurchaseBillGoods> purchaseBillGoods;
}
