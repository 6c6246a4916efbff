/*
 * Query for inventory-in lines of several goods across several companies, paged by a start offset
 * and a max page size.
 */
package com.jalvonex.supercarstore.model;

import java.io.Serializable;
import java.util.List;

public class GoodsInventoryDetailRequest implements Serializable {

    public List<String> goodsId;
    public List<String> companyIds;
    public String storeRoomInDetailFilterType;
    public int start;
    public int max;

}
