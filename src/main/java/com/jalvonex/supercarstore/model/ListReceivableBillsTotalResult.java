/*
 * Serializable receivable totals: the charged amount and the repay total, both strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

//获取应收
public class ListReceivableBillsTotalResult implements Serializable{
    public String hangTotal;//挂账金额
    public String repayTotal;//支出应付款
}
