/*
 * Full view of one purchase bill. It holds codes, dates, totals, payment and bill states,
 * shipping, reconciliation entries, the goods lines, and the staff who created, bought, received,
 * paid or cancelled it. Money and counts are strings, while the three states come as State objects
 * whose codes are listed on their fields.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

/**
 * 采购账单详情
 */
public class PurchaseBatchDetail implements Serializable {
    /**
     * 采购单ID
     */
    public String purchaseBillId;
    /**
     * 采购单单号
     */
    public String purchaseBillCode;
    /**
     * 采购总数量
     */
    public String purchaseNum;
    /**
     * 采购总价格
     */
    public String total;
    /**
     * 制单日期
     * */
    public String dateCreated;
    /**
     * 采购日期
     */
    public String purchaseTime;
    /**
     * 入库日期
     */
    public String inventoryInDate;
    /**
     * 还款状态 2 未付 3 已付 4 部分已付
     */
    public State billRepaymentStateOption;
    /**
     *采购单状态  0 未审核 1 正常状态  2 已废弃
     */
    public State purchaseBillStateOption;
    /**
     * null 0:未付款 1:部分已付 2:已付款
     */
    public State purchaseTypeOption;
    /**
     *已付
     */
    public String paid;
    public String alreadyPaid;
    /**
     * 应付
     */
    public String onAccount;
    /**
     * 供应商名字
     */
    public String supplierName;
    /**
     * 优惠
     */
    public String discount;
    /**
     * 对账信息
     */
    public List<CheckDetail> checkDetails;
    /**
     * 物流付方式
     */
    public State shippingPayTypeOption;
    /**
     *物流费用
     */
    public String shipping;
    /**
     * 入库数量
     */
    public String totalNum;
    /**
     * 是否已采购
     */
    public boolean isOldPurchaseBill;
    /**
     * Goods lines of this bill, each a PurchaseBillGoods with its own price, quantity and storage
     * place.
     */
    public List<PurchaseBillGoods> purchaseBillGoods;
    public SupplierDetail supplier;
    public String supplyBillCode;
    public String remark;
    /**
     * Staff for each step of the bill, held as Employee objects. Each one stays null unless set.
     */
    public Employee purchaseUser;
    public Employee inventoryInUser;
    public Employee payUser;
    public Employee cancelUser;
    public Employee creator;
    public String payTime;
    public String cancelTime;
    public String cancelReason;
}
