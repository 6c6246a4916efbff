/*
 * Pairs a depositBillId with a price string for paying from stored value.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 储值支付信息
 * 
 * 
 */
public class DepositPayInfo implements Serializable {

    private static final long serialVersionUID = 148823867789833L;
    public String depositBillId;
    public String price;

}
