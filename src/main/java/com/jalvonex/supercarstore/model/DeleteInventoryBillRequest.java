/*
 * Single-field request carrying the inventoryBillId of the bill to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 删除未完成订单请求参数类
 * 
 * 
 */
public class DeleteInventoryBillRequest implements Serializable {

    private static final long serialVersionUID = 2243149384474853137L;

    public String inventoryBillId;// 开单ID

}
