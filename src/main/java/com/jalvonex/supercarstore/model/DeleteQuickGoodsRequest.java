/*
 * Single-field request carrying the quickGoodsId of the quick goods entry to delete.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;

public class DeleteQuickGoodsRequest implements Serializable{
    // 不常用配件ID
    public String quickGoodsId;

}
