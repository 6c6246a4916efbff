/*
 * Request naming one member card bill by its id to fetch its recharge detail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryRechargeDetailRequest implements Serializable {

    /**
     * 会员卡单id
     */
    public String memberCardBillId;
}
