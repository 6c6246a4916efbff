/*
 * Serializable edit of a revenue subtype: its id, revenue type, name, remark and share flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class EditRevenueSubtypeRequest implements Serializable {
    public String id;
    public String revenueType; // 1 收入   2 支出
    public String name;
    public String remark;
    public boolean isShare;
}
