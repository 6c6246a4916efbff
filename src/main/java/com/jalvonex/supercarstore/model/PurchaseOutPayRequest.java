package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 退货结算
 */
public class PurchaseOutPayRequest implements Serializable {
	/**
	 * 退货单id
	 */
	public String purchaseOutBillId;
	/**
	 * 操作员id
	 */
	public String operatorId;
	/**
	 * 结算detail
	 */
	public List<CheckDetail> checkDetails;
}
