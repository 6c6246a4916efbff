/*
 * Serializable result naming an edited revenue subtype by id and name, with its revenue type.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class EditRevenueSubtypeResult implements Serializable {
    public String revenueType; //由请求带回
    public String revenueSubtypeId;
    public String revenueSubtypeName;
}
