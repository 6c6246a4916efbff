/*
 * A supplier offering a goods item, with its price, address and distance, all as strings.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class GoodsSaleSupplier implements Serializable {
    public String name;
    public String price;
    public String address;
    public String meter;//距离

}
