/*
 * Request for an inventory-in purchase bill: supplier, in-and-out type, discount, shipping and
 * payment details, amounts, and the goods lines.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class AddInventoryInRequest implements Serializable {
	public String inventoryInAndOutType;
	public String supplierId;
	public float discount;// 折扣
	public String shipping;// 运费
	public String remark;// 备注
	public String shippingPayType;// 运费支付方式
	public String payType;// 货款支付方式
	public String total;// 总金额
	public String paid;// 已付款
	public List<PurchaseBillGoods> purchaseBillGoods;
}
