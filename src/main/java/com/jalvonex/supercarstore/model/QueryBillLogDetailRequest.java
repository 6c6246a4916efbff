/*
 * Request identifying one bill log entry by material bill id and log id.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class QueryBillLogDetailRequest implements Serializable {
    public String materialBillId;
    public String billLogId;
}
