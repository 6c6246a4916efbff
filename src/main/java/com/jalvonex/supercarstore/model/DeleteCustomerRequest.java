/*
 * Single-field request carrying a clientId; it has the same shape as DeleteClientRequest but
 * declares a serialVersionUID.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 删除客户的请求
 * 
 * 
 */
public class DeleteCustomerRequest implements Serializable {

    private static final long serialVersionUID = -1794371447764791620L;

    public String clientId;

}
