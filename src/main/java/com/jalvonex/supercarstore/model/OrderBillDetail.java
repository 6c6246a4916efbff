/*
 * Detail of an online payment order bill: paid amount, bill code, payer, content, user name and
 * bill id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class OrderBillDetail implements Serializable {
    public String paidAmount; // 缴款金额
    public String billCode; // 单据编码
    public String payer; // 付款人
    public String billContent; // 单据内容
    public String userName; // 用户账号
    public String onlinePaymentBillId; // 线上支付单据ID
}
