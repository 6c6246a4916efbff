/*
 * Customer type as a desc label and a value code, used by CustomerRows and CustomerDetailResult.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/** 客户不同类型的信息类 **/
public class CustomerType implements Serializable {

    private static final long serialVersionUID = 9022504923395368638L;
    public String desc;
    public String value;

}
