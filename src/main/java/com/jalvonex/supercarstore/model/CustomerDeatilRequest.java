/*
 * Customer detail request keyed by clientId, with a typeValue string; CustomerRequest carries a
 * field of the same name.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/** 客户详情请求信息类 **/
public class CustomerDeatilRequest implements Serializable {

    private static final long serialVersionUID = 3656889255264499540L;
    public String clientId;
    public String typeValue;

}
