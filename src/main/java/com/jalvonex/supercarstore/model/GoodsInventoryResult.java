/*
 * Wraps the inventory-in lines returned for a goods inventory query.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class GoodsInventoryResult implements Serializable {

    public List<GoodsInventoryDetail> goodsInventoryDetailList;

}
