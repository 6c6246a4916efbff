/*
 * Request to void a deposit bill, naming the bill, its deposit type and the reason.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InvalidDepositRequest implements Serializable{
    private static final long serialVersionUID = -9194079999457653347L;

    public String depositBillId;
    public String depositType;
    public String cancelReason;
}
