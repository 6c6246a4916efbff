/*
 * Paged car result whose rows field holds one ListCar value rather than a list.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class CarListResult implements Serializable{
    private static final long serialVersionUID = 518787194659525504L;
    public String total;
    public ListCar rows;
}
