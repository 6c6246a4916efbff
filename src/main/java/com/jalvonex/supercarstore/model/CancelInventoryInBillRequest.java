package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 作废入库单或者退货单参数
 */
public class CancelInventoryInBillRequest implements Serializable {
    /*入库单id*/
    public String purchaseBillId;
    /*作废理由*/
    public String cancelReason;
}
