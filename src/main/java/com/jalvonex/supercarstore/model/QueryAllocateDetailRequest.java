/*
 * Request naming one allocation bill by its id to fetch its detail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryAllocateDetailRequest implements Serializable {
    public String inventoryAllocateBillId;//调货单id
}
