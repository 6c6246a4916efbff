/*
 * Paged customer list request: start offset and max count as ints, a search key and a typeValue.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/** 客户列表请求类 **/
public class CustomerRequest implements Serializable {

    private static final long serialVersionUID = 1701486947253259888L;

    /**
     * A primitive int, so it is 0 when left unset.
     */
    public int max;
    public String key;
    public int start;
    public String typeValue;

}
