/*
 * Pairs one service item with a count, which is kept as a string rather than a number.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class ServiceItemResult implements Serializable {
    private static final long serialVersionUID = 6981466648133439626L;

    public ServiceItem serviceItem;
    public String count;

}
