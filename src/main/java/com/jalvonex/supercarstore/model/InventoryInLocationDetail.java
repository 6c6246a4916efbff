/*
 * Groups inventory-in lines under a title, with a flag for whether a reminder is set.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class InventoryInLocationDetail implements Serializable {

    public List<GoodsInventoryDetail> goodsInventoryDetails;
    public String title;
    public boolean isSetRemind;

}
