/*
 * Serializable revenue subtype record: its id, name, type code and option, remark and share flag.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class FindRevenueSubTypeDetail implements Serializable{
	public String revenueSubtypeId;
    public String revenueSubtypeName;
    public String revenueType;
    public State revenueTypeOption;
    public String remark;
    public boolean isShare;
}
