/*
 * Request looking up an order bill by its bill code.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class OrderBillDetailRequest implements Serializable {

    public String billCode;

}
