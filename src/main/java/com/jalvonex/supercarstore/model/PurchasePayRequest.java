package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 采购结算请求model
 */
public class PurchasePayRequest implements Serializable {
	/**
	 * 采购单id
	 */
	public String purchaseBillId;
	/**
	 * 运费结算
	 */
	public CheckDetail shippingCheckDetail;
	/**
	 * 采购结算
	 */
	public List<CheckDetail> purchaseCheckDetails;
	/**
	 * 操作员
	 */
	public String operatorId;

}
