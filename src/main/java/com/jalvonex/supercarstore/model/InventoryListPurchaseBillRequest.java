/*
 * Filter for listing purchase bills by payment state, bill state, codes, buyer, supplier, time
 * range, goods, car number or keyword.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryListPurchaseBillRequest implements Serializable {

    public String billRepaymentState;//付款状态 300-已付 301-已付一部分
    public String purchaseBillState;//采购单状态  0-保存 1-导出到进销存 2-入库 3-作废
    public String purchaseBillCode;
    public String supplyBillCode;
    public String purchaseUserId;//采购人id
    public String supplierId;
    public String startTime;
    public String endTime;
    public String goodsName;
    public String goodsCode;
    public String carNumber;
    public String key;//关键字
    /**
     * Paging: start is the position of the first row and max is the page size.
     */
    public int start;
    public int max;
}
