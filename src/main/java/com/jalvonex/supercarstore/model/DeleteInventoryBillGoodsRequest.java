/*
 * Single-field request with the inventoryBillGoodsId of one goods line to remove from a bill.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

/**
 * 删除开单商品请求参数
 * 
 * 
 */
public class DeleteInventoryBillGoodsRequest implements Serializable {

    private static final long serialVersionUID = 5122679047458791149L;

    public String inventoryBillGoodsId;// 开单商品

}
