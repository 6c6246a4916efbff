/*
 * Serializable storage location with id, name, active flag and remark.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class Location implements Serializable{
    public String locationId;
    public String locationName;
    public boolean isActive;//是否启用
    public String remark;
}
