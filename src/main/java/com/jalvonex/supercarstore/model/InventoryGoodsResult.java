/*
 * Wraps stock entries for goods, with their combined count held as a string.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class InventoryGoodsResult implements Serializable {

    public String inventoryCount;//推荐的商品的库存数之和
    public List<InventoryGoodsItem> goods;//推荐的商品清单

}
