/*
 * Request naming one consumption record by its id to fetch its detail.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryConsumptionRecordDetailRequest implements Serializable {
    public String consumptionRecordId;
}
