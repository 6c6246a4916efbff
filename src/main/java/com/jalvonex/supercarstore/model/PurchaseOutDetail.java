package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 退货单明细
 */
public class PurchaseOutDetail implements Serializable {
	/**
	 * 退货单id
	 */
	public String purchaseOutBillId;
	/**
	 * 退货单号
	 */
	public String purchaseOutBillCode;
	/**
	 * 退货单创建时间
	 */
	public String dateCreated;
	/**
	 * 商品种类合计
	 */
	public String goodsTotalNum;
	/**
	 * 商品金额合计
	 */
	public String total;
	/**
	 * 优惠金额
	 */
	public String discount;
	/**
	 * 物流
	 */
	public String shipping;
	/**
	 * 物流货款交付方式
	 */
	public State shippingPayTypeOption;
	/**
	 * 已付款金额
	 */
	public String paid;
	/**
	 * 记账金额
	 */
	public String onAccount;
	/**
	 * 已结算金额
	 */
	public String alreadyPaid;
	/**
	 * 退货单状态
	 */
	public State purchaseOutBillStateOption;
	/**
	 * 挂账还款状态
	 */
	public State billRepaymentStateOption;
	/**
	 * 供应商
	 */
	public SupplierDetail supplier;
	/**
	 * 关联入库单编码
	 */
	public String inventoryInAndOutBillCode;
	/**
	 * 入库员
	 */
	public Employee inventoryInUser;
	/**
	 * 关联采购单创建时间
	 */
	public String purchaseDateCreated;
	/**
	 * 采购人
	 */
	public Employee purchaseOutUser;
	/**
	 * 收款员
	 */
	public Employee payee;
	/**
	 * 退货人
	 */
	public Employee creator;
	/**
	 * 采购单结算时间
	 */
	public String purchaseTime;
	/**
	 * 预计收款时间
	 */
	public String receiveMoneyTime;
	/**
	 * 退货时间
	 */
	public String purchaseOutTime;
	/**
	 * 备注
	 */
	public String remark;
	/**
	 * 结算历史
	 */
	public List<CheckDetail> checkDetails;
	/**
	 * 退货商品
	 */
	public ArrayList<PurchaseOutBillGoods> purchaseOutBillGoods;
	/**
	 * true：取消状态的退货单
	 */
	public boolean isOldPurchaseBill;
	/**
	 * 作废时间
	 */
	public String cancelTime;
	/**
	 * 作废原因
	 */
	public String cancelReason;
	/**
	 * 作废人
	 */
	public UserInfo cancelUser;
}
