/*
 * Filter for listing purchase return bills, like the purchase bill filter but with a return bill
 * state and without supply bill code or car number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryListPurchaseOutBillRequest implements Serializable {

    public String billRepaymentState;//付款状态 300-已付 301-已付一部分
    public String purchaseOutBillState;//采购退货单单状态  0-保存 1-导出到进销存 2-作废
    public String purchaseOutBillCode;
    public String purchaseOutUserId;//采购人id
    public String supplierId;
    public String startTime;
    public String endTime;
    public String goodsName;
    public String goodsCode;
    public String key;//关键字
    public int start;
    public int max;
}
