/*
 * Request for a material bill's detail, carrying either the allocation bill id or the insurance
 * bill id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryMaterialDetailRequest implements Serializable {
    //调货单materialRequireBillId
    public String materialBillId;
    //保险单materialRequireBillId
    public String billId;
}
