/*
 * One board figure: an int count and a total kept as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class InventoryMainboardNumItem implements Serializable {
    public int num;
    public String total;

}
