/*
 * Name and amount of one payment method used in a repayment, with the amount kept as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class PayTypeRepay implements Serializable{
    /**
     * 支付方式名称
     */
    public String name;
    /**
     * 支付或收款金额
     */
    public String paid;
}
