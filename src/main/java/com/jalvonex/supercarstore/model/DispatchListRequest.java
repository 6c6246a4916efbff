/*
 * Serializable paged dispatch-bill query filtered by key, bill state and creation time.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DispatchListRequest implements Serializable {
    public String key;
    public String dispatchBillState;
    public String createTime;
    public int start;
    public int max;
}
