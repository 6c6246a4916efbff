/*
 * Customer list result: total as a string and a CustomerRows block pairing a type with clients.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/** 客户结果信息类 **/
public class CustomerResult implements Serializable {

    private static final long serialVersionUID = -4732232093875130860L;

    public String total;
    public CustomerRows rows;

}
