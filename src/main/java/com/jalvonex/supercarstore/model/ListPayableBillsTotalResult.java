/*
 * Serializable payable totals as strings: purchase-in, purchase-return and expense payables.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//获取应付
public class ListPayableBillsTotalResult implements Serializable{
    public String purchaseInHangTotal;//采购入库
    public String purchaseInReturnHangTotal;//采购测退货
    public String outcomeHangTotal;//支出应付款
}
