/*
 * Single-field request carrying the clientId of the client to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 删除客户
 * 
 * 
 */
public class DeleteClientRequest implements Serializable {

    public String clientId;

}
