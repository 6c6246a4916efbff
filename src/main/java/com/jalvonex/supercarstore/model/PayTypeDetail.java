/*
 * Income, expense and balance for one payment method, kept as strings. The system option is paired
 * with a PayTypeInfo for custom details.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PayTypeDetail implements Serializable {

    /**
     * 支付方式
     */
    public State payTypeOption;
    /**
     * 自定义支付方式信息
     */
    public PayTypeInfo customPayType;
    /**
     * 收入金额
     */
    public String income;
    /**
     * 支出金额
     */
    public String expense;
    /**
     * 结余金额
     */
    public String balance;
}
