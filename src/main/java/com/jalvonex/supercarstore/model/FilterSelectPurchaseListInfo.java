/*
 * Serializable filter for purchase bills by codes, goods, time range, supplier, purchaser, arrival
 * and repayment states, key and car number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FilterSelectPurchaseListInfo implements Serializable {
    public String purchaseBillCode;
    public String supplyBillCode;
    public String goodsCode; // 商品编码
    public String goodsName; // 商品名称
    public String startTime;
    public String endTime;
    public SupplierDetail supplierDetail;// 供货商
    /**
     * Supplier and purchaser each exist as both an object and an id, and nothing here keeps each
     * pair in step.
     */
    public String supplierId;
    public Employee purchaseUser; // 采购人员
    public String purchaseUserId;
    // 到货状态 0未到货  1全部到货  2部分到货
    public State purchaseBillState;
    // 是否付款
    public State billRepaymentState;
    public String key;
    // 车牌号
    public String carNumber;
}
