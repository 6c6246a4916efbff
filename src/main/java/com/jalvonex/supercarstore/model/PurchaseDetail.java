/*
 * Detail of a purchase bill that shares many fields with PurchaseBatchDetail. It adds the
 * inventory-in bill code, the posting date and the goods total count. The goods come as an
 * ArrayList, and money, counts and dates are all strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PurchaseDetail implements Serializable {
    /**
     * payUser and creator are Employee objects, null until set.
     */
    public Employee payUser;
    public Employee creator;
    /**
     * 支付方式
     */
    public State billRepaymentStateOption;
    /**
     * 采购单状态
     */
    public State purchaseBillStateOption;
    /**
     * 供应商
     */
    public SupplierDetail supplier;
    /**
     * 供应商单号
     */
    public String supplyBillCode;
    /**
     * 备注
     */
    public String remark;
    /**
     * 采购日期
     */
    public String purchaseTime;
    /**
     * 支付日期
     */
    public String payTime;
    /**
     * 取消时间
     */
    public String cancelTime;
    /**
     * 取消原因
     */
    public String cancelReason;
    /**
     * 付单总价
     */
    public String total;
    /**
     * Paid amount as a string, so comparing it with total needs both parsed first.
     */
    public String paid;// 已付金额
    /**
     * 是否已采购
     */
    public boolean isOldPurchaseBill;
    /**
     * 运费
     */
    public String shipping;
    /**
     * 优惠
     */
    public String discount;
    /**
     * 物流
     */
    public State shippingPayTypeOption;
    /**
     * 采购单id
     */
    public String purchaseBillId;
    /**
     * 采购商品详情
     */
    public ArrayList<PurchaseBillGoods> purchaseBillGoods;
    /**
     * 采购人
     */
    public Employee purchaseUser;
    /**
     * 入库人
     */
    public Employee inventoryInUser;
    /**
     * 采购单单号
     */
    public String purchaseBillCode;
    /**
     * 制单日期
     */
    public String dateCreated;
    /**
     * 采购总数
     */
    public String goodsTotalNum;
    /**
     * 采购单入库单号
     */
    public String inventoryInAndOutBillCode;
    /**
     * 对账信息
     */
    public List<CheckDetail> checkDetails;
    /**
     * 入库日期
     */
    public String inventoryInDate;
    /**
     * 采购单过账日期
     */
    public String purchaseDateCreated;
    /**
     * Payment type option. PurchaseBatchDetail documents the same field with codes for unpaid,
     * partly paid and paid.
     */
    public State purchaseTypeOption;
    /**
     * The cancelling user is a UserInfo here, while PurchaseBatchDetail holds an Employee, so
     * copying between the two classes needs a conversion.
     */
    public UserInfo cancelUser;
}
