/*
 * Request to create a custom pay type; isShare may be null, isActive cannot.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class AddCustomPayTypeRequest implements Serializable {
    public String name;
    public Boolean isShare;
    public boolean isActive;
    public String remark;
}
