/*
 * Serializable request holding a purchase bill id, a purchase-out bill id and a reason.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CommonPurchaseOperateRequest implements Serializable
{
	public String purchaseBillId;
	public String purchaseOutBillId;
	public String reason;
}
