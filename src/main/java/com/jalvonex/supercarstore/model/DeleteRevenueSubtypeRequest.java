/*
 * Single-field request carrying the id of the revenue subtype to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 删除营业类型子类
 * 
 * 
 */
public class DeleteRevenueSubtypeRequest implements Serializable {

    public String id;

}
