/*
 * Carries a deposit bill id and a remark for carrying that deposit over.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CarryOverDepositRequset implements Serializable{
    private static final long serialVersionUID = -9194079999457653346L;

    public String depositBillId;
    public String remark;
}
